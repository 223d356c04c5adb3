/*
 * A static page: the title bar's left button and the system back key both lead to finish(), so the
 * screen closes without a result.
 */
package com.zalnetix.patient.activity.hospital;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.zalnetix.patient.R;
import com.zalnetix.patient.activity.base.BaseActivity;
import com.zalnetix.patient.widget.MyTitleBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 关于我们：显示 assets 中的 about.html。
 */
public class AboutUsActivity extends BaseActivity {
	@ViewInject(R.id.aboutUsTitleBar)
	private MyTitleBar titleBar;
	@ViewInject(R.id.about_us_webView)
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		// Runs after setContentView so that titleBar and webView are found in the inflated layout.
		ViewUtils.inject(this);
		titleBar.setTitle("关于我们");
		titleBar.setLeftBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		webView.loadUrl("file:///android_asset/about.html");
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
