// Stand-in for Google Mobile Ads' listener: the callbacks an AdView makes (see AdView).
package com.google.android.gms.ads

abstract class AdListener {

    open fun onAdLoaded() {}

    open fun onAdFailedToLoad(error: LoadAdError) {}

    open fun onAdClosed() {}
}
