/*
 * Finds child views by id, either directly or through a SparseArray cache stored in the parent
 * view's tag.
 */
package com.flyco.tablayoutsamples.utils;

import android.util.SparseArray;
import android.view.View;

import androidx.annotation.IdRes;

public class ViewFindUtils {

    public static <T extends View> T find(View view, @IdRes int id) {
        return view.findViewById(id);
    }

    public static <T extends View> T hold(View view, @IdRes int id) {
        // The tag must be empty or already this SparseArray, or the cast fails; a null lookup is
        // retried on each call.
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
