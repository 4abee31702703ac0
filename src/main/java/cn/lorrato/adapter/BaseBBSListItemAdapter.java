/*
 * Renders forum thread rows from BBSDetailModel items held by the PhotofonsBaseAdapter base, which
 * supplies getItem and the activity used for inflation. Each row shows the poster's avatar loaded
 * with header image options, plus the user name, post time and title. In non-favourite mode it
 * also shows the last replier, last reply time, and view and reply counts; the isFav flag hides
 * these. Views are cached in a ViewHolder stored as the row tag.
 */
package cn.lorrato.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorrato.R;
import cn.lorrato.activity.ActionBarActivity;
import cn.lorrato.adapter.base.PhotofonsBaseAdapter;
import cn.lorrato.model.bbs.BBSDetailModel;
import cn.lorrato.util.ImageLoaderHelper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BaseBBSListItemAdapter extends PhotofonsBaseAdapter<BBSDetailModel> {

	private DisplayImageOptions mHeaderOptions;
	/**
	 * Fixed at construction; when true, the last-reply fields and counters are hidden in every
	 * row.
	 */
	private boolean mIsFav;

	public BaseBBSListItemAdapter(ActionBarActivity activity, boolean isFav) {
		super(activity);
		mIsFav = isFav;
		mHeaderOptions = ImageLoaderHelper.createHeaderOptions();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		BBSDetailModel item = getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.adapter_bbs_list_item, parent, false);
			holder = new ViewHolder();
			holder.itemImgHead = (ImageView) convertView.findViewById(R.id.bbs_list_item_header);
			holder.itemUserName = (TextView) convertView.findViewById(R.id.bbs_list_item_user);
			holder.itemSendTime = (TextView) convertView.findViewById(R.id.bbs_list_item_publish_time);
			holder.itemLastSendUserName = (TextView) convertView.findViewById(R.id.bbs_list_item_last_replier);
			holder.imteLastReplyTime = (TextView) convertView.findViewById(R.id.bbs_list_item_last_reply_time);
			holder.itemTitle = (TextView) convertView.findViewById(R.id.bbs_list_item_title);
			holder.checkCounts = (TextView) convertView.findViewById(R.id.bbs_list_item_read_count);
			holder.replyCounts = (TextView) convertView.findViewById(R.id.bbs_list_item_reply_count);
			// Visibility is set only at inflation, which is enough because mIsFav never changes
			// after construction.
			holder.itemLastSendUserName.setVisibility(mIsFav ? View.GONE : View.VISIBLE);
			holder.imteLastReplyTime.setVisibility(mIsFav ? View.GONE : View.VISIBLE);
			holder.checkCounts.setVisibility(mIsFav ? View.GONE : View.VISIBLE);
			holder.replyCounts.setVisibility(mIsFav ? View.GONE : View.VISIBLE);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(item.getUserIcon(), holder.itemImgHead,mHeaderOptions);
		holder.itemUserName.setText(item.getUsername());
		holder.itemSendTime.setText(item.getPostTime());
		// Filled on every bind whatever mIsFav is; in favourite mode the values are simply not
		// visible.
		holder.imteLastReplyTime.setText(item.getLastUserReplayTime());
		// Label text is concatenated with the model values, so a null value appears as the string
		// "null".
		holder.itemLastSendUserName.setText("最后发表 " + item.getLastUserName());
		holder.itemTitle.setText(item.getPostTitle());
		holder.checkCounts.setText("查看:"+item.getLookCounts());
		holder.replyCounts.setText("回复:"+item.getReplayCounts());
		return convertView;
	}
	
	
	class ViewHolder{
		public ImageView itemImgHead;
		public TextView itemUserName;
		public TextView itemSendTime;
		public TextView itemLastSendUserName;
		public TextView imteLastReplyTime;
		public TextView itemTitle;
		public TextView checkCounts;
		public TextView replyCounts;
	}

}
