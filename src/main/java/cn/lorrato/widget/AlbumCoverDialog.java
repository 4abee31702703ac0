/*
 * Shows a dialog with up to two album cards, one for the previous album and one for the next,
 * taken from the AlbumRes given to the constructor. All views are built in init during
 * construction, so what the dialog shows is fixed once it exists. Tapping a card's confirm view
 * dismisses the dialog and then reports that card's preview to the listener. The listener is read
 * at click time, so it may be set after construction. A single tap that the child views do not
 * consume also dismisses the dialog.
 */
package cn.lorrato.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.lorrato.R;
import cn.lorrato.model.AlbumPreview;
import cn.lorrato.model.AlbumRes;

import com.nostra13.universalimageloader.core.ImageLoader;

/** 到达相册底端时显示预览相册的对话框. */
public class AlbumCoverDialog extends Dialog {
	
	/**
	 * Either may be null; init fills a card only for a non-null preview.
	 */
	private AlbumPreview mPreCover, mNexCover;
	
	private GestureDetectorCompat mGestureDetectorCompat;
	
	private OnClickOptionsListener mListener;
	
	/**
	 * Dismisses on the first single tap it detects; returning false does not undo that dismiss.
	 */
	private GestureDetector.SimpleOnGestureListener mSimpleGestureListener = new GestureDetector.SimpleOnGestureListener() {
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {			
			dismiss();
			return false;
		}
	};

	public AlbumCoverDialog(Context context, AlbumRes albumRes) {
		super(context, R.style.AlbumCoverWindow);
		mPreCover = albumRes.getPreinfo();
		mNexCover = albumRes.getNextinfo();
		init(context);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches not consumed by child views reach here, and all of them go to the gesture
		// detector.
		return mGestureDetectorCompat.onTouchEvent(event);
	}
	
	private void init(Context context) {
		setContentView(R.layout.adapter_album_end);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		mGestureDetectorCompat = new GestureDetectorCompat(context, mSimpleGestureListener);
		// With both previews or neither, the side fillers are GONE and take no space. With exactly
		// one, they are INVISIBLE, so they keep their layout space while hidden.
		if ((mPreCover != null && mNexCover != null) || (mPreCover == null && mNexCover == null)) {
			findViewById(R.id.album_end_fillspace_left).setVisibility(View.GONE);
			findViewById(R.id.album_end_fillspace_right).setVisibility(View.GONE);
		} else {
			findViewById(R.id.album_end_fillspace_left).setVisibility(View.INVISIBLE);
			findViewById(R.id.album_end_fillspace_right).setVisibility(View.INVISIBLE);
		}
		if (mPreCover != null) {
			View previous = findViewById(R.id.album_end_previous);
			View previousContent = findViewById(R.id.album_end_previous_content);
			AsyncImageView previousCover = (AsyncImageView) previousContent.findViewById(R.id.adapter_camera_iv);
			TextView previousDesc = (TextView) previousContent.findViewById(R.id.adapter_camera_desc);
			TextView previousTime = (TextView) previousContent.findViewById(R.id.adapter_camera_time);
			// Dismisses before calling the listener; with no listener set, the click only closes
			// the dialog.
			previous.findViewById(R.id.album_end_previous_ok).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
					if (mListener != null) {
						mListener.onPrevious(mPreCover);
					}
				}
			});
			// Passing true re-measures the cover at two thirds of its width, e.g. 300 px wide
			// gives 200 px high.
			previousCover.setScaleOptions(AsyncImageView.ScaleOptions.Scale_300_200, true);
			ImageLoader.getInstance().displayImage(mPreCover.getAlbumimg(), previousCover);
			previousDesc.setText(mPreCover.getAlbumname());
			previousTime.setText(mPreCover.getDateTime());
			previous.setVisibility(View.VISIBLE);
		}
		// Same steps as the previous card, using the next preview and onNext.
		if (mNexCover != null) {
			View next = findViewById(R.id.album_end_next);
			View nextConent = findViewById(R.id.album_end_next_content);
			AsyncImageView nextCover = (AsyncImageView) nextConent.findViewById(R.id.adapter_camera_iv);
			TextView nextDesc = (TextView) nextConent.findViewById(R.id.adapter_camera_desc);
			TextView nextTime = (TextView) nextConent.findViewById(R.id.adapter_camera_time);
			next.findViewById(R.id.album_end_next_ok).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
					if (mListener != null) {
						mListener.onNext(mNexCover);
					}
				}
			});
			nextCover.setScaleOptions(AsyncImageView.ScaleOptions.Scale_300_200, true);
			ImageLoader.getInstance().displayImage(mNexCover.getAlbumimg(), nextCover);
			nextDesc.setText(mNexCover.getAlbumname());
			nextTime.setText(mNexCover.getDateTime());
			next.setVisibility(View.VISIBLE);
		}
	}

	public void setOnClickOptionsListener(OnClickOptionsListener listener) {
		mListener = listener;
	}
	
	public interface OnClickOptionsListener {
		public void onPrevious(AlbumPreview album);
		public void onNext(AlbumPreview album);
	}
}
