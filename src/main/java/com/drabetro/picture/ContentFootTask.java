/*
 * Fetches one page of picture groups off the UI thread and shows it in the owning activity's list.
 * onPreExecute swaps the load-more control for the progress control and sets the activity flag to
 * 1. doInBackground requests the page into the activity's newsLeft. onPostExecute binds that list,
 * swaps the controls back and resets the flag to 0, so data passes through the activity, not the
 * task's null result.
 */
package com.drabetro.picture;

import android.util.Log;
import android.view.View;

import com.drabetro.android.DrabeTro;
import com.drabetro.api.Api;
import com.drabetro.exception.ApiException;
import com.drabetro.exception.UpdateException;
import com.drabetro.exception.VerifyErrorException;
import com.drabetro.model.GroupPic;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContentFootTask extends TaskBase{	
	public ContentActivity contentActivity;
	private Api api;
	DrabeTro app;
	
	private List<GroupPic> groupPiclist;
	
	public ContentFootTask(ContentActivity newsContentActivity) {
		this.contentActivity = newsContentActivity;
		app = (DrabeTro) newsContentActivity.getApplicationContext();
		api = DrabeTro.getApi();
	}

	@Override
	protected List<Map<String, Object>> doInBackground(String... params){
		try {
			
			// The first parameter must be a numeric page string; for example "3" requests page 3.
			parseNewsJSON(Integer.valueOf(params[0]));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(List<Map<String, Object>> result){
		// Skipped when no list was stored, so the adapter keeps its previous contents.
		if(contentActivity.newsLeft != null && contentActivity.newsLeft.getGroupPic() != null)
		{
			// Created once; later pages reuse the adapter and only replace its list.
			if (contentActivity.listAdapter == null) {
			contentActivity.listAdapter = new InfosListAdapter(contentActivity, contentActivity.newsLeft.getGroupPic());
			}
			contentActivity.listAdapter.setList(contentActivity.newsLeft.getGroupPic());
			
			contentActivity.listAdapter.notifyDataSetChanged();

			contentActivity.newsListLayout.setAdapter(contentActivity.listAdapter);
		}
		contentActivity.newsButtonPro.setVisibility(View.INVISIBLE);
		contentActivity.newsLoadMore.setVisibility(View.VISIBLE);
		contentActivity.setFlag(0);
	}
	
	@Override
	protected void onPreExecute(){
		contentActivity.newsLoadMore.setVisibility(View.INVISIBLE);
		contentActivity.newsButtonPro.setVisibility(View.VISIBLE);
		contentActivity.setFlag(1);
	}

	public void parseNewsJSON(int page) throws IOException {
		// Without a connection nothing is requested and newsLeft is left as it was.
		if (contentActivity.checkConnection()) {
			try {
				try {
					// If this throws one of the exceptions caught below, groupPiclist keeps its
					// previous value.
					groupPiclist = api.requestGroupPics(contentActivity, page,"");
					
				} catch (VerifyErrorException e) {
					e.printStackTrace();
				} catch (ApiException e) {
					e.printStackTrace();
				} catch (UpdateException e) {
					e.printStackTrace();
				}

				
			} catch (Exception e) {
				Log.e("IOException is : ", e.toString());
				e.printStackTrace();
				return;
			}

			try {
				// Copies the response into a new list before storing it in newsLeft.
				List<GroupPic> newsLeftInfos = new ArrayList<GroupPic>();
				for (int i = 0; i < groupPiclist.size(); i++) {
					GroupPic groupPic = groupPiclist.get(i);
					newsLeftInfos.add(groupPic);
				}
				contentActivity.newsLeft.setGroupPic(newsLeftInfos);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
