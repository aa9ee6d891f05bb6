/*
 * Drives the activity's progress bar from WebView load progress and routes page file inputs to the
 * camera or the picker, parking the callback on the activity for the result handlers.
 */
package web;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.*;

import com.melmenix.app.MainActivity;

public class ChromeClient extends WebChromeClient {
    private final MainActivity activity;

    public ChromeClient(MainActivity activity) { this.activity = activity; }

    @Override public void onProgressChanged(WebView view, int progress) {
        activity.progressBar.setProgress(progress);
        activity.progressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
    }

    @Override public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
        // Each chooser callback must be answered once, so an unanswered earlier one is cancelled
        // with null.
        if (activity.fileCallback != null) activity.fileCallback.onReceiveValue(null);
        activity.fileCallback = callback;
        String[] accept = params.getAcceptTypes();
        String type = accept.length > 0 && !accept[0].isEmpty() ? accept[0] : "*/*";
        if (params.isCaptureEnabled()) {
            activity.pendingMimeType = type;
            // An empty MediaStore entry for the camera to fill, kept on the activity because the
            // result may carry no Uri.
            activity.pendingUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            activity.cameraLauncher.launch(activity.pendingUri);
        } else activity.fileLauncher.launch(type);
        return true;
    }
}
