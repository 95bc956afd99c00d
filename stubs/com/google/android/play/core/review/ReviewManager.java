// Stand-in for Play Core's review.ReviewManager: a stand-in that shows no UI. A review flow is
// available only when the Play Store app is installed; launching one records it for tests.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.play.core.tasks.Task;

/** Requests and launches the in-app review flow (local stand-in). */
public class ReviewManager {

    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    private static int shownCount;

    private final Context context;

    ReviewManager(Context context) {
        this.context = context;
    }

    /** Succeeds with a new ReviewInfo when the Play Store app is installed, else fails. */
    public Task<ReviewInfo> requestReviewFlow() {
        try {
            context.getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return new Task<>(null, new Exception(
                    "Play Store app (" + PLAY_STORE_PACKAGE + ") is not installed on this device"));
        }
        return new Task<>(new ReviewInfo(), null);
    }

    /** Records the flow as shown. */
    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        synchronized (ReviewManager.class) {
            shownCount++;
        }
        return new Task<>(null, null);
    }

    /** Test hook: how many review flows were shown since the last reset. */
    public static synchronized int getShownCount() {
        return shownCount;
    }

    /** Test hook: clears the shown count. */
    public static synchronized void reset() {
        shownCount = 0;
    }
}
