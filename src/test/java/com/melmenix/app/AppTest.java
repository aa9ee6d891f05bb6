package com.melmenix.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.work.WorkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    Application app = RuntimeEnvironment.getApplication();

    @Before public void setUp() throws Exception { Portal.start(); }

    /** Jobs 1 and 2, as the README's start command: App, then the launcher activity. */
    @Test public void start() throws Exception {
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("notification-check").get().size());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        String loaded = shadowOf(activity.webView).getLastLoadedUrl();
        System.out.println("MainActivity loaded " + loaded);
        assertEquals("https://portal.example/", loaded);
    }
}
