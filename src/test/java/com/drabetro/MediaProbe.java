package com.drabetro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.drabetro.android.DrabeTroActivity;
import com.drabetro.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaProbe {

	static void dump(View v, String indent) {
		String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
		System.out.println(indent + v.getClass().getSimpleName() + " vis=" + v.getVisibility() + t + " ctx=" + v.getContext().getClass().getSimpleName());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				dump(((ViewGroup) v).getChildAt(i), indent + "  ");
	}

	@Test
	public void probe() {
		DrabeTroActivity main = Host.start();
		RadioGroup group = main.findViewById(R.id.main_radio);
		for (String name : new String[] { "图片", "视频", "专题" }) {
			for (int i = 0; i < group.getChildCount(); i++)
				if (((RadioButton) group.getChildAt(i)).getText().toString().equals(name))
					((RadioButton) group.getChildAt(i)).performClick();
			long e = System.currentTimeMillis() + 3000; Host.settle(() -> System.currentTimeMillis() > e);
			TabHost tabs = main.findViewById(R.id.mytabhost);
			System.out.println("=== " + name);
			dump(tabs.getCurrentView(), "");
		}
	}
}
