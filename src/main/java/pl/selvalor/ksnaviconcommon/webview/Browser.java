package pl.selvalor.ksnaviconcommon.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view browser for displaying web page in Android WebView
 */

public class Browser extends WebViewClient {

	/**
	 * Every link loads in this same WebView instead of being passed to another app.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
