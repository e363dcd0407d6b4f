package com.drabetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.drabetro.android.DrabeTro;
import com.drabetro.android.DrabeTroVoteAndSurveys;
import com.drabetro.android.DrabeTroVoteDetail;
import com.drabetro.android.R;
import com.drabetro.model.News;
import com.drabetro.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VoteTest {

	@Before
	public void setUp() {
		Host.cms();
		((DrabeTro) RuntimeEnvironment.getApplication()).initApi();
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			titles.add(((News) list.getAdapter().getItem(i)).getTitle());
		return titles;
	}

	@Test
	public void voteTabListsPagesAndOpensAVote() {
		Intent intent = new Intent().putExtra("isTab", true).putExtra("isVote", 1);
		DrabeTroVoteAndSurveys tab = Robolectric.buildActivity(DrabeTroVoteAndSurveys.class, intent).setup().get();
		ListView list = tab.findViewById(R.id.news_listview);
		Host.settle(() -> list.getAdapter().getCount() > 0);
		System.out.println("TITLES " + titles(list));
		PullToRefreshView pull = tab.findViewById(R.id.main_pull_refresh_view);
		Host.pull(pull, false);
		Host.settle(() -> list.getAdapter().getCount() > 5);
		System.out.println("TITLES2 " + titles(list));
		Host.pull(pull, true);
		Host.settle(() -> list.getAdapter().getCount() == 5);
		System.out.println("TITLES3 " + titles(list));
		shadowOf(list).performItemClick(0);
		Intent next = shadowOf(tab).getNextStartedActivity();
		System.out.println("NEXT " + next);
	}
}
