/*
 * Builds a vote record from JSON. The parent News constructor fills the shared fields, and this
 * constructor then copies the vote's own scalar fields and converts each entry of the "option"
 * array into a VoteOption. All reads share one JSONException handler, so the first missing key
 * ends parsing and leaves everything after it at 0 or null.
 */
package com.drabetro.model;

import com.drabetro.exception.DataInvalidException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoteContent extends News
{
  private String published;
  private String shareurl;
  private long starttime;
  private long endtime;
  private String display;
  private String type;
  private int allowcomment;
  private int total;
  private int maxoptions;
  /**
   * Null until at least one option parses; an empty "option" array leaves it null, not an empty
   * list.
   */
  private ArrayList<VoteOption> options;
  private int topicid;

  public VoteContent()
  {
  }

  public VoteContent(JSONObject dataObject)
    throws DataInvalidException
  {
    super(dataObject);
    // The scalars are read before the array, so a missing "option" key still keeps every scalar,
    // while a missing "maxoptions", for instance, also skips the options.
    try { this.setPublished(dataObject.getString("published"));
      this.setShareurl(dataObject.getString("shareurl"));
      this.setStarttime(dataObject.getLong("starttime"));
      this.setEndtime(dataObject.getLong("endtime"));
      this.setDisplay(dataObject.getString("display"));
      this.setType(dataObject.getString("type"));
      this.setAllowcomment(dataObject.getInt("allowcomment"));
      this.setTotal(dataObject.getInt("total"));
      this.setTopicid(dataObject.getInt("topicid"));
      this.setMaxoptions(dataObject.getInt("maxoptions"));
      // The array sits under the same catch as the scalars, so only JSONException is absorbed; any
      // other exception from VoteOption leaves this constructor.
      JSONArray dataarr = dataObject.getJSONArray("option");
      int dataarrlen = dataarr.length();
      if (dataarrlen != 0) {
        ArrayList<VoteOption> sln = new ArrayList<VoteOption>();

        for (int j = 0; j < dataarrlen; j++) {
          sln.add(new VoteOption(dataarr.getJSONObject(j)));
        }
        // Set only after the loop, so a JSONException on any element discards the options parsed
        // before it and leaves the field null.
        setOptions(sln);

      }

    } catch (JSONException e1)
    {
    }
  }

  public int getTopicid() {
    return this.topicid; }

  public void setTopicid(int topicid) {
    this.topicid = topicid; }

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

  public String getDisplay() {
    return this.display; }

  public void setDisplay(String display) {
    this.display = display; }

  public String getType() {
    return this.type; }

  public void setType(String type) {
    this.type = type; }

  public int getAllowcomment() {
    return this.allowcomment;
  }

  public void setAllowcomment(int allowcomment) {
    this.allowcomment = allowcomment; }

  public int getTotal() {
    return this.total; }

  public void setTotal(int total) {
    this.total = total; }

  public int getMaxoptions() {
    return this.maxoptions; }

  public void setMaxoptions(int maxoptions) {
    this.maxoptions = maxoptions; }

  public ArrayList<VoteOption> getOptions() {
    return this.options; }

  public void setOptions(ArrayList<VoteOption> options) {
    this.options = options;
  }
}
