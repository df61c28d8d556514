// Stand-in for FlycoTabLayout (com.flyco.tablayout), written from how this app calls it.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
