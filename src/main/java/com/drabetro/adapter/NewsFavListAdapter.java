/*
 * Fills a list of favourite items and supplies paged reads of favourites from FavDBHelper. getView
 * chooses a row layout from the splash data's thumb alignment. It shows the thumbnail from the
 * local cache, a download or a thumb path, and fills title and description. It grays the title
 * when NewsDealDBHelper already records the item's content id. showTheFavType maps the item's
 * model id to a comment count or a typed mark icon. refreshHeader and refreshFooter only return
 * fresh lists and leave the adapter's own list untouched.
 */
package com.drabetro.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.android.R;
import com.drabetro.db.FavDBHelper;
import com.drabetro.db.NewsDealDBHelper;
import com.drabetro.model.DrabetroItem;
import com.drabetro.model.Favdata;
import com.drabetro.model.News;
import com.drabetro.tool.DownLoadUtil;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.Tool;

import java.io.File;
import java.util.List;

public class NewsFavListAdapter extends BaseAdapter {
	private List<DrabetroItem> favdataList;
	private Context context;
	private FavDBHelper favDb;
	/**
	 * Page size for both refresh queries, which sort by ascending id.
	 */
	private int PAGESIZE = 20;
	private String ORDER = "id asc";
	Activity activity;
	private ColorStateList text_secondtext_color;
	private ColorStateList black;

	/**
	 * Only this constructor sets activity and loads the two title colours; getView and LoadImage
	 * use both.
	 */
	public NewsFavListAdapter(Activity activity, Context context,
			List<DrabetroItem> favlist) {
		this.context = context;
		this.favdataList = favlist;
		this.activity = activity;
		Resources res = activity.getBaseContext().getResources();
		black = res.getColorStateList(R.color.black);
		text_secondtext_color = res
				.getColorStateList(R.color.text_secondtext_color);
	}

	public NewsFavListAdapter(Context context, List<DrabetroItem> favlist) {
		this.context = context;
		this.favdataList = favlist;
	}

	private class Holder {
		ImageView imageHeader;
		TextView textTitle;
		TextView textContent;
		TextView textgentie;
		ImageView gentie_mark;
		RelativeLayout news_content_header_layout;
	}

	@Override
	public int getCount() {
		return favdataList.size();
	}

	@Override
	public News getItem(int position) {
		return (News) favdataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Opens a helper, reads the first page of up to PAGESIZE favourites and closes it before
	 * returning.
	 */
	public List<Favdata> refreshHeader() {
		favDb = new FavDBHelper(activity);
		List<Favdata> tempList = favDb.GetFavListByidAndOrder(1, PAGESIZE,
				ORDER);
		favDb.Close();
		return tempList;
	}

	/**
	 * Same as refreshHeader, but for the page at pageIndex.
	 */
	public List<Favdata> refreshFooter(int pageIndex) {
		favDb = new FavDBHelper(activity);
		List<Favdata> tempList = favDb.GetFavListByPageAndOrder(pageIndex,
				PAGESIZE, ORDER);
		favDb.Close();
		return tempList;
	}

	@Override
	public View getView(int i, View view, ViewGroup parent) {
		Holder holder;
		final Favdata data = (Favdata) favdataList.get(i);
		if (view == null) {
			holder = new Holder();
			// The alignment is read only when a row is inflated, so a recycled row keeps the
			// layout it was created with.
			if ("right".equals(Tool.fetchSplashData(activity).getThumb_align())) {
				view = LayoutInflater.from(context).inflate(
						R.layout.centerlist, null);
			} else {
				view = LayoutInflater.from(context).inflate(
						R.layout.centerlist_left_imageview, null);
			}
			holder.news_content_header_layout = (RelativeLayout) view
					.findViewById(R.id.news_content_header_layout);
			holder.textContent = (TextView) view
					.findViewById(R.id.news_list_item_content);
			holder.textTitle = (TextView) view
					.findViewById(R.id.news_list_item_title);
			holder.textgentie = (TextView) view
					.findViewById(R.id.news_list_item_gentie);
			holder.gentie_mark = (ImageView) view.findViewById(R.id.gentie_mark);
			holder.imageHeader = (ImageView) view
					.findViewById(R.id.news_content_header);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		// With no thumb, both the image and its surrounding layout are removed from the row.
		if (Tool.isStringDataNull(data.getThumb())) {
			holder.news_content_header_layout.setVisibility(View.GONE);
			holder.imageHeader.setVisibility(View.GONE);
		} else {
			holder.news_content_header_layout.setVisibility(View.VISIBLE);
			holder.imageHeader.setVisibility(View.VISIBLE);
			holder.imageHeader.setScaleType(ImageView.ScaleType.FIT_XY);
			try {
				File file = new File(data.getLocalImagePath());
				if (file.exists()) {
					Bitmap bitmap = ImageUtil.compressPicToBitmap(file);
					holder.imageHeader.setImageBitmap(bitmap);
				} else {
					LoadImage(holder.imageHeader, data);
				}
			} catch (Exception e) {
				LoadImage(holder.imageHeader, data);
			}
		}
		showTheFavType(data, holder.textgentie, holder.gentie_mark);
		holder.textTitle.setText(data.getTitle());
		holder.textContent.setText(data.getDescription());
		// A helper is opened and closed for every row drawn; an existing content id marks the item
		// as already read and dims its title.
		NewsDealDBHelper newsDealDBHelper = new NewsDealDBHelper(activity);
		if (newsDealDBHelper.Exist(data.getContentId())) {
			holder.textTitle.setTextColor(text_secondtext_color);
		} else {
			holder.textTitle.setTextColor(black);
		}
		newsDealDBHelper.Close();
		return view;
	}

	public void showTheFavType(Favdata fav, TextView gentie,
			ImageView gentie_mark) {
		// Starts from a count that is hidden and a mark that is visible; each model id then
		// adjusts these.
		gentie.setVisibility(View.GONE);
		gentie_mark.setVisibility(View.VISIBLE);
		switch (fav.getModelid()) {
		// Models 1 and 3 show no mark and only a nonzero comment count, e.g. 5 comments gives "5
		// " followed by the Comment string.
		case 1:
			gentie_mark.setVisibility(View.GONE);
			if (fav.getComments() != 0) {
				gentie.setVisibility(View.VISIBLE);
				gentie.setText(fav.getComments()+"  "+activity.getString(R.string.Comment));
			}
			break;
		// The remaining listed models put a count and type string into the text and give the mark
		// its type icon.
		case 2:
			gentie.setText(fav.getComments() + activity.getString(R.string.newsPics));
			gentie_mark.setBackgroundResource(R.drawable.mark_icon_pics);
			break;
		case 3:
			gentie_mark.setVisibility(View.GONE);
			if (fav.getComments() != 0) {
				gentie.setVisibility(View.VISIBLE);
				gentie.setText(fav.getComments()+"  "+activity.getString(R.string.Comment));
			}
			break;
		case 4:
			gentie.setText(fav.getComments() + activity.getString(R.string.newsVideos));
			gentie_mark.setBackgroundResource(R.drawable.mark_icon_video);
			break;
		case 7:
			gentie.setText(fav.getComments() + activity.getString(R.string.ActionApp));
			gentie_mark.setBackgroundResource(R.drawable.mark_icon_activity);
			break;
		case 8:
			gentie.setText(fav.getComments() + activity.getString(R.string.TouPiaoApp));
			gentie_mark.setBackgroundResource(R.drawable.mark_icon_vote);
			break;
		case 9:
			gentie.setText(fav.getComments() + activity.getString(R.string.SurveyApp));
			gentie_mark.setBackgroundResource(R.drawable.mark_icon_survey);
			break;
		case 10:
			gentie.setText(fav.getComments() + activity.getString(R.string.newsSpTopic));
			gentie_mark.setBackgroundResource(R.drawable.mark_icon_special);
			break;
		// Unlisted model ids keep the default visibility and whatever mark background the recycled
		// row had.
		default:
			break;
		}
	}

	public void LoadImage(ImageView imageView, Favdata data) {
		// Downloads through DownLoadUtil only for an "http" thumb without "local" when the network
		// is up; otherwise the thumb is read as a local file path.
		if (data.getThumb().contains("http") && !data.getThumb().contains("local") && Tool.isInternet(activity)) {
			DownLoadUtil.addFavSingleHeader(activity, data, imageView, context);
		} else {
			File file = new File(data.getThumb());
			if (file.exists()) {
				Bitmap bitmap = ImageUtil.compressPicToBitmap(file);
				imageView.setImageBitmap(bitmap);
			}
		}
	}

}
