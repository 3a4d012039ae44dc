package com.evremex.systems.rentcafe.resident.pinnacle.utils;

import android.text.method.LinkMovementMethod;

/**
 * The link movement method of the app's labels with clickable spans.
 */
public class LinkMovementMethodExtension extends LinkMovementMethod {
    private static LinkMovementMethodExtension sInstance;

    public static LinkMovementMethodExtension getInstance() {
        if (sInstance == null) {
            sInstance = new LinkMovementMethodExtension();
        }
        return sInstance;
    }
}
