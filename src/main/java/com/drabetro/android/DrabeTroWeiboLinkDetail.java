/*
 * Opens a link from a weibo post or an article in the QR link page it inherits. It passes the
 * "vedioUrl" extra under "content" and shows the "title" extra in the header.
 */
package com.drabetro.android;

import android.os.Bundle;
import android.widget.TextView;

import com.drabetro.tool.Tool;

/**
 * 内部浏览器：打开微博、文章中的链接（extras "vedioUrl" 和 "title"），即二维码链接页 DrabeTroLinkErWeiMa 打开这个链接
 */
public class DrabeTroWeiboLinkDetail extends DrabeTroLinkErWeiMa {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extra is copied before super.onCreate runs, under the same key the scanner uses when
		// it starts the parent page.
		getIntent().putExtra("content", getIntent().getStringExtra("vedioUrl"));
		super.onCreate(savedInstanceState);
		// When Tool.isStringDataNull reports the title as missing, the generic WeiboInnerLink
		// string is shown instead.
		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.title_tv)).setText(Tool.isStringDataNull(title) ? getString(R.string.WeiboInnerLink) : title);
	}
}
