/*
 * Screen that shows one web page, whose address comes from the "webViewPage" intent extra, in a
 * zoomable WebView; its Browser client keeps followed links inside the view.
 */
package pl.selvalor.ksnaviconcommon.webview;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonActivity;

/**
 * Activity which contains WebView for loading http pages
 */

public class WebViewActivity extends NaviconCommonActivity {
	private WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getLayoutInflater().inflate(R.layout.activity_web_view, drawerHeader);

		// The view must be found and configured before loadPage uses it.
		initUiComponents();
		loadPage();
	}

	private void initUiComponents() {
		mWebView = findViewById(R.id.web_view);
		mWebView.setWebViewClient(new Browser());
		mWebView.getSettings().setBuiltInZoomControls(true);
	}

	/**
	 * With no intent or no extras the activity stays open on a blank page, while a missing or
	 * empty address closes it instead.
	 */
	private void loadPage() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}

		Bundle arguments = intent.getExtras();
		if (arguments == null) {
			return;
		}

		String pageUrl = (String) arguments.get("webViewPage");
		if (!TextUtils.isEmpty(pageUrl)) {
			mWebView.loadUrl(pageUrl);
		} else {
			finish();
		}
	}
}
