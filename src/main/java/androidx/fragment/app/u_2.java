package androidx.fragment.app;

import androidx.activity.OnBackPressedCallback;

import com.melmenix.app.MainActivity;

public class u_2 extends OnBackPressedCallback {
    private final MainActivity activity;

    public u_2(MainActivity activity) { super(true); this.activity = activity; }

    @Override public void handleOnBackPressed() {
        if (activity.webView.canGoBack()) activity.webView.goBack();
        else activity.finish();
    }
}
