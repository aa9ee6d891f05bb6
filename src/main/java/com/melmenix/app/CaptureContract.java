/*
 * Wraps the system image-capture intent so a caller can launch the camera with a destination Uri
 * and get back a Uri or null.
 */
package com.melmenix.app;

import android.app.Activity;
import android.content.*;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.activity.result.contract.ActivityResultContract;

/** Camera capture into the given Uri. */
public class CaptureContract extends ActivityResultContract<Uri, Uri> {
    @Override public Intent createIntent(Context context, Uri output) {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output);
    }

    @Override public Uri parseResult(int resultCode, Intent intent) {
        // A camera that writes to EXTRA_OUTPUT may return no Intent, giving null here even on
        // RESULT_OK; the caller still holds the Uri it passed in.
        return resultCode == Activity.RESULT_OK && intent != null ? intent.getData() : null;
    }
}
