package androidx.fragment.app;

import android.app.Activity;
import android.content.*;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.activity.result.contract.ActivityResultContract;

/** 2: camera capture into the given Uri; 3: pick content of the given type. */
public class y_2 extends ActivityResultContract<Object, Uri> {
    private final int kind;

    public y_2(int kind) { this.kind = kind; }

    @Override public Intent createIntent(Context context, Object input) {
        if (kind == 2) return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, (Uri) input);
        return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType((String) input);
    }

    @Override public Uri parseResult(int resultCode, Intent intent) {
        return resultCode == Activity.RESULT_OK && intent != null ? intent.getData() : null;
    }
}
