/*
 * Starts the app through Host and prints the local server's port, the bottom tab names, the home's
 * column title and each news title. It then draws the main window's decor view into an ARGB_8888
 * bitmap and saves it as a PNG. Native graphics mode makes the draw produce real pixels rather
 * than an empty image.
 */
package com.drabetro;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.drabetro.android.DrabeTro;
import com.drabetro.android.DrabeTroActivity;
import com.drabetro.android.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start command (README): the app from its splash screen against the CMS stand-in, what it shows, and a picture of it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	@Test
	public void start() throws Exception {
		DrabeTroActivity main = Host.start();
		Activity home = DrabeTro.getMyDrabeTroHome();
		System.out.println("CMS stand-in: http://127.0.0.1:" + Host.cms().getPort());
		System.out.println("Bottom tabs: " + Host.tabs(main));
		System.out.println("Column: " + ((TextView) home.findViewById(R.id.title_tv)).getText());
		for (String title : Host.newsTitles(home))
			System.out.println("  - " + title);
		View screen = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out width and height, so layout must already have
		// happened during Host.start.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The relative path resolves against the working directory, and FileOutputStream fails if
		// the target folder does not exist.
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + png.getAbsolutePath());
	}
}
