/*
 * Feeds an expandable list whose group headers are section name strings and whose children are
 * News rows with title, description, optional thumbnail, a type mark and a count. childs.get(i)
 * holds the rows shown under groups.get(i). setGroupData and setChildData both append, so callers
 * must add matching amounts to keep the two lists aligned. Each child row picks a left- or
 * right-thumbnail layout from splash data and dims its title when NewsDealDBHelper reports its
 * content id. A tap opens the item through ActivityTool.JumpActivity with its content id and an
 * offline flag.
 */
package com.drabetro.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.android.R;
import com.drabetro.db.NewsDealDBHelper;
import com.drabetro.model.News;
import com.drabetro.tool.ActivityTool;
import com.drabetro.tool.DownLoadUtil;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.Tool;

import java.io.File;
import java.util.ArrayList;

public class ExpandableAdapter extends BaseExpandableListAdapter {
    ArrayList<String> groups;
    /**
     * Outer index matches the group index; each inner list holds that group's rows in display
     * order.
     */
    ArrayList<ArrayList<News>> childs;
    LayoutInflater inflater;
    private Activity activity;
    /**
     * Title colors are resolved once here and reused on every bind: black for unseen items, the
     * secondary color for items the helper knows.
     */
    private ColorStateList black;
    private ColorStateList text_secondtext_color;

    private class Holder {
        TextView textContent;
        TextView textTitle;
        TextView textgentie;
        ImageView imageHeader;
        ImageView gentie_mark;
        RelativeLayout news_content_header_layout;
    }

    public ExpandableAdapter(Activity activity, ArrayList<String> groupsTmp, ArrayList<ArrayList<News>> childsTmp) {
        groups = groupsTmp;
        childs = childsTmp;
        this.activity = activity;
        inflater = activity.getLayoutInflater();
        Resources resource = activity.getBaseContext().getResources();
        black = resource.getColorStateList(R.color.black);
        text_secondtext_color = resource.getColorStateList(R.color.text_secondtext_color);

    }

    /**
     * Appends to the existing groups rather than replacing them, then redraws.
     */
    public void setGroupData(ArrayList<String> groupsTmp) {
        this.groups.addAll(groupsTmp);
        notifyDataSetChanged();
    }

    /**
     * Appends whole child lists, one per new group, so it must be given the same number of entries
     * as the matching setGroupData call.
     */
    public void setChildData(ArrayList<ArrayList<News>> childsTmp) {
        this.childs.addAll(childsTmp);
        notifyDataSetChanged();
    }

    /**
     * An out-of-range group or child index is swallowed and gives null instead of throwing.
     */
    public Object getChild(int groupPosition, int childPosition) {
        Object news = null;
        try {
            news = childs.get(groupPosition).get(childPosition);
        } catch (Exception e) {
        }
        return news;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Views are reused through the Holder tag. The layout choice below happens only at inflation,
     * so a recycled row keeps the thumbnail side that applied when it was created.
     */
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View v = convertView;
        Holder holder;
        final News news = (News) getChild(groupPosition, childPosition);
        if (v == null) {
            holder = new Holder();
            // Thumb side comes from splash data: exactly "right" selects centerlist, and any other
            // value, including null, selects the left-image layout.
            if ("right".equals(Tool.fetchSplashData(activity).getThumb_align())) {
                v = inflater.inflate(R.layout.centerlist, null);
            } else {
                v = inflater.inflate(R.layout.centerlist_left_imageview, null);
            }
            holder.textContent = (TextView) v.findViewById(R.id.news_list_item_content);
            holder.textTitle = (TextView) v.findViewById(R.id.news_list_item_title);
            holder.textgentie = (TextView) v.findViewById(R.id.news_list_item_gentie);
            holder.gentie_mark = (ImageView) v.findViewById(R.id.gentie_mark);
            holder.imageHeader = (ImageView) v.findViewById(R.id.news_content_header);
            v.setTag(holder);
            holder.news_content_header_layout = (RelativeLayout) v.findViewById(R.id.news_content_header_layout);
            v.setTag(holder);
        } else {
            holder = (Holder) v.getTag();
        }
        // With no thumb, both the image and its container are hidden so the text can use the
        // space. Otherwise both are made visible again, since a recycled row may have had them
        // hidden.
        if (Tool.isStringDataNull(news.getThumb())) {
            holder.imageHeader.setVisibility(View.GONE);
            holder.news_content_header_layout.setVisibility(View.GONE);
        } else {
            holder.news_content_header_layout.setVisibility(View.VISIBLE);
            holder.imageHeader.setVisibility(View.VISIBLE);
            holder.imageHeader.setScaleType(ImageView.ScaleType.FIT_XY);
            // Errors while reading or decoding the image are swallowed, so the text fields below
            // still get set.
            try {
                File file = new File(news.getLocalImagePath());
                if (file.exists()) {
                    Bitmap bt = ImageUtil.compressPicToBitmap(file);
                    holder.imageHeader.setImageBitmap(bt);
                } else {
                    LoadImage(holder.imageHeader, news);
                }
            } catch (Exception e) {

            }
        }
        showTheNewsType(news, holder.textgentie, holder.gentie_mark);
        holder.textTitle.setText(news.getTitle());
        holder.textContent.setText(news.getDescription());
        // A helper is opened and closed on every bind to decide the title color.
        NewsDealDBHelper newsDealDBHelper = new NewsDealDBHelper(activity);
        if (newsDealDBHelper.Exist(news.getContentid())) {
            holder.textTitle.setTextColor(text_secondtext_color);
        } else {
            holder.textTitle.setTextColor(black);
        }
        newsDealDBHelper.Close();
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Extras go onto the activity's own intent object, so each tap overwrites the same
                // keys on that intent before it is passed on.
                Intent intent = activity.getIntent();
                if (news.getThumb().contains("http") || !news.getThumb().contains("local")) {

                    intent.putExtra("offlilne", false);

                } else {
                    intent.putExtra("offlilne", true);
                }
                // Recolors the title right away, so the row looks read before the next bind checks
                // the helper.
                TextView tv = (TextView) v.findViewById(R.id.news_list_item_title);
                tv.setTextColor(text_secondtext_color);
                intent.putExtra("contentid", news.getContentid());

                ActivityTool.JumpActivity(activity, intent, news.getModelid());
            }
        });
        return v;
    }

    /**
     * A group with no child list, or an index out of range, counts as 0 children instead of
     * throwing.
     */
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        try {
            count = childs.get(groupPosition).size();
        } catch (Exception e) {
        }
        return count;
    }

    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    public int getGroupCount() {
        return groups.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Ignores convertView and inflates a new header each time. Three leading spaces indent the
     * name inside the button.
     */
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String groupName = groups.get(groupPosition);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.group, null);
        v.setClickable(false);
        Button label = (Button) v.findViewById(R.id.header_text);
        label.setText("   " + groupName);
        return v;
    }

    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    // 根据新闻类型显示标记和数量
    public void showTheNewsType(final News news, TextView gentie, ImageView gentie_mark) {
        // Starts from count hidden and mark shown, so each case only changes what differs from
        // that state.
        gentie.setVisibility(View.GONE);
        gentie_mark.setVisibility(View.VISIBLE);
        switch (news.getModelid()) {
            // Model ids 1 and 3 hide the mark and show "count Comment" only when the count is
            // nonzero.
            case 1:
                gentie_mark.setVisibility(View.GONE);
                if (news.getComments() != 0) {
                    gentie.setVisibility(View.VISIBLE);
                    gentie.setText(news.getComments() + "  " + activity.getString(R.string.Comment));
                }
                break;
            // Ids 4, 2, 7, 8, 9 and 10 keep the mark visible with their own icon. Their count text
            // is set, but the count view stays hidden from the first line.
            case 4:

                gentie.setText(news.getComments() + activity.getString(R.string.newsVideos));
                gentie_mark.setBackgroundResource(R.drawable.mark_icon_video);
                break;
            case 3:
                gentie_mark.setVisibility(View.GONE);
                if (news.getComments() != 0) {
                    gentie.setVisibility(View.VISIBLE);
                    gentie.setText(news.getComments() + "  " + activity.getString(R.string.Comment));
                }

                break;

            case 2:
                gentie.setText(news.getComments() + activity.getString(R.string.newsPics));
                gentie_mark.setBackgroundResource(R.drawable.mark_icon_pics);
                break;
            case 7:

                gentie.setText(news.getComments() + activity.getString(R.string.ActionApp));
                gentie_mark.setBackgroundResource(R.drawable.mark_icon_activity);
                break;
            case 8:

                gentie.setText(news.getComments() + activity.getString(R.string.TouPiaoApp));
                gentie_mark.setBackgroundResource(R.drawable.mark_icon_vote);
                break;
            case 9:

                gentie.setText(news.getComments() + activity.getString(R.string.SurveyApp));
                gentie_mark.setBackgroundResource(R.drawable.mark_icon_survey);
                break;
            case 10:

                gentie.setText(news.getComments() + activity.getString(R.string.newsSpTopic));
                gentie_mark.setBackgroundResource(R.drawable.mark_icon_special);
                break;
            // Any other id leaves the mark visible with whatever background the recycled view
            // already had.
            default:
                break;
        }
    }

    public void LoadImage(ImageView imageView, News news) {

        // Downloading requires a thumb containing "http" but not "local", and network access.
        // Otherwise the thumb is read as a file path, and nothing is set when that file is
        // missing.
        if (news.getThumb().contains("http") && !news.getThumb().contains("local") && Tool.isInternet(activity)) {
            DownLoadUtil.addNewsHeader(activity, news, imageView, activity);
        } else {
            File file = new File(news.getThumb());
            if (file.exists()) {
                Bitmap bt = ImageUtil.compressPicToBitmap(file);
                imageView.setImageBitmap(bt);
            }
        }

    }

}
