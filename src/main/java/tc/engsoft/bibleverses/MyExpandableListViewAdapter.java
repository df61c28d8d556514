/*
 * Feeds an ExpandableListView with group names and the strings under each group, and keeps a
 * checked flag for each group, keyed by the group index as a string. The flags start from the
 * "tagfilter" preference, which is a colon-separated list of group indexes, and groups not in it
 * start unchecked. Tapping a group's check image toggles its flag and icon, and setCheckChanged
 * sets every flag at once. Callers read the flags through getcheckBoxStates, and the adapter never
 * writes them back to preferences. Tapping a child's share icon sends that child's text through a
 * share chooser.
 */
package tc.engsoft.bibleverses;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

//ExpandableListView 
public class MyExpandableListViewAdapter extends BaseExpandableListAdapter {
    SharedPreferences settings;
    // context
    private Context mContext = null;
    // data
    private List<String> mGroupList = null;
    private List<List<String>> mItemList = null;
    /**
     * Keys are "0", "1" and so on, one for each group; getGroupView unboxes get() directly, so a
     * missing key would throw NullPointerException.
     */
    protected Map<String, Boolean> checkBoxStates = new HashMap<>();

    public MyExpandableListViewAdapter(Context context, List<String> groupList,
                                       List<List<String>> itemList) {
        mContext = context;
        mGroupList = groupList;
        mItemList = itemList;
        //宣告sharePrefences
        settings = context.getSharedPreferences("PREF_SETTINGS", Context.MODE_PRIVATE);
        //一進來先全選
        for (int i = 0; i < mGroupList.size(); i++) {
            // The true set here is overwritten below unless the index appears in the saved filter.
            checkBoxStates.put(Integer.toString(i), Boolean.valueOf(true));

            //取得sharepref裡面的tagfilter，沒有就是空白
            String m_tagfilter = settings.getString("tagfilter", "");
            //用:分割開來
            String[] selTag = m_tagfilter.split(":");
            int flag = 0;
            //檢查此分類是否在已選取的 tag 之中
            for (int a = 0; a < selTag.length; a++) {
                if (Integer.toString(i).equals(selTag[a])) {
                    flag = 1;
                }
            }
            //如果flag = 0 代表是沒有勾選的.
            if (flag == 0) {
                checkBoxStates.put(Integer.toString(i), Boolean.valueOf(false));
            }
        }
    }

    /**
     * Returns the live map rather than a copy, so changes by the caller change what the adapter
     * draws.
     */
    public Map<String, Boolean> getcheckBoxStates() {
        return this.checkBoxStates;
    }


    @Override
    public int getGroupCount() {
        return mGroupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mItemList.get(groupPosition).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return mGroupList.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return mItemList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions; hasStableIds returns true on the basis that the lists are not
        // reordered.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    //更動勾選資料狀態的方法
    private void onCheckChanged(int position, boolean newValue) {
        this.checkBoxStates.put(Integer.toString(position), Boolean.valueOf(newValue));
    }

    //全選or全不選
    public void setCheckChanged(boolean newValue) {
        // Writes the keys "0" through size-1; because the constructor created exactly those keys,
        // every group gets the new value. Only existing keys are overwritten, so iterating over
        // the entry set while writing does not change the map's structure.
        int count = 0;

        for (Map.Entry<String, Boolean> entry : this.checkBoxStates.entrySet()) {
            this.checkBoxStates.put(Integer.toString(count), Boolean.valueOf(newValue));
            count++;
        }
    }


    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupHolder holder = null;
        // Recycled views carry their GroupHolder as a tag, so findViewById runs only when a row is
        // inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.expendlist_group,
                    null);
            holder = new GroupHolder();

            holder.groupCheckBox = (ImageView) convertView.findViewById(R.id.group_checkbox);
            holder.groupNameTv = (TextView) convertView.findViewById(R.id.groupname_tv);
            holder.groupImg = (ImageView) convertView.findViewById(R.id.group_img);

            convertView.setTag(holder);
        } else
            holder = (GroupHolder) convertView.getTag();

        if (isExpanded) {
            holder.groupImg.setImageResource(R.drawable.group_open);
        } else {
            holder.groupImg.setImageResource(R.drawable.group_close);
        }
        holder.groupNameTv.setText(mGroupList.get(groupPosition));


        // A final copy is needed so the click listener below can reach the holder.
        final GroupHolder groupHolder = holder;
        if (this.checkBoxStates.get(Integer.toString(groupPosition)).booleanValue()) {
            groupHolder.groupCheckBox.setImageResource(R.drawable.check);
        } else {
            groupHolder.groupCheckBox.setImageResource(R.drawable.uncheck);
        }

        // The listener is replaced on every bind, so a recycled view toggles the group it
        // currently shows, not the group it was first built for.
        groupHolder.groupCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkBoxStates.get(Integer.toString(groupPosition)).booleanValue()) {
                    MyExpandableListViewAdapter.this.onCheckChanged(groupPosition, false);
                    groupHolder.groupCheckBox.setImageResource(R.drawable.uncheck);
                } else {
                    MyExpandableListViewAdapter.this.onCheckChanged(groupPosition, true);
                    groupHolder.groupCheckBox.setImageResource(R.drawable.check);
                }
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ItemHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.expendlist_item, null);
            holder = new ItemHolder();

            holder.nameTv = (TextView) convertView
                    .findViewById(R.id.itemname_tv);
            holder.shareicon = (ImageView) convertView.findViewById(R.id.shareicon);

            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        holder.nameTv.setText(mItemList.get(groupPosition).get(childPosition));
        // This is reset on every bind for the same reason, so sharing uses the current group and
        // child positions.
        holder.shareicon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent share = new Intent();

                share.setAction(Intent.ACTION_SEND);
                // The shared text is the child string, then two newlines, then the share_from
                // resource text.
                share.putExtra(Intent.EXTRA_TEXT, mItemList.get(groupPosition).get(childPosition) + "\n\n" + mContext.getResources().getText(R.string.share_from));
                share.setType("text/plain");
                mContext.startActivity(Intent.createChooser(share, null));
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class GroupHolder {
        public TextView groupNameTv;
        public ImageView groupImg;
        public ImageView groupCheckBox;
    }

    class ItemHolder {
        public TextView nameTv;
        public ImageView shareicon;
    }
}
