// Stand-in for Play Core's review.ReviewManagerFactory: a stand-in that makes a ReviewManager
// for a context.
package com.google.android.play.core.review;

import android.content.Context;

/** Makes ReviewManager instances. */
public class ReviewManagerFactory {

    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new ReviewManager(context.getApplicationContext());
    }
}
