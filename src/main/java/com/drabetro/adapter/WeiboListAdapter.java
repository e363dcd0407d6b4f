/*
 * Binds a list of CmsWeibo posts to rows of a list view and fetches further WeiboData pages
 * through the shared Api. getView inflates or reuses a row, caches its child views in a Holder,
 * and then fills the author, time, text, counts, video thumbnail and image grid. When the post has
 * a source with text, getView fills a second, nested block for that source. Link, topic and
 * mention text is styled with spans, and URL spans open DrabeTroWeiboLinkDetail through MyURLSpan.
 * The refresh methods each wrap one WeiboData response in a single-element list for the base
 * adapter.
 */
package com.drabetro.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.android.DrabeTro;
import com.drabetro.android.DrabeTroWeiboDetail;
import com.drabetro.android.DrabeTroWeiboLinkDetail;
import com.drabetro.android.R;
import com.drabetro.api.Api;
import com.drabetro.exception.ApiException;
import com.drabetro.model.CmsWeibo;
import com.drabetro.model.DrabetroItem;
import com.drabetro.model.WeiboData;
import com.drabetro.model.WeiboUser;
import com.drabetro.tool.DownLoadUtil;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.TimeUtil;
import com.drabetro.tool.Tool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeiboListAdapter extends DrabeTroListAdapter {
    String lastRequestTime;
    /**
     * Backing list whose size and entries drive getCount, getItem and getView. Rows are built from
     * whatever it holds at the time the list view asks.
     */
    private List<CmsWeibo> cmsWeibos;
    String keywords;
    int catid;
    Activity activity;
    Api api;
    boolean isRefresh=true;
    /**
     * Follower and following counts, which are not used for display but are forwarded as extras
     * whenever a row click opens the detail screen.
     */
    private int followers = 0;
    private int following = 0;

    public WeiboListAdapter(Activity activity, List<CmsWeibo> cmsWeibos,
                            int followers, int following) {
        this.cmsWeibos = cmsWeibos;
        this.activity = activity;
        // The Api comes from the DrabeTro application class and is used only by the three refresh
        // methods.
        this.api = DrabeTro.getApi();
        this.followers = followers;
        this.following = following;
    }

    @Override
    public int getCount() {
        return cmsWeibos.size();
    }

    @Override
    public CmsWeibo getItem(int position) {
        return cmsWeibos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions stand in for ids, so an id changes whenever items before it are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        // The item and its user are final so that the click listeners created below capture this
        // row's post rather than whichever post the recycled view shows later.
        final CmsWeibo cmsWeibo = this.cmsWeibos.get(position);
        final WeiboUser user = cmsWeibo.getUser();
        // The inflate and lookup work runs only for a fresh view; recycled views get the same
        // Holder back from their tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.app_weibo_list, null);
            holder.user_name = (TextView) convertView
                    .findViewById(R.id.user_name);
            holder.weibo_ctime = (TextView) convertView
                    .findViewById(R.id.weibo_ctime);
            holder.weibo_content = (TextView) convertView
                    .findViewById(R.id.weibo_content);
            holder.weibo_from = (TextView) convertView
                    .findViewById(R.id.weibo_from);
            holder.weibo_report_count = (TextView) convertView
                    .findViewById(R.id.weibo_report_count);
            holder.weibo_comment_count = (TextView) convertView
                    .findViewById(R.id.weibo_comment_count);
            holder.user_header = (ImageView) convertView
                    .findViewById(R.id.user_header);
            holder.user_header_flag = (ImageView) convertView
                    .findViewById(R.id.user_header_flag);
            holder.gridview = (GridView) convertView
                    .findViewById(R.id.gridview);
            holder.vedio_show = (ImageView) convertView
                    .findViewById(R.id.vedio_show);
            holder.vedio_show_layout = (RelativeLayout) convertView
                    .findViewById(R.id.vedio_show_layout);
            holder.weibo_report_content_layout = (LinearLayout) convertView
                    .findViewById(R.id.weibo_report_content_layout);
            holder.weibo_report_content = (TextView) convertView
                    .findViewById(R.id.weibo_report_content);
            holder.weibo_report_vedio_show_layout = (RelativeLayout) convertView
                    .findViewById(R.id.weibo_report_vedio_show_layout);
            holder.weibo_report_vedio_show = (ImageView) convertView
                    .findViewById(R.id.weibo_report_vedio_show);
            holder.weibo_report_gridview = (GridView) convertView
                    .findViewById(R.id.weibo_report_gridview);
            holder.weibo_report__from = (TextView) convertView
                    .findViewById(R.id.weibo_report__from);
            holder.weibo_report__comment_count = (TextView) convertView
                    .findViewById(R.id.weibo_report__comment_count);
            holder.weibo_report__report_count = (TextView) convertView
                    .findViewById(R.id.weibo_report__report_count);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // The listener is replaced on every bind, because a recycled view would otherwise still
        // open the post it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("id", cmsWeibo.getId());
                intent.putExtra("Followers", followers);
                intent.putExtra("Following", following);
                intent.setClass(activity, DrabeTroWeiboDetail.class);
                activity.startActivity(intent);
            }
        });
        holder.user_header.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The locally stored header file is preferred; a missing file falls through to LoadImage.
        // An exception from building or decoding the file, such as a null path, takes the same
        // fallback.
        try {
            File file = new File(user.getLocalHeaderPath());
            if (file.exists()) {
                Bitmap bt = ImageUtil.compressPicToBitmap(file);
                holder.user_header.setImageBitmap(bt);
            } else {
                LoadImage(holder.user_header, user, user.getPhoto());
            }
        } catch (Exception e) {
            LoadImage(holder.user_header, user, user.getPhoto());
        }
        if (user.getIsvip() == 1) {
            holder.user_header_flag
                    .setBackgroundResource(R.drawable.weibo_v_yellow);
        } else {
            // Resource 0 clears the background, so a recycled row that showed the badge for a VIP
            // user does not keep it for a non-VIP user.
            holder.user_header_flag.setBackgroundResource(0);
        }
        holder.user_name.setText(user.getNickname());
        // If created does not parse as an integer, the exception is swallowed and this bind leaves
        // the time text as it was.
        try {
            holder.weibo_ctime.setText(TimeUtil.friendlyTime(Integer
                    .valueOf(cmsWeibo.getCreated())));
        } catch (Exception e) {

        }
        try {
            // Highlights links, #topics# and @mentions
            String regex = "((http://|https://){1}[\\w\\.\\-/:]+)|(#(.+?)#)|(@[\\u4e00-\\u9fa5\\w\\-]+)";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(cmsWeibo.getText());
            SpannableString ss = new SpannableString(cmsWeibo.getText());
            while (matcher.find()) {
                String tempStr = ss.toString().substring(matcher.start(),
                        matcher.end());
                if (tempStr.contains("http")) {
                    MyURLSpan myURLSpan = new MyURLSpan(tempStr, activity);
                    ss.setSpan(myURLSpan, matcher.start(), matcher.end(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    ss.setSpan(
                            new ForegroundColorSpan(Color
                                    .argb(255, 54, 108, 142)), matcher.start(),
                            matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

            }
            holder.weibo_content.setText(ss);
            // Linkify runs after the custom spans are set, over the TextView's current text.
            Linkify.addLinks(holder.weibo_content, Linkify.WEB_URLS);
        } catch (Exception e) {
            // On any failure in the span step, the plain text is shown without styling.
            holder.weibo_content.setText(cmsWeibo.getText());
        }
        // This runs after the span step and can overwrite it. A post with empty text but a source
        // gets the repost string instead of its own text.
        if (Tool.isStringDataNull(cmsWeibo.getText())
                && !Tool.isObjectDataNull(cmsWeibo.getSource())) {
            holder.weibo_content.setText(activity
                    .getString(R.string.Weibo_repost));
        } else {
            holder.weibo_content.setVisibility(View.VISIBLE);
        }

        holder.weibo_from.setText(activity.getString(R.string.WeiboFrom)
                + cmsWeibo.getFrom());
        // Counts are concatenated with "" to turn them into strings, so the numeric value is not
        // treated as a string resource id.
        holder.weibo_report_count.setText(cmsWeibo.getReposts() + "");
        holder.weibo_comment_count.setText(cmsWeibo.getComments() + "");

        // The video block is shown only when a thumbnail value exists. The layout must be hidden
        // otherwise so a recycled row does not keep another post's video.
        if (!Tool.isStringDataNull(cmsWeibo.getVideoThumb())) {
            holder.vedio_show_layout.setVisibility(View.VISIBLE);
            holder.vedio_show.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(activity, DrabeTroWeiboLinkDetail.class);
                    // The video URL travels under the "vedioUrl" key, and the post text is passed
                    // as the title.
                    intent.putExtra("vedioUrl", cmsWeibo.getVideoUrl());
                    intent.putExtra("title", cmsWeibo.getText());
                    activity.startActivity(intent);
                }
            });
            try {
                File file = new File(cmsWeibo.getLocalVideoThumb());
                if (file.exists()) {
                    Bitmap bt = ImageUtil.compressPicToBitmap(file);
                    holder.vedio_show.setImageBitmap(bt);
                } else {
                    LoadImage(holder.vedio_show, cmsWeibo,
                            cmsWeibo.getVideoThumb());
                }
            } catch (Exception e) {
                LoadImage(holder.vedio_show, cmsWeibo, cmsWeibo.getVideoThumb());
            }
        } else {
            holder.vedio_show_layout.setVisibility(View.GONE);
        }
        try {
            // A null image list throws here and the catch hides the grid, just like an empty list
            // does.
            if (cmsWeibo.getWeiboImages().size() > 0) {
                holder.gridview.setVisibility(View.VISIBLE);
                holder.gridview.setStretchMode(GridView.NO_STRETCH);
                // The width is sized so every image fits in one row: 120 px per column plus 6 px
                // spacing gives 126 per image, so 3 images need 378 px. The column count set below
                // equals the image count, which keeps the grid to a single line.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        cmsWeibo.getWeiboImages().size() * 126,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                holder.gridview.setLayoutParams(params);
                holder.gridview.setColumnWidth(120);
                holder.gridview.setHorizontalSpacing(6);
                holder.gridview.setNumColumns(cmsWeibo.getWeiboImages().size());
                holder.gridview.setAdapter(new WeiboGridViewAdapter(activity,
                        cmsWeibo.getWeiboImages()));
            } else {
                holder.gridview.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            holder.gridview.setVisibility(View.GONE);
        }
        // The nested source block appears only when a source exists and its text is non-empty.
        // Otherwise it is hidden, which also clears it from a recycled row.
        if (Tool.isObjectDataNull(cmsWeibo.getSource())
                || Tool.isStringDataNull(cmsWeibo.getSource().getText())) {
            holder.weibo_report_content_layout.setVisibility(View.GONE);
        } else {
            holder.weibo_report_content_layout.setVisibility(View.VISIBLE);
            // Prefixing "@nickname:" lets the mention pattern style the author name too. For
            // nickname "abc" and text "hi" the string is "@abc:hi", and "@abc" matches because ':'
            // is outside the mention character class.
            String reportContent = "@"
                    + cmsWeibo.getSource().getUser().getNickname() + ":"
                    + cmsWeibo.getSource().getText();
            try {
                // This is the same pattern and span logic as the main text, applied to the
                // combined source string.
                String regex = "((http://|https://){1}[\\w\\.\\-/:]+)|(#(.+?)#)|(@[\\u4e00-\\u9fa5\\w\\-]+)";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(reportContent);
                SpannableString ss = new SpannableString(reportContent);
                while (matcher.find()) {
                    String tempStr = ss.toString().substring(matcher.start(),
                            matcher.end());
                    if (tempStr.contains("http")) {
                        MyURLSpan myURLSpan = new MyURLSpan(tempStr, activity);
                        ss.setSpan(myURLSpan, matcher.start(), matcher.end(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        ss.setSpan(new ForegroundColorSpan(Color.argb(255, 54,
                                        108, 142)), matcher.start(),
                                matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                }
                holder.weibo_report_content.setText(ss);
                Linkify.addLinks(holder.weibo_report_content, Linkify.WEB_URLS);
            } catch (Exception e) {
                holder.weibo_report_content.setText(reportContent);
            }
            // The source's video block follows the same rules as the main one, but it reads the
            // source's thumbnail, URL and text for the click extras.
            if (!Tool.isStringDataNull(cmsWeibo.getSource().getVideoThumb())) {
                holder.weibo_report_vedio_show_layout
                        .setVisibility(View.VISIBLE);
                holder.weibo_report_vedio_show
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(activity,
                                        DrabeTroWeiboLinkDetail.class);
                                intent.putExtra("vedioUrl", cmsWeibo.getSource()
                                        .getVideoUrl());
                                intent.putExtra("title", cmsWeibo.getSource()
                                        .getText());
                                activity.startActivity(intent);
                            }
                        });
                try {
                    File file = new File(cmsWeibo.getSource()
                            .getLocalVideoThumb());
                    if (file.exists()) {
                        Bitmap bt = ImageUtil.compressPicToBitmap(file);
                        holder.weibo_report_vedio_show.setImageBitmap(bt);
                    } else {
                        LoadImage(holder.weibo_report_vedio_show,
                                cmsWeibo.getSource(), cmsWeibo.getSource()
                                        .getVideoThumb());
                    }
                } catch (Exception e) {
                    LoadImage(holder.weibo_report_vedio_show,
                            cmsWeibo.getSource(), cmsWeibo.getSource()
                                    .getVideoThumb());
                }
            } else {
                holder.weibo_report_vedio_show_layout.setVisibility(View.GONE);
            }
            try {
                // This sizes the source's image grid with the same 126-per-image width rule as the
                // main grid.
                if (cmsWeibo.getSource().getWeiboImages().size() > 0) {
                    holder.weibo_report_gridview.setVisibility(View.VISIBLE);
                    holder.weibo_report_gridview
                            .setStretchMode(GridView.NO_STRETCH);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            cmsWeibo.getSource().getWeiboImages().size() * 126,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    holder.weibo_report_gridview.setLayoutParams(params);
                    holder.weibo_report_gridview.setColumnWidth(120);
                    holder.weibo_report_gridview.setHorizontalSpacing(6);
                    holder.weibo_report_gridview.setNumColumns(cmsWeibo
                            .getSource().getWeiboImages().size());
                    holder.weibo_report_gridview
                            .setAdapter(new WeiboGridViewAdapter(activity,
                                    cmsWeibo.getSource().getWeiboImages()));
                } else {
                    holder.weibo_report_gridview.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                holder.weibo_report_gridview.setVisibility(View.GONE);
            }
            // The source's from text and counts are set only inside this branch, because the whole
            // block is hidden otherwise.
            holder.weibo_report__from.setText(activity
                    .getString(R.string.WeiboFrom)
                    + cmsWeibo.getSource().getFrom());
            holder.weibo_report__comment_count.setText(cmsWeibo.getSource()
                    .getComments() + "");
            holder.weibo_report__report_count.setText(cmsWeibo.getSource()
                    .getReposts() + "");
        }

        return convertView;
    }

    @Override
    public List<DrabetroItem> refreshHeader(DrabetroItem obj) throws ApiException {
        List<DrabetroItem> refreshNewData = new ArrayList<DrabetroItem>();

        WeiboData todayList = api.requestWeiboData("","");
        refreshNewData.add(todayList);
        return refreshNewData;
    }

    @Override
    public List<DrabetroItem> refreshFooter(DrabetroItem obj) throws ApiException {
        // obj must be a WeiboData, or this cast throws ClassCastException. Its last id and last
        // time become the cursor for the next request.
        WeiboData Requestentities = (WeiboData) obj;
        List<DrabetroItem> refreshNewData = new ArrayList<DrabetroItem>();
        WeiboData todayList =api.requestWeiboData(Requestentities.getLastid(),
                Requestentities.getLasttime());
        refreshNewData.add(todayList);
        return refreshNewData;
    }

    @Override
    public List<DrabetroItem> refreshNew(DrabetroItem obj) throws ApiException {
        List<DrabetroItem> refreshNewData = new ArrayList<DrabetroItem>();

        WeiboData todayList = api.requestWeiboData("","");
        refreshNewData.add(todayList);
        return refreshNewData;
    }

    /**
     * Holds the child views found once per inflated row. It is stored with setTag so getView can
     * skip findViewById on reused rows.
     */
    private class Holder {
        ImageView user_header;
        ImageView user_header_flag;
        TextView user_name;
        TextView weibo_ctime;
        TextView weibo_content;
        TextView weibo_from;
        TextView weibo_report_count;
        TextView weibo_comment_count;
        GridView gridview;
        RelativeLayout vedio_show_layout;
        ImageView vedio_show;
        LinearLayout weibo_report_content_layout;
        TextView weibo_report_content;
        RelativeLayout weibo_report_vedio_show_layout;
        ImageView weibo_report_vedio_show;
        GridView weibo_report_gridview;
        TextView weibo_report__from;
        TextView weibo_report__comment_count;
        TextView weibo_report__report_count;
    }

    /**
     * Network loading happens only when the URL contains "http" and the device has internet. The
     * whole item, not the URL, is handed to DownLoadUtil along with the target view. In every
     * other case the bundled tx drawable is decoded and shown as a placeholder.
     */
    public void LoadImage(ImageView imageView, DrabetroItem cmsWeibo, String url) {

        if (url.contains("http") && Tool.isInternet(activity)) {
            DownLoadUtil.addDrabeTroItemHeader(activity, cmsWeibo, imageView,
                    activity);
        } else {
            Bitmap tempBt = BitmapFactory.decodeStream(activity.getResources()
                    .openRawResource(R.drawable.tx));
            imageView.setImageBitmap(tempBt);
        }

    }

    /**
     * A clickable span for URLs found in post text. It is static so it holds only its URL and the
     * Activity needed to start the link screen.
     */
    public static class MyURLSpan extends ClickableSpan {

        private String mUrl;
        private Activity activity;

        MyURLSpan(String url, Activity activity) {
            mUrl = url;
            this.activity = activity;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // This uses the same opaque colour as the topic and mention spans and turns off the
            // default underline, so links look like the other highlighted text.
            ds.setColor(Color.argb(255, 54, 108, 142));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent();
            intent.setClass(activity, DrabeTroWeiboLinkDetail.class);
            // The URL goes under the same "vedioUrl" key the video clicks use, with a fixed
            // inner-link string as the title.
            intent.putExtra("vedioUrl", mUrl);
            intent.putExtra("title", activity
                    .getString(R.string.WeiboInnerLink));
            activity.startActivity(intent);
        }
    }
}
