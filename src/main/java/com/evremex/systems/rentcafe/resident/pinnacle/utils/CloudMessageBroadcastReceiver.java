/*
 * Receives a local broadcast that carries a title and a message, and opens an information dialog
 * with them on the activity given at construction.
 */
package com.evremex.systems.rentcafe.resident.pinnacle.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Shows a cloud message, broadcast locally on "current_activity_intent_filter", on the activity
 * that is on screen.
 */
public class CloudMessageBroadcastReceiver extends BroadcastReceiver {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MESSAGE = "message";

    private final Activity mActivity;

    public CloudMessageBroadcastReceiver(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra(EXTRA_MESSAGE);
        // Intents without a message are ignored, and no dialog opens once the activity is
        // finishing. A missing title leaves the dialog untitled.
        if (message != null && !mActivity.isFinishing()) {
            Common.createInformationDialog(mActivity, intent.getStringExtra(EXTRA_TITLE), message);
        }
    }
}
