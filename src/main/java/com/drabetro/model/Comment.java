/*
 * Parses a user comment from a server JSON object into flat fields: its text, ids for the comment,
 * topic, followed comment and author, moderation counters and flags, and timestamps kept as
 * strings. When the object holds a "follow" key, the nested object is parsed recursively into
 * another Comment, so replies form a chain as deep as the JSON nesting. Keys are read in a fixed
 * order inside one try block. A missing or mistyped key therefore stops parsing silently and
 * leaves every later field, and the follow lookup, at its default.
 */
package com.drabetro.model;

import com.drabetro.exception.DataInvalidException;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment extends DrabetroItem {
	public Comment() {
	}

	public Comment(JSONObject bigObject) throws DataInvalidException {
		super(bigObject);
		try {
			setContent(bigObject.getString("content"));
			setCommentid(bigObject.getInt("commentid"));
			setTopicid(bigObject.getInt("topicid"));
			setFollowid(bigObject.getInt("followid"));
			setCreatedby(bigObject.getInt("createdby"));
			setStatus(bigObject.getInt("status"));
			setIstop(bigObject.getInt("istop"));
			setReports(bigObject.getInt("reports"));
			setSensitive(bigObject.getInt("sensitive"));
			setSupports(bigObject.getInt("supports"));
			setIp(bigObject.getString("ip"));
			setCreated(bigObject.getString("created"));
			setDate(bigObject.getString("date"));
			setLocation(bigObject.getString("location"));
			setNickname(bigObject.getString("nickname"));
			setSorttime(bigObject.getString("sorttime"));
			// The last flat field; if any key above is missing, execution jumps to the outer catch
			// and follow is never attempted.
			setAnonymous(bigObject.getInt("anonymous"));
			// The nested parse has its own catch, so a failure inside the followed comment,
			// including DataInvalidException from the superclass, is printed and leaves follow
			// null without undoing fields already set.
			try {
				if (bigObject.has("follow")) {
					Comment folllow = new Comment(bigObject
							.getJSONObject("follow"));
					setFollow(folllow);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (JSONException ex) {
		}
	}

	public int getTopicid() {
		return topicid;
	}

	public void setTopicid(int topicid) {
		this.topicid = topicid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public boolean checkValid() {
		// Always returns false regardless of content.
		return false;
	}

	@Override
	public String getUserface() {
		// No avatar is read for comments, so this always returns null.
		return null;
	}

	public int getCommentid() {
		return commentid;
	}

	public void setCommentid(int commentid) {
		this.commentid = commentid;
	}

	public int getFollowid() {
		return followid;
	}

	public void setFollowid(int followid) {
		this.followid = followid;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public int getCreatedby() {
		return createdby;
	}

	public void setCreatedby(int createdby) {
		this.createdby = createdby;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getSupports() {
		return supports;
	}

	public void setSupports(int supports) {
		this.supports = supports;
	}

	public int getReports() {
		return reports;
	}

	public void setReports(int reports) {
		this.reports = reports;
	}

	public int getSensitive() {
		return sensitive;
	}

	public void setSensitive(int sensitive) {
		this.sensitive = sensitive;
	}

	public int getIstop() {
		return istop;
	}

	public void setIstop(int istop) {
		this.istop = istop;
	}

	public int getAnonymous() {
		return anonymous;
	}

	public void setAnonymous(int anonymous) {
		this.anonymous = anonymous;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSorttime() {
		return sorttime;
	}

	public void setSorttime(String sorttime) {
		this.sorttime = sorttime;
	}

	// primary key
	private int commentid;
	private int topicid;
	/**
	 * Parsed independently of the nested follow object; no code checks that the two agree.
	 */
	private int followid;
	private String date;
	private String nickname;
	private String content;
	private String location;
	private String sorttime;

	private int anonymous;

	/**
	 * Null when the JSON had no follow key, when its parse failed, or when setFollow was never
	 * called.
	 */
	public Comment getFollow() {
		return follow;
	}

	public void setFollow(Comment follow) {
		this.follow = follow;
	}

	// 用于评论的回复
	private Comment follow;
	private int createdby;
	private String created;
	private int status;
	private int supports;
	private int reports;
	private int sensitive;
	private int istop;

	private String ip;
}
