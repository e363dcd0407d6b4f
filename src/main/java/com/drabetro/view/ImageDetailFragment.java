/*
 * One page of a group-picture viewer: newInstance stores the picture index in the arguments,
 * onCreate reads it back, onCreateView builds an ImageView with a centred ProgressBar over it, and
 * onActivityCreated asks the hosting DrabeTroGroupPicsDetail to load the bitmap and forwards taps
 * to it. Keeping the index in the arguments lets it survive the system recreating the fragment. If
 * the host is another activity or the index is negative, nothing is loaded and no click handler is
 * set.
 */
package com.drabetro.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.drabetro.android.DrabeTroGroupPicsDetail;
import com.drabetro.android.R;

/**
 * 组图大图展示中的一页：显示第position张图片，加载时显示进度
 */
public class ImageDetailFragment extends Fragment {

	private static final String IMAGE_DATA_EXTRA = "resId";
	private int mImageNum;
	private ImageView mImageView;

	/**
	 * 创建显示第imageNum张图片的页面
	 */
	public static ImageDetailFragment newInstance(int imageNum) {
		final ImageDetailFragment f = new ImageDetailFragment();
		final Bundle args = new Bundle();
		args.putInt(IMAGE_DATA_EXTRA, imageNum);
		f.setArguments(args);
		return f;
	}

	/**
	 * The framework recreates fragments through a public no-argument constructor; create pages
	 * with newInstance so the index is set.
	 */
	public ImageDetailFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// -1 when created without arguments, which makes onActivityCreated skip loading.
		mImageNum = getArguments() != null ? getArguments().getInt(
				IMAGE_DATA_EXTRA) : -1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FrameLayout layout = new FrameLayout(getActivity());
		mImageView = new ImageView(getActivity());
		layout.addView(mImageView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		ProgressBar progressBar = new ProgressBar(getActivity());
		layout.addView(progressBar, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// 图片加载完成后由页面隐藏进度条
		mImageView.setTag(R.string.pic_loading_tag, progressBar);
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getActivity() instanceof DrabeTroGroupPicsDetail && mImageNum >= 0) {
			final DrabeTroGroupPicsDetail activity = (DrabeTroGroupPicsDetail) getActivity();
			activity.loadBitmap(mImageNum, mImageView);
			mImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The handler keeps the activity captured above and passes this page's index.
					activity.imagClick(mImageNum);
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mImageView != null) {
			// Drops the drawable so this view no longer holds the bitmap once the fragment is
			// destroyed.
			mImageView.setImageDrawable(null);
		}
	}
}
