/*
 * Builds a survey record from a JSON object. The parent News constructor fills the shared fields
 * first. This constructor then copies the survey's own scalar fields and turns each entry of the
 * "questions" array into an ActionSignUpField. Any field the parsing never reaches stays at 0 or
 * null, and the other members only get and set that state.
 */
package com.drabetro.model;

import com.drabetro.exception.DataInvalidException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyContent extends News
{
  private String published;
  private String shareurl;
  private long starttime;
  private long endtime;
  private int allowcomment;
  private int total;
  private int maxanswers;
  private int checklogined;
  /**
   * Stays null unless "questions" has at least one entry and every entry parses; an empty array
   * leaves it null rather than an empty list.
   */
  private ArrayList<ActionSignUpField> actionSignUpField;
  private int topicid;

  public SurveyContent()
  {
  }

  public SurveyContent(JSONObject dataObject) throws DataInvalidException
  {
    // Runs first, and a DataInvalidException from the parent is not caught here, so the caller
    // gets no object.
    super(dataObject);
    // Keys are read in this order, and a JSONException on any of them skips every later read, the
    // questions included; a missing "maxanswers", for example, leaves total and topicid at 0 and
    // actionSignUpField null.
    try { this.setPublished(dataObject.getString("published"));
      this.setShareurl(dataObject.getString("shareurl"));
      this.setStarttime(dataObject.getLong("starttime"));
      this.setEndtime(dataObject.getLong("endtime"));
      this.setAllowcomment(dataObject.getInt("allowcomment"));
      this.setChecklogined(dataObject.getInt("checklogined"));
      this.setMaxanswers(dataObject.getInt("maxanswers"));
      this.setTotal(dataObject.getInt("total"));
      this.setTopicid(dataObject.getInt("topicid"));
    	// This inner catch takes any Exception, so a missing or malformed questions array never
    	// reaches the outer handler and the scalars already read are kept.
    	try {

  			JSONArray dataarr = dataObject.getJSONArray("questions");
  			int dataarrlen = dataarr.length();
  			 
  				if (dataarrlen != 0) {
  					ArrayList<ActionSignUpField> sln = new ArrayList<ActionSignUpField>();

  					for (int j = 0; j < dataarrlen; j++) {
  						sln.add(new ActionSignUpField(dataarr.getJSONObject(j)));
  					}
  					// Assigned only after the whole loop, so a failure on any element discards the
  					// entries parsed before it.
  					this.setActionSignUpField(sln);

  				}
  			 
  		} catch (Exception e) {
  			
  		}
    } catch (JSONException e1)
    {
    }
  }

  public String getPublished() {
    return this.published; }

  public void setPublished(String published) {
    this.published = published; }

  public String getShareurl() {
    return this.shareurl; }

  public void setShareurl(String shareurl) {
    this.shareurl = shareurl; }

  public long getStarttime() {
    return this.starttime; }

  public void setStarttime(long starttime) {
    this.starttime = starttime; }

  public long getEndtime() {
    return this.endtime; }

  public void setEndtime(long endtime) {
    this.endtime = endtime; }

  public int getAllowcomment() {
    return this.allowcomment;
  }

  public void setAllowcomment(int allowcomment) {
    this.allowcomment = allowcomment; }

  public int getTotal() {
    return this.total; }

  public void setTotal(int total) {
    this.total = total; }

  public int getMaxanswers() {
    return this.maxanswers; }

  public void setMaxanswers(int maxanswers) {
    this.maxanswers = maxanswers; }

  public int getChecklogined() {
    return this.checklogined; }

  public void setChecklogined(int checklogined) {
    this.checklogined = checklogined;
  }

  public ArrayList<ActionSignUpField> getActionSignUpField() {
    return this.actionSignUpField; }

  public void setActionSignUpField(ArrayList<ActionSignUpField> actionSignUpField) {
    this.actionSignUpField = actionSignUpField; }

  public int getTopicid() {
    return this.topicid; }

  public void setTopicid(int topicid) {
    this.topicid = topicid;
  }
}
