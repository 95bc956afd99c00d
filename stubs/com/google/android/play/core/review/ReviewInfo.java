// Stand-in for Play Core's review.ReviewInfo: a stand-in token for one in-app review flow.
package com.google.android.play.core.review;

/** Token returned by ReviewManager.requestReviewFlow. */
public class ReviewInfo {

    ReviewInfo() {
    }
}
