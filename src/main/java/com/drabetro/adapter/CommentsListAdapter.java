/*
 * Binds comments to rows that show name with location, content, and either a support count or the
 * date, plus an optional nested follow-up comment. The refresh methods fetch comment pages for the
 * topic given at construction through the shared Api. Header and new refreshes both load page 1.
 * The footer loads the page after the one recorded under "last_request_comments_time", and only
 * when that record reports more items.
 */
package com.drabetro.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.android.DrabeTro;
import com.drabetro.android.R;
import com.drabetro.api.Api;
import com.drabetro.exception.ApiException;
import com.drabetro.model.DrabetroItem;
import com.drabetro.model.Comment;
import com.drabetro.model.NewslistPublishInfo;
import com.drabetro.tool.Tool;

import java.util.List;

public class CommentsListAdapter extends DrabeTroListAdapter {
    Activity activity;
    private Context context;
    private List<DrabetroItem> commentList;
    Api api;
    /**
     * Topic whose comments every refresh request asks for.
     */
    int topicid;
    DrabeTro drabetro;
    CommentsListAdapter commentsListAdapter;
    private int page = 2;

    private class Holder {
        TextView textName;
        TextView textContent;
        TextView textDing;

        //跟帖
        TextView followName;
        TextView followContent;
        TextView followDing;
        RelativeLayout followLayout;

    }


    /**
     * getView and the refresh methods use activity and api, and only this constructor sets them.
     */
    public CommentsListAdapter(Activity activity, Context context, List<DrabetroItem> commentList, int topicid) {
        this.context = context;
        this.commentList = commentList;
        this.activity = activity;
        api = DrabeTro.getApi();
        this.topicid = topicid;
        drabetro = new DrabeTro();
        commentsListAdapter = this;
    }

    /**
     * Sets only context and the list. activity, api and topicid stay unset, so this form can draw
     * rows only while no comment has supports and no refresh is called.
     */
    public CommentsListAdapter(Context context, List<DrabetroItem> commentList) {
        this.context = context;
        this.commentList = commentList;

    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final View contentView;
        final Holder holder;
        // Every list item must be a Comment; another type throws ClassCastException here.
        final Comment comment = (Comment) commentList.get(position);
        if (convertView == null) {
            holder = new Holder();
            contentView = LayoutInflater.from(context).inflate(R.layout.activity_comment_item, null);
            holder.textName = (TextView) contentView.findViewById(R.id.comment_list_item_name);
            holder.textContent = (TextView) contentView.findViewById(R.id.comment_item_content);
            holder.textDing = (TextView) contentView.findViewById(R.id.news_list_item_ding);

            //跟帖
            holder.followName = (TextView) contentView.findViewById(R.id.comment_follow_item_name);
            holder.followContent = (TextView) contentView.findViewById(R.id.comment_follow_item_content);
            holder.followDing = (TextView) contentView.findViewById(R.id.comment_follow_item_ding);
            holder.followLayout = (RelativeLayout) contentView.findViewById(R.id.follow_content_layout);
            contentView.setTag(holder);

        } else {
            contentView = convertView;
            holder = (Holder) contentView.getTag();
        }


        // A comment without a follow-up hides the nested block. Hiding it matters on recycled
        // rows, which may still show an earlier comment's follow-up.
        if (Tool.isObjectDataNull(comment.getFollow())) {
            holder.followLayout.setVisibility(View.GONE);
        } else {
            holder.followLayout.setVisibility(View.VISIBLE);
            holder.followContent.setText(comment.getFollow().getContent());
            // With zero supports the follow-up shows its date instead of a count; otherwise it
            // shows the count followed by the literal "顶".
            if (comment.getFollow().getSupports() == 0) {

                holder.followDing.setText(comment.getFollow().getDate());
            } else {
                holder.followDing.setText(comment.getFollow().getSupports() + "  " + "顶");

            }
            // Name and location are shown as nickname[location]. For example, nickname "abc" and
            // location "xyz" display as abc[xyz].
            holder.followName.setText(comment.getFollow().getNickname() + "[" + comment.getFollow().getLocation() + "]");
        }


        // Same rule as the follow-up: date when supports are zero, otherwise the count with the
        // R.string.Surport label.
        if (comment.getSupports() == 0) {

            holder.textDing.setText(comment.getDate());
        } else {
            holder.textDing.setText(comment.getSupports() + " " + activity.getString(R.string.Surport));

        }
        holder.textContent.setText(comment.getContent());
        holder.textName.setText(comment.getNickname() + "[" + comment.getLocation() + "]");


        return contentView;
    }

    public int getCount() {
        return commentList.size();
    }

    public Comment getItem(int position) {
        return (Comment) commentList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public List<DrabetroItem> refreshHeader(DrabetroItem obj) throws ApiException {

        // Reloads page 1 with an empty last parameter; no stored time is read here.
        return api.requestCommentsList(activity, topicid, 1, "");
    }

    @Override
    public List<DrabetroItem> refreshFooter(DrabetroItem obj) throws ApiException {
        // Paging state is read from the stored record, not kept in the page field.
        NewslistPublishInfo newslistPublishInfo = Tool.fetchLastRequestTime(activity, "last_request_comments_time");
        if (newslistPublishInfo.isMoreNews()) {
            // For example, a recorded current page of 3 requests page 4.
            return api.requestCommentsList(activity, topicid, newslistPublishInfo.getCurrentPage() + 1, "");
        }

        // Returns null rather than an empty list when no more comments exist, so callers must
        // check for null.
        return null;

    }

    @Override
    public List<DrabetroItem> refreshNew(DrabetroItem obj) throws ApiException {

        return api.requestCommentsList(activity, topicid, 1, "");
    }
}
