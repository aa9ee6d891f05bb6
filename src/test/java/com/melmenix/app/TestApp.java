/*
 * Application used under test: the test WorkManager must exist before App.onCreate enqueues its
 * work, hence the call order.
 */
package com.melmenix.app;

import androidx.work.testing.WorkManagerTestInitHelper;

// Robolectric makes providers after App.onCreate, so WorkManager is set up first.
public class TestApp extends App {
    @Override public void onCreate() {
        WorkManagerTestInitHelper.initializeTestWorkManager(this);
        super.onCreate();
    }
}
