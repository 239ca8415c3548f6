// Stand-in for Play In-App Review's factory (see ReviewManager).
package com.google.android.play.core.review

import android.content.Context

object ReviewManagerFactory {

    @JvmStatic
    fun create(context: Context): ReviewManager = ReviewManager()
}
