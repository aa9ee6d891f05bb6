/*
 * Hands WebView downloads to the system DownloadManager, saved into public Downloads with a
 * completion notification.
 */
package web;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.*;

import com.melmenix.app.MainActivity;

public class DownloadHandler implements DownloadListener {
    private final MainActivity activity;

    public DownloadHandler(MainActivity activity) { this.activity = activity; }

    /**
     * DownloadManager does not share the WebView's cookie store, so the page's cookies for the url
     * are copied in to keep session-protected files reachable; the name comes from
     * Content-Disposition, url and type, e.g. .../a.pdf with no disposition saves as a.pdf.
     */
    @Override public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long length) {
        ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(new DownloadManager.Request(Uri.parse(url))
                .addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url))
                .addRequestHeader("User-Agent", userAgent)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                        URLUtil.guessFileName(url, contentDisposition, mimeType)));
    }
}
