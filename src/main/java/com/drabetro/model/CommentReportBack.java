/*
 * Holds the topic and comment ids from a server reply about a comment, plus optional supports and
 * report counts. A missing id ends parsing silently. Each count has its own try, so a missing
 * count is logged and the other is still read.
 */
package com.drabetro.model;

import com.drabetro.exception.DataInvalidException;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentReportBack extends DrabetroItem {
	public CommentReportBack() {
	}

	public CommentReportBack(JSONObject bigObject) throws DataInvalidException {
		super(bigObject);
		try {
			setTopicid(bigObject.getInt("topicid"));
			setCommentid(bigObject.getInt("commentid"));
			// Reached only when both ids parsed; otherwise supports and report stay 0.
			try {
				setSupports(bigObject.getInt("supports"));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				setReport(bigObject.getInt("report"));
			} catch (Exception ex) {
				ex.printStackTrace();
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

	@Override
	public boolean checkValid() {
		// Always returns false.
		return false;
	}

	@Override
	public String getUserface() {
		return null;
	}

	private int topicid;
	private int commentid;
	private int supports;
	private int report;
	/**
	 * Never read from JSON; changed only through setState and false by default.
	 */
	private boolean state;

	public boolean isState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	public int getCommentid() {
		return commentid;
	}

	public void setCommentid(int commentid) {
		this.commentid = commentid;
	}

	public int getSupports() {
		return supports;
	}

	public void setSupports(int supports) {
		this.supports = supports;
	}

	public int getReport() {
		return report;
	}

	public void setReport(int report) {
		this.report = report;
	}

}
