/*
 * Holds one weibo post parsed from JSON, including its author, attached images, an optional video
 * and, recursively, the post it reposts. The constructor reads the required text fields and the
 * user first, and if any of them fails it returns before the video and source are read. Images,
 * video and source are each parsed in their own try, so when one is absent its fields stay null.
 */
package com.drabetro.model;

import com.drabetro.exception.DataInvalidException;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.Tool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmsWeibo extends DrabetroItem {
	private String id;
	private String created;
	private String text;
	private String from;
	private int reposts;
	private int comments;
	private WeiboUser user;
	private ArrayList<WeiboImage> weiboImages;
	private String localVideoThumb;
	private String videoThumb;
	private String videoUrl;
	/**
	 * The reposted post is built by this same constructor, so reposts nest as deep as the JSON
	 * does.
	 */
	private CmsWeibo source;

	public CmsWeibo() {
	}

	public CmsWeibo(JSONObject data) throws DataInvalidException {
		super(data);
		try {
			setId(data.getString("id"));
			setCreated(data.getString("created"));
			setText(data.getString("text"));
			setFrom(data.getString("from"));
			setReposts(data.getInt("reposts"));
			setComments(data.getInt("comments"));
			setUser(new WeiboUser(data.getJSONObject("user")));
			try {
				// A missing image key, or an entry whose WeiboImage cannot be built, discards the
				// whole list. An empty array also leaves weiboImages null rather than an empty
				// list.
				JSONArray BigArray = data.getJSONArray("image");
				int length = BigArray.length();
				if (length != 0) {
					ArrayList<WeiboImage> weiboImages = new ArrayList<WeiboImage>();
					for (int i = 0; i < length; i++) {
						weiboImages.add(new WeiboImage(BigArray.getJSONObject(i)));
					}
					setWeiboImages(weiboImages);
				}
			} catch (Exception e) {
				
			}//数组为空时要判断
		} catch (JSONException e) {
			// Leaving here skips the video and source parsing, so those fields stay null.
			return;
		}
		try {
			//微博的video属性是空时要判断，否则崩溃
			String videoThumb;
			// 缩略图地址后拼上.jpg
			videoThumb = data.getJSONObject("video").getString("thumb") + ".jpg";
			setVideoThumb(videoThumb);
			if (!Tool.isStringDataNull(videoThumb)) {
				String backLocalImagePath = ImageUtil.createImageLocalPathByUrl(videoThumb);
				if (!Tool.isStringDataNull(backLocalImagePath)) {
					setLocalVideoThumb(backLocalImagePath);
				}
			}
			// The url is read last, so a video with a thumb but no url keeps its thumb and local
			// path while videoUrl stays null.
			setVideoUrl(data.getJSONObject("video").getString("url"));
			
		} catch (JSONException e) {
		}
		try {
			// Any failure, including a missing source key, leaves source null.
			setSource (new CmsWeibo(data.getJSONObject("source")))	;
		} catch (Exception e) {

		}//为空时要判断，否则会崩溃

	}

	@Override
	public boolean checkValid() {
		return false;
	}

	@Override
	public String getUserface() {
		// The video thumbnail stands for this item, so the face is null for posts without a video.
		return getVideoThumb();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public WeiboUser getUser() {
		return user;
	}

	public void setUser(WeiboUser user) {
		this.user = user;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public int getReposts() {
		return reposts;
	}

	public void setReposts(int reposts) {
		this.reposts = reposts;
	}

	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	public ArrayList<WeiboImage> getWeiboImages() {
		return weiboImages;
	}

	public void setWeiboImages(ArrayList<WeiboImage> weiboImages) {
		this.weiboImages = weiboImages;
	}

	public String getVideoThumb() {
		return videoThumb;
	}

	public void setVideoThumb(String videoThumb) {
		this.videoThumb = videoThumb;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getLocalVideoThumb() {
		return localVideoThumb;
	}

	public void setLocalVideoThumb(String localVideoThumb) {
		this.localVideoThumb = localVideoThumb;
	}
	
	public CmsWeibo getSource() {
		return source;
	}

	public void setSource(CmsWeibo source) {
		this.source = source;
	}
	
}
