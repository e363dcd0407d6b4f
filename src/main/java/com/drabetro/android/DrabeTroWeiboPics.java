/*
 * Displays a swipeable pager of the WeiboImage list passed in the "listItem" extra, opening on the
 * "position" extra and keeping a "current/total" counter in step with the selected page. Each page
 * inflates its own layout and asks the shared ImageLoader for the image. The loader uses a cached
 * local original when that file exists and the remote original otherwise, and it shows a spinner
 * until loading ends. Tapping an image opens a single-image screen with the remote original. The
 * activity registers with CloseMe on create and unregisters on destroy, and it reports pause and
 * resume to MobclickAgent.
 */
package com.drabetro.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabetro.model.WeiboImage;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.Tool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 微博图片浏览：左右滑动查看 "listItem" 里的全部图片
 */
public class DrabeTroWeiboPics extends DrabeTroAbscractActivity implements View.OnClickListener {
	private ViewPager weibo_pics_pager;
	private TextView weibo_pics_number;
	/**
	 * Filled once in onCreate before the adapter is attached; the adapter's page count and the
	 * counter text both read it.
	 */
	List<WeiboImage> weiboImages;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_weibo_pics;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CloseMe.add(this);
		// These options apply to every page: the default picture for an empty URI or a failed
		// load, clearing the view before loading, a disc cache, exact scaling, and RGB_565 at 2
		// bytes per pixel.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.weibo_default_pic)
				.showImageOnFail(R.drawable.weibo_default_pic)
				.resetViewBeforeLoading().cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		Button cancel_btn = (Button) findViewById(R.id.cancel_btn);
		Button send_btn = (Button) findViewById(R.id.send_btn);
		// This screen uses only the cancel button.
		send_btn.setVisibility(View.GONE);
		cancel_btn.setOnClickListener(this);
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(getString(R.string.detail));

		weiboImages = new ArrayList<WeiboImage>();
		// The unchecked cast and any other failure are caught, leaving the list empty so the
		// screen falls into the empty-data branch below.
		try {
			List<WeiboImage> listItem = (List<WeiboImage>) getIntent().getSerializableExtra("listItem");
			if (listItem != null) {
				weiboImages.addAll(listItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		weibo_pics_number = (TextView) findViewById(R.id.weibo_pics_number);
		weibo_pics_pager = (ViewPager) findViewById(R.id.weibo_pics_pager);
		weibo_pics_pager.setAdapter(new WeiboPicsPagerAdapter());
		weibo_pics_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Positions are zero-based, so with 5 images the third page shows "3/5".
				weibo_pics_number.setText((position + 1) + "/" + weiboImages.size());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// An empty list gives the pager zero pages, a blank counter and a toast.
		if (weiboImages.size() > 0) {
			weibo_pics_number.setText(1 + "/" + weiboImages.size());
		} else {
			weibo_pics_number.setText("");
			Tool.ShowToast(this, getString(R.string.wrong_data_null));
		}
		// The adapter must be attached before this jump, or there would be no pages to move to.
		// The listener is registered first, so a reported selection updates the counter.
		weibo_pics_pager.setCurrentItem(getIntent().getIntExtra("position", 0)); // 先显示点的那张图
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			finish();
			break;
		}
	}

	/**
	 * 图片的地址：已缓存的本地原图优先
	 */
	private String getImageUri(WeiboImage weiboImage) {
		try {
			File file = new File(weiboImage.getLocalOriginal());
			if (file.exists()) {
				return "file://" + file.getAbsolutePath();
			}
		} catch (Exception e) {
		}
		return weiboImage.getOriginal();
	}

	private class WeiboPicsPagerAdapter extends PagerAdapter {
		private LayoutInflater inflater = getLayoutInflater();

		@Override
		public int getCount() {
			// Reads the live list, which onCreate fills before the adapter is set.
			return weiboImages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so a page matches only its
			// own view.
			return view.equals(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// The layout is inflated without being attached so that addView below controls where
			// it is inserted.
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
			final WeiboImage weiboImage = weiboImages.get(position);

			// 点击查看单张大图
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(DrabeTroWeiboPics.this, DrabeTroSingleImageShow.class);
					// Always passes the remote original, even when the page itself loaded a local
					// copy.
					intent.putExtra("url", weiboImage.getOriginal());
					startActivity(intent);
				}
			});

			// The spinner is shown when loading starts and hidden on either failure or completion.
			imageLoader.displayImage(getImageUri(weiboImage), imageView, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							spinner.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);
						}
					});
			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}
	}

	public void onPause() {
		super.onPause();
		// MobclickAgent is told about the pause after the superclass has handled it.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Undoes the CloseMe.add from onCreate.
		CloseMe.remove(this);
		System.gc();
		super.onDestroy();
	}
}
