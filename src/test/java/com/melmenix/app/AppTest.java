package com.melmenix.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.os.Looper;
import android.webkit.*;
import androidx.work.*;
import androidx.work.testing.*;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import portal.Portal;
import web.*;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    static final String HOME = "https://portal.example/";
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = PushConfig.getPreferences(app);
    ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
    ActivityController<MainActivity> controller;
    MainActivity activity;
    WebView web;

    @Before public void setUp() throws Exception { Portal.start(); }

    // Also waits for the update check.
    void start(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        web = activity.webView;
        // Waits on an empty task queued after the update check; idling the main looper then runs
        // any dialog the check posted.
        activity.executor.submit(() -> {}).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    String loaded() { return shadowOf(web).getLastLoadedUrl(); }

    Intent tap() { return shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent(); }

    // App start, the launcher and deep links; the README's start command
    @Test public void start() throws Exception {
        // App's startup has already enqueued the unique notification-check work before any
        // activity exists.
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("notification-check").get().size());
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        System.out.println("MainActivity loaded " + loaded());
        assertEquals(HOME, loaded());
        activity.onNewIntent(new Intent(null, Uri.parse("https://www.portal.example/a")));
        activity.onNewIntent(new Intent());
        assertEquals(HOME + "a", loaded());
    }

    @Test public void webClients() throws Exception {
        start(null);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The test relies on checkout.stripe.com being in ALLOWED_HOSTS, so it stays in the
        // WebView.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://checkout.stripe.com/"));
        client.shouldOverrideUrlLoading(web, "mailto:a@b.c");
        assertEquals("mailto:a@b.c", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.swipeRefresh.setRefreshing(true);
        client.onPageFinished(web, HOME);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        // Page finish stops the spinner and progress 100 hides the bar.
        assertFalse(activity.swipeRefresh.isRefreshing() || activity.progressBar.isShown());

        List<Uri[]> got = new ArrayList<>();
        for (boolean capture : new boolean[] {false, true}) {
            shadowOf(web).getWebChromeClient().onShowFileChooser(web, got::add, new WebChromeClient.FileChooserParams() {
                public int getMode() { return MODE_OPEN; }
                public String[] getAcceptTypes() { return new String[] {""}; }
                public boolean isCaptureEnabled() { return capture; }
                public CharSequence getTitle() { return null; }
                public String getFilenameHint() { return null; }
                public Intent createIntent() { return null; }
            });
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                    Activity.RESULT_OK, capture ? null : new Intent(null, Uri.parse("content://a")));
        }
        assertEquals("content://a", got.get(0)[0].toString());
        // The capture still yields a Uri although its result Intent was null, from the MediaStore
        // entry made before launch.
        assertNotNull(got.get(1)[0]);

        CookieManager.getInstance().setCookie(HOME, "crj.sid=s");
        // The WebView cookie set above must reach the download request, and the file name comes
        // from the url.
        shadowOf(web).getDownloadListener().onDownloadStart(HOME + "a.pdf", "UA", null, "application/pdf", 1);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(app.getSystemService(DownloadManager.class)).getRequest(0));
        assertTrue(request.getRequestHeaders().toString().contains("crj.sid=s"));
        assertEquals("a.pdf", request.getDestination().getLastPathSegment());

        // checkActivities(true) makes startActivity throw when nothing resolves the Intent,
        // driving the no-app toast for a host that is not allowed.
        shadowOf(app).checkActivities(true);
        client.shouldOverrideUrlLoading(web, "https://other.example/");
        assertEquals(app.getString(R.string.no_app), ShadowToast.getTextOfLatestToast());
    }

    @Test public void refreshBackAndState() throws Exception {
        start(null);
        web.scrollTo(0, 5);
        assertTrue(activity.swipeRefresh.canChildScrollUp());
        shadowOf(web).pushEntryToHistory(HOME);
        shadowOf(web).pushEntryToHistory(HOME + "b");
        // Recreation must restore the WebView history, landing on its last entry.
        activity = controller.recreate().get();
        assertEquals(HOME + "b", activity.webView.getUrl());
        // The first back steps to HOME; the second finds no history left and finishes.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(HOME, activity.webView.getUrl());
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    // A newer version only, once in six hours
    @Test public void update() throws Exception {
        // With version 1 at the portal this start checks and shows nothing; clearing
        // lastUpdateCheck lets the next start check again.
        start(null);
        prefs.edit().remove("lastUpdateCheck").commit();
        Portal.versionCode = 2;
        // Version 2 now: this start shows the dialog and the next, still within the throttle, does
        // not, so one dialog in total.
        start(null);
        start(null);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Portal.url, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    // No session, then init=1, then after=N
    @Test public void polling() throws Exception {
        // Item 1 exists before any run, so it is never notified.
        Portal.add("A", "", "/a");
        UUID work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("notification-check").get().get(0).getId();
        // Meeting the constraints runs the enqueued worker with no session cookie, which gets a
        // 401 and stores nothing.
        WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(work);
        assertFalse(prefs.contains("lastNotificationId"));
        CookieManager.getInstance().setCookie(HOME, "crj.sid=s");
        // With a cookie and no stored id the worker asks with init=1 and gets no items, storing
        // latestId 1.
        TestWorkerBuilder.from(app, CheckWorker.class, Runnable::run).build().doWork();
        Portal.add("B", "", "/b");
        // Now after=1 returns item B alone with latestId 2, giving one notification whose tap
        // opens HOME + "b".
        TestWorkerBuilder.from(app, CheckWorker.class, Runnable::run).build().doWork();
        assertEquals(2, prefs.getLong("lastNotificationId", 0));
        assertEquals(1, notifications.size());
        assertEquals(HOME + "b", MainActivity.resolveUrl(tap()));
    }

    // Token, bridge and push service, and App's re-applied config
    @Test public void push() throws Exception {
        start(null);
        JsBridge bridge = (JsBridge) shadowOf(web).getJavascriptInterface("CRJNative");
        bridge.setFirebaseConfig("{\"apiKey\":\"k\",\"appId\":\"1:2:android:3\",\"projectId\":\"p\",\"messagingSenderId\":\"2\"}");
        new PushTokenTask(activity).run();
        // With the app deleted, App.onCreate must re-apply the config stored by setFirebaseConfig,
        // giving project p again.
        FirebaseApp.getInstance().delete();
        app.onCreate();
        assertEquals("p", FirebaseApp.getInstance().getOptions().getProjectId());
        FirebaseApp.getInstance().delete();
        PushService service = Robolectric.setupService(PushService.class);
        service.onNewToken("t");
        assertEquals("t", bridge.getPushToken());
        bridge.setRegisteredUid("u");
        assertEquals("u", prefs.getString("registeredUid", null));
        // A message with no data is expected to post a notification whose link defaults to "/".
        service.onMessageReceived(new RemoteMessage.Builder("to").build());
        assertEquals("/", tap().getStringExtra("link"));
    }
}

