/*
 * Shows a list of private-message notifications, one row per Notify with avatar, message count and
 * an HTML-styled line naming author and recipient. The list passed to the constructor is kept by
 * reference and grown in place by addAll, which skips entries already present and then asks the
 * list view to redraw. Avatars load asynchronously through the shared ImageLoader, using header
 * display options built once per adapter.
 */
package cn.lorrato.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lorrato.R;
import cn.lorrato.model.Notify;
import cn.lorrato.util.ImageLoaderHelper;
import cn.lorrato.widget.AsyncImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天列表Adapter
 */
public class ChatAdapter extends BaseAdapter {
	
	/**
	 * Backing list; it may be null until addAll supplies one, and getCount then reports zero rows.
	 */
	private List<Notify> pmlist;
	private DisplayImageOptions mDisplayOptions;
	
	public ChatAdapter(List<Notify> pmlist) {
		this.pmlist = pmlist;
		mDisplayOptions = ImageLoaderHelper.createHeaderOptions();
	}
	
	/**
	 * 添加消息列表
	 * @param append
	 */
	public void addAll(List<Notify> append) {
		if (null == append || append.isEmpty()) {
			return;
		}
		// Duplicates are found with List.contains, that is by Notify.equals, and only against
		// entries already held: two equal items inside the same append list are both added. If
		// nothing new remains, no redraw is requested.
		if (null != pmlist) {
			final List<Notify> distinct = new ArrayList<Notify>();
			final int size = append.size();
			for (int i = 0; i < size; i++) {
				if(!pmlist.contains(append.get(i))) {
					distinct.add(append.get(i));
				}
			}
			if (distinct.isEmpty()) {
				return;
			}
			pmlist.addAll(distinct);
		} else {
			// With no list yet, the caller's list is adopted as is, and later additions go into
			// that same list object.
			pmlist = append;
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return pmlist == null ? 0 : pmlist.size();
	}

	@Override
	public Object getItem(int position) {
		return pmlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_chat, parent, false);
			holder = new ViewHolder();
			holder.head = (AsyncImageView) convertView.findViewById(R.id.adapter_chat_head);
			holder.message = (TextView) convertView.findViewById(R.id.adapter_chat_message);
			holder.count = (TextView) convertView.findViewById(R.id.adapter_chat_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Notify notify = pmlist.get(position);
		ImageLoader.getInstance().displayImage(notify.getAvatar(), holder.head, mDisplayOptions);
		holder.count.setText("共" + notify.getPmnum() + "条");
		// Both names are wrapped in red font tags and Html.fromHtml turns the string into styled
		// text, e.g. author A, recipient B and message "hi" give red A, " 对 ", red B, then "
		// 说:hi".
		final String messageHtml = "<font color='red'>" + notify.getLastauthor() + "</font>"
				+ " 对 " + "<font color='red'>" + notify.getTousername() + "</font>" + " 说:" + notify.getMessage();
		holder.message.setText(Html.fromHtml(messageHtml));
		return convertView;
	}
	
	class ViewHolder {
		AsyncImageView head;
		TextView message;
		TextView count;
	}

}
