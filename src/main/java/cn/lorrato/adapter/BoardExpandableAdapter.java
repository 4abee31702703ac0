/*
 * Supplies an expandable list with group header rows and forum child rows, both read from the base
 * adapter's data through getGroup and getChild. Each row view is inflated once and then reused:
 * the first call stores a view holder in the view's tag, and later calls with a recycled
 * convertView read it back instead of looking the child views up again. Group rows swap their
 * arrow icon on the expanded flag, and child rows fill in name, user and time, with fallback text
 * when a field is empty.
 */
package cn.lorrato.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorrato.R;
import cn.lorrato.activity.PhotoFonsBaseActivity;
import cn.lorrato.adapter.base.PhotofonsExpandableBaseAdapter;
import cn.lorrato.model.bbs.Forum;
import cn.lorrato.model.bbs.ForumList;

public class BoardExpandableAdapter extends PhotofonsExpandableBaseAdapter<Forum> {

    /**
     * 构造
     *
     * @param activity
     * @param isShowEmpty
     */
    public BoardExpandableAdapter(PhotoFonsBaseActivity activity, boolean isShowEmpty) {
        super(activity, isShowEmpty);
    }

    /**
     * 构造
     *
     * @param activity
     * @param isShowEmpty
     * @param isShowGroup
     */
    public BoardExpandableAdapter(PhotoFonsBaseActivity activity, boolean isShowEmpty, boolean isShowGroup) {
        super(activity, isShowEmpty, isShowGroup);
    }

    /**
     * Builds or recycles a group header; the icon is set on every call because a recycled view may
     * still show the arrow of the group it displayed before.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder;

        // The group object is cast to ForumList, so the groups held by the base adapter must be of
        // that type or the cast throws ClassCastException.
        ForumList groupItem = (ForumList) getGroup(groupPosition);

        if (convertView == null) {
            convertView = LayoutInflater.from(getmActivity()).inflate(
                    R.layout.adapter_expandable_board_group, parent, false);

            groupViewHolder = new GroupViewHolder();
            groupViewHolder.layout = convertView.findViewById(R.id.group);
            groupViewHolder.expandIcon = (ImageView) convertView.findViewById(R.id.expandIcon);
            groupViewHolder.textGroup = (TextView) convertView.findViewById(R.id.textGroup);

            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }

        // 展开 or 折叠
        if (isExpanded) {
            groupViewHolder.expandIcon.setImageResource(R.drawable.icon_expand_drop_down);
        } else {
            groupViewHolder.expandIcon.setImageResource(R.drawable.icon_expand_drop_back);
        }

        // A null group leaves the title text as it was, so a recycled header keeps its previous
        // name. When the name is null or empty the label falls back to the fixed prefix plus the
        // index, e.g. group 2 becomes "组名>>>2".
        if (groupItem != null) {
            String groupName = groupItem.getName();
            if (TextUtils.isEmpty(groupName)) {
                groupName = "组名>>>" + groupPosition;
            }
            groupViewHolder.textGroup.setText(groupName);
        }

        return convertView;
    }

    /**
     * Builds or recycles one forum row; the tag is read back as ChildViewHolder, so convertView
     * must have been inflated from this method's own layout.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        ChildViewHolder childViewHolder;

        Forum childItem = getChild(groupPosition, childPosition);
        if (convertView == null) {
            convertView = LayoutInflater.from(getmActivity()).inflate(
                    R.layout.adapter_expandable_board_child, parent, false);

            childViewHolder = new ChildViewHolder();
            childViewHolder.textClassify = (TextView) convertView.findViewById(R.id.textClassify);
            childViewHolder.textUserName = (TextView) convertView.findViewById(R.id.textUserName);
            childViewHolder.textSendTime = (TextView) convertView.findViewById(R.id.textSendTime);

            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }

        // A null child leaves the recycled row's text unchanged, so it keeps whatever the previous
        // row showed.
        if(childItem != null) {
            String textClassify = childItem.getName();
            String textUserName = childItem.getUsername();
            String textSendTime = childItem.getLasttime();

            // Name and user fall back to fixed text when null or empty; the time has no fallback,
            // so a null time appears as the "发表于" prefix followed by "null".
            if(TextUtils.isEmpty(textClassify)) {
                textClassify = "人物摄影";
            }
            if(TextUtils.isEmpty(textUserName)) {
                textUserName = "示例用户";
            }
            childViewHolder.textClassify.setText(textClassify);
            childViewHolder.textUserName.setText(textUserName);
            childViewHolder.textSendTime.setText("发表于" + textSendTime);
        }

        return convertView;
    }

    /**
     * Holds the three text views of a child row so they are found once per inflated view.
     */
    class ChildViewHolder {
        public TextView textClassify;
        public TextView textUserName;
        public TextView textSendTime;
    }

    /**
     * Holds the header's views, found once per inflated header and reused for every later bind.
     */
    class GroupViewHolder {
        public ImageView expandIcon;
        public TextView textGroup;
        public View layout;
    }
}
