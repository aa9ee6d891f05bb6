package com.melmenix.app;

import androidx.work.testing.WorkManagerTestInitHelper;

/** Robolectric starts manifest providers after Application.onCreate: set up WorkManager first. */
public class TestApp extends App {
    @Override public void onCreate() {
        WorkManagerTestInitHelper.initializeTestWorkManager(this);
        super.onCreate();
    }
}
