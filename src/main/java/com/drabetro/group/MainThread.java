/*
 * Background thread that fetches one page of group pictures through the shared API, copies them
 * into its own list and posts that list to the given handler as message what 1. Any exception is
 * only printed and no message is sent, so the handler hears nothing on failure.
 */
package com.drabetro.group;

import android.app.Activity;
import android.os.Handler;

import com.drabetro.android.DrabeTro;
import com.drabetro.model.GroupPic;

import java.util.ArrayList;
import java.util.List;

public class MainThread extends Thread {

  private Activity activity;
  private int page;
  private Handler handler;
  private List<GroupPic> GroupPics;

  public MainThread(Activity activity, Handler handler, int page) {
    this.activity = activity;
    this.handler = handler;
    this.page = page;
    GroupPics = new ArrayList<GroupPic>();
  }

  @Override
  public void run() {
    super.run();
    try {
      System.out.println("ll");
      List<GroupPic> groupPiclist = DrabeTro.getApi().requestGroupPics(activity, page, "");
      int len = groupPiclist.size();
      for (int i = 0; i < len; i++) {
        GroupPic groupPic = groupPiclist.get(i);
        GroupPics.add(groupPic);
      }
      // The message object is this thread's own list, so the handler receives that list instance.
      handler.obtainMessage(1, GroupPics).sendToTarget();
    } catch (Exception e) {
      e.printStackTrace();
    }

  }
}
