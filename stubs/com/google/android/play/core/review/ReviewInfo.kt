// Stand-in for Play In-App Review's handle for one review flow (see ReviewManager).
package com.google.android.play.core.review

class ReviewInfo internal constructor()
