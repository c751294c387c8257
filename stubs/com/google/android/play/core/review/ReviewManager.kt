// Stand-in for Play's in-app review (com.google.android.play:review, not served): there is no
// store to rate in, so the flow completes at once and shows nothing; the last launch is kept.
package com.google.android.play.core.review

import android.app.Activity
import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class ReviewInfo

class ReviewManager {
    var launchedIn: Activity? = null

    fun requestReviewFlow(): Task<ReviewInfo> = Tasks.forResult(ReviewInfo())

    fun launchReviewFlow(activity: Activity, reviewInfo: ReviewInfo): Task<Void?> {
        launchedIn = activity
        return Tasks.forResult(null)
    }
}

object ReviewManagerFactory {
    fun create(context: Context) = ReviewManager()
}
