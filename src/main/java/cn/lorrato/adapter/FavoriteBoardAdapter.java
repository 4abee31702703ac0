/*
 * Shows a flat list of favorite forums, reusing one row layout with a view holder stored in each
 * inflated view's tag. Only the forum name is visible: the user and time views are hidden when the
 * row is first inflated and stay hidden on every reuse, although their text is still set.
 */
package cn.lorrato.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lorrato.R;
import cn.lorrato.activity.PhotoFonsBaseActivity;
import cn.lorrato.adapter.base.PhotofonsBaseAdapter;
import cn.lorrato.model.bbs.Forum;

public class FavoriteBoardAdapter extends PhotofonsBaseAdapter<Forum> {

    /**
     * 构造
     *
     * @param activity
     */
    public FavoriteBoardAdapter(PhotoFonsBaseActivity activity) {
        super(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;

        Forum childItem = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(
                    R.layout.adapter_favorite_board_item, parent, false);

            childViewHolder = new ChildViewHolder();
            childViewHolder.textClassify = (TextView) convertView.findViewById(R.id.textClassify);
            childViewHolder.textUserName = (TextView) convertView.findViewById(R.id.textUserName);
            // Visibility is set only on inflation; it holds for recycled views because nothing in
            // this class makes these views visible again.
            childViewHolder.textUserName.setVisibility(View.GONE);
            childViewHolder.textSendTime = (TextView) convertView.findViewById(R.id.textSendTime);
            childViewHolder.textSendTime.setVisibility(View.GONE);

            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }

        // A null item leaves the recycled row's text unchanged. No fallback text is applied here,
        // so an empty name shows an empty row.
        if (childItem != null) {
            String textClassify = childItem.getName();
            String textUserName = childItem.getUsername();
            String textSendTime = childItem.getLasttime();

            childViewHolder.textClassify.setText(textClassify);
            childViewHolder.textUserName.setText(textUserName);
            childViewHolder.textSendTime.setText("发表于" + textSendTime);
        }

        return convertView;
    }

    /**
     * Caches the row's three text views so findViewById runs once per inflated view.
     */
    class ChildViewHolder {
        public TextView textClassify;
        public TextView textUserName;
        public TextView textSendTime;
    }

}
