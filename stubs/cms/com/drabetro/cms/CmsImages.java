/*
 * CMS stand-in (tests and the start command): stands in for the CMS's picture storage.
 * Every picture the stand-in names (thumbs, slides, icons, weibo photos) is drawn here
 * from its name, headless with java.awt and ImageIO: PNG, or JPEG for names ending in .jpg.
 */
package com.drabetro.cms;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public final class CmsImages {

	private CmsImages() {
	}

	/** Picture for a name such as "news_1.png" or "weibo_102_a.jpg". */
	public static byte[] render(String name) {
		System.setProperty("java.awt.headless", "true");
		int w = 320;
		int h = 200;
		if (name.startsWith("app_") || name.startsWith("col_") || name.startsWith("headline")
				|| name.startsWith("avatar_") || name.startsWith("weibo_u") || name.startsWith("ct_")) {
			w = 96;
			h = 96;
		} else if (name.startsWith("splash")) {
			w = 480;
			h = 800;
		} else if (name.contains("banner")) {
			w = 480;
			h = 160;
		}
		int hash = name.hashCode();
		Color main = new Color(60 + (hash & 0x7f), 60 + ((hash >> 8) & 0x7f), 60 + ((hash >> 16) & 0x7f));
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		try {
			g.setColor(main);
			g.fillRect(0, 0, w, h);
			g.setColor(main.brighter());
			g.fillOval(w / 4, h / 4, w / 2, h / 2);
			g.setColor(main.darker());
			g.fillRect(0, h - h / 6, w, h / 6);
		} finally {
			g.dispose();
		}
		boolean jpeg = name.toLowerCase().endsWith(".jpg") || name.toLowerCase().endsWith(".jpeg");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, jpeg ? "jpg" : "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	public static String contentType(String name) {
		String n = name.toLowerCase();
		return n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : "image/png";
	}
}
