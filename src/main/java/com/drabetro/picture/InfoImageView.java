/*
 * Fills the width it is given and derives its height from the drawable's aspect ratio.
 */
package com.drabetro.picture;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 瀑布流中的图片：宽度占满一列，高度按图片的宽高比
 */
public class InfoImageView extends ImageView {

	public InfoImageView(Context context) {
		super(context);
	}

	public InfoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (drawable != null && drawable.getIntrinsicWidth() > 0
				&& drawable.getIntrinsicHeight() > 0 && width > 0) {
			// Integer arithmetic with the multiply first: a 200x300 drawable in a 360 px wide slot
			// measures 360 x 540. Without a drawable, with a zero intrinsic size or with zero
			// width, normal ImageView measuring applies.
			int height = width * drawable.getIntrinsicHeight()
					/ drawable.getIntrinsicWidth();
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
