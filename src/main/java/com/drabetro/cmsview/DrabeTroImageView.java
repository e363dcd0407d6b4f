/*
 * Sign-up form entry for an image or file: a label above an 80 dp square that holds the picture
 * and a delete icon in its top-right corner. The FiledsParam tag's value is the image path only
 * while hasImage is true. updateValue recomputes it after each setter and in setActionSignUpField.
 * This view wires only the delete icon. getImageView and getImageViewDel give callers both views,
 * and setHasImage and setImagePath record a chosen image.
 */
package com.drabetro.cmsview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.android.R;
import com.drabetro.model.ActionSignUpField;
import com.drabetro.model.FiledsParam;

/**
 * 活动报名表单中的图片、文件项：点击图片选择照片，右上角的删除按钮清除。
 * 标签(Tag)是该项的FiledsParam，值为所选图片的路径
 */
public class DrabeTroImageView extends LinearLayout {

	private TextView titleView;
	private ImageView imageView;
	private ImageView imageViewDel;
	/**
	 * Both flags feed the value. For example, setImagePath("/a.jpg") with hasImage false leaves
	 * the value "" until setHasImage(true).
	 */
	private boolean hasImage = false;
	private String imagePath = "";
	private FiledsParam filedsParam = new FiledsParam();

	public DrabeTroImageView(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		float density = getResources().getDisplayMetrics().density;
		int padding = (int) (8 * density);
		setPadding(padding, padding, padding, 0);

		titleView = new TextView(context);
		titleView.setTextColor(0xff333333);
		addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		FrameLayout frame = new FrameLayout(context);
		// 80 dp, used for the image and again for the frame; density 2.0 gives 160 px.
		int size = (int) (80 * density);
		imageView = new ImageView(context);
		// The up_img background is the placeholder; a bitmap set later is drawn over it.
		imageView.setBackgroundResource(R.drawable.up_img);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		frame.addView(imageView, new FrameLayout.LayoutParams(size, size));

		imageViewDel = new ImageView(context);
		imageViewDel.setImageResource(android.R.drawable.ic_delete);
		// Hidden until an image is chosen; the click handler hides it again after clearing.
		imageViewDel.setVisibility(View.GONE);
		imageViewDel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 清除已选图片
				setHasImage(false);
				// Removes the shown bitmap and restores the placeholder, so the square looks as it
				// did when empty.
				imageView.setImageBitmap(null);
				imageView.setBackgroundResource(R.drawable.up_img);
				setImagePath("");
				imageViewDel.setVisibility(View.GONE);
			}
		});
		frame.addView(imageViewDel, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP
						| Gravity.RIGHT));
		addView(frame, new LayoutParams(size, size));
		setTag(filedsParam);
	}

	public void setActionSignUpField(ActionSignUpField actionSignUpField) {
		filedsParam.setKey(actionSignUpField.getName());
		filedsParam.setType(actionSignUpField.getType());
		filedsParam.setIsNeed(actionSignUpField.getNeed());
		filedsParam.setLimit(actionSignUpField.getLimit());
		// The file size limit is copied only for this entry type.
		filedsParam.setFileSizelimit(actionSignUpField.getSizelimit());
		filedsParam.setShowName(actionSignUpField.getText());
		// Recomputes the value from the current hasImage and imagePath, in case an image was set
		// before the metadata.
		updateValue();
		// 必填项后加星号
		String title = actionSignUpField.getText() == null ? ""
				: actionSignUpField.getText();
		titleView.setText(actionSignUpField.getNeed() == 1 ? title + " *"
				: title);
	}

	public ImageView getImageView() {
		return imageView;
	}

	public ImageView getImageViewDel() {
		return imageViewDel;
	}

	public boolean isHasImage() {
		return hasImage;
	}

	public void setHasImage(boolean hasImage) {
		this.hasImage = hasImage;
		updateValue();
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
		updateValue();
	}

	/**
	 * 有图片时值为图片路径，否则为空
	 */
	private void updateValue() {
		// An empty string, not null, means no image.
		filedsParam.setValue(hasImage ? imagePath : "");
	}
}
