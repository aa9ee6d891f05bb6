/*
 * Keeps navigation inside the WebView only for https links to the portal hosts or ALLOWED_HOSTS,
 * sends everything else to openExternal, and stops the refresh spinner when a page finishes.
 */
package web;

import android.net.Uri;
import android.webkit.*;

import com.melmenix.app.MainActivity;

public class WebClient extends WebViewClient {
    private final MainActivity activity;

    public WebClient(MainActivity activity) { this.activity = activity; }

    @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if ("https".equals(uri.getScheme()) && host != null && (host.equals("portal.example")
                || host.equals("www.portal.example") || MainActivity.ALLOWED_HOSTS.contains(host))) return false;
        activity.openExternal(uri);
        return true;
    }

    @Override public void onPageFinished(WebView view, String url) { activity.swipeRefresh.setRefreshing(false); }
}
