/*
 * Loads a market's page: the marketId extra from the starting intent is looked up on the server
 * from a worker thread. The returned htmlUrl is prefixed with the configured http.url base and
 * loaded into the WebView back on the UI thread. Nothing is loaded when the lookup returns null or
 * has no htmlUrl.
 */
package com.cyranor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evreno.manager.ArServerManager;
import com.evreno.util.ActivityContainer;
import com.evreno.util.MyProperties;
import com.cyranor.R;

import java.util.Map;

/**
 * 显示标记对应的页面：向服务器询问marketId的页面地址，在WebView中打开
 */
public class WebViewActivity extends Activity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		// Registered so that ActivityContainer.invalidContainer can finish it along with the other
		// saved activities.
		ActivityContainer.addActivity(this);
		webView = (WebView) findViewById(R.id.webView);
		// A plain WebViewClient keeps link navigation inside this WebView.
		webView.setWebViewClient(new WebViewClient());
		doLoadMarketHtml(getIntent().getStringExtra("marketId"));
	}

	private void doLoadMarketHtml(final String marketId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> map = new ArServerManager().getdMarketHtml(marketId, getApplicationContext());
				if (map != null && map.get("htmlUrl") != null) {
					final String url = MyProperties.getValue("http.url") + map.get("htmlUrl");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							webView.loadUrl(url);
						}
					});
				}
			}
		}).start();
	}
}
