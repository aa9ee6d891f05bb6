/*
 * Main screen that shows the site in a single WebView and connects it to native helpers: a
 * JavaScript bridge, page and chrome clients, a download handler, pull-to-refresh and back
 * handling. Intents are turned into a URL by resolveUrl, which accepts only site-relative links or
 * https links on the site's host and otherwise falls back to the home page. A single background
 * executor runs the push token task and the throttled update check.
 */
package com.melmenix.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import web.ChromeClient;
import web.DownloadHandler;
import web.JsBridge;
import web.WebClient;

/** Hosts the web site in a WebView. */
public class MainActivity extends AppCompatActivity {

    // Third-party payment and captcha hosts.
    public static final List<String> ALLOWED_HOSTS = Arrays.asList(
            "checkout.stripe.com", "billing.stripe.com", "www.paypal.com", "www.sandbox.paypal.com",
            "challenges.cloudflare.com", "www.google.com", "recaptcha.net", "www.recaptcha.net");

    public WebView webView;
    public SwipeRefreshLayout swipeRefresh;
    public ProgressBar progressBar;
    /**
     * File-chooser callback; each launcher hands it exactly one result, null on cancel, and then
     * clears it so it is never answered twice.
     */
    public ValueCallback fileCallback;
    public Uri pendingUri;
    public String pendingMimeType;

    /**
     * Because there is one thread, the push token task and update checks run one after another off
     * the main thread.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final ActivityResultLauncher fileLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(),
            (Uri res) -> { if (fileCallback != null) { fileCallback.onReceiveValue(res == null ? null : new Uri[]{res}); fileCallback = null; } });
    public final ActivityResultLauncher cameraLauncher = registerForActivityResult(new CaptureContract(),
            (Uri res) -> {
                // When the capture contract returns no Uri, the stored pendingUri is delivered
                // instead; both pending values are cleared afterwards either way.
                if (res == null && pendingUri != null) res = pendingUri;
                if (fileCallback != null) { fileCallback.onReceiveValue(res == null ? null : new Uri[]{res}); fileCallback = null; }
                pendingUri = null; pendingMimeType = null;
            });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        webView = findViewById(R.id.web);
        swipeRefresh = findViewById(R.id.swipe);
        progressBar = findViewById(R.id.progress);

        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setLoadWithOverviewMode(true);
        s.setUseWideViewPort(true);
        s.setBuiltInZoomControls(true);
        s.setDisplayZoomControls(false);
        s.setAllowFileAccess(false);
        s.setAllowContentAccess(true);
        s.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        s.setMediaPlaybackRequiresUserGesture(true);
        s.setUserAgentString(s.getUserAgentString() + " SiteApp/1.1.0 (Android)");

        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        cm.setAcceptThirdPartyCookies(webView, true);

        webView.addJavascriptInterface(new JsBridge(this), "CRJNative");
        webView.setWebViewClient(new WebClient(this));
        webView.setWebChromeClient(new ChromeClient(this));
        webView.setDownloadListener(new DownloadHandler(this));

        swipeRefresh.setColorSchemeResources(R.color.brand, R.color.accent);
        swipeRefresh.setOnRefreshListener(() -> webView.reload());
        // Only allow pull-to-refresh when scrolled to the very top of the page
        swipeRefresh.setOnChildScrollUpCallback((parent, child) -> webView.getScrollY() > 0);

        getOnBackPressedDispatcher().addCallback(this, new BackCallback(this));

        // After recreation the saved back/forward history is restored instead of reloading the
        // start URL from the intent.
        if (savedInstanceState != null) { webView.restoreState(savedInstanceState); }
        else { webView.loadUrl(resolveUrl(getIntent())); }

        checkForUpdate();
        executor.execute(new PushTokenTask(this));
    }

    // Relative links and https links to the site's own host are opened; anything else falls back to the home page.
    public static String resolveUrl(Intent i) {
        String link = i != null ? i.getStringExtra("link") : null;
        // Only values starting with a single slash are accepted: "/inbox" becomes the site origin
        // plus /inbox, while "//x" or "inbox" fall through to the data Uri check.
        if (link != null && link.startsWith("/") && !link.startsWith("//")) return "https://portal.example" + link;
        Uri data = i != null ? i.getData() : null;
        if (data != null && "https".equals(data.getScheme())) {
            String h = data.getHost();
            // Host matching ignores case, and a www-prefixed link is loaded on the bare host with
            // the same path.
            if (h != null && (h.equalsIgnoreCase("portal.example") || h.equalsIgnoreCase("www.portal.example")))
                return data.toString().replace("://www.", "://");
        }
        return "https://portal.example/";
    }

    @Override public void onNewIntent(Intent i) {
        super.onNewIntent(i);
        String url = resolveUrl(i);
        // An intent with neither a data Uri nor a link extra leaves the current page alone, since
        // resolveUrl would otherwise return the home page.
        if (i != null && (i.getData() != null || i.hasExtra("link"))) webView.loadUrl(url);
    }

    @Override public void onSaveInstanceState(Bundle o) { super.onSaveInstanceState(o); webView.saveState(o); }
    /**
     * Flushing writes the WebView's cookies to persistent storage so the session cookie survives
     * the app being stopped.
     */
    @Override public void onPause() { super.onPause(); CookieManager.getInstance().flush(); }
    @Override public void onResume() { super.onResume(); checkForUpdate(); }

    @Override public void onDestroy() {
        // The executor is stopped first, interrupting any running background task before the
        // WebView is destroyed.
        executor.shutdownNow();
        if (webView != null) { webView.stopLoading(); webView.destroy(); }
        super.onDestroy();
    }

    // Runs the update check at most once every six hours.
    public void checkForUpdate() {
        SharedPreferences p = getSharedPreferences("crj", MODE_PRIVATE);
        long last = p.getLong("lastUpdateCheck", 0);
        // 6 * 3600000L is 21,600,000 ms; the long suffix keeps the product in long arithmetic.
        if (System.currentTimeMillis() - last < 6 * 3600000L) return;
        // The timestamp is saved before the check runs, so a failed check also waits the full six
        // hours.
        p.edit().putLong("lastUpdateCheck", System.currentTimeMillis()).apply();
        executor.execute(new UpdateCheck(this));
    }

    public void openExternal(Uri uri) {
        try { startActivity(new Intent(Intent.ACTION_VIEW, uri)); }
        catch (ActivityNotFoundException e) { Toast.makeText(this, R.string.no_app, Toast.LENGTH_SHORT).show(); }
    }
}
