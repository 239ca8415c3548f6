// Stand-in for Google Mobile Ads' load error: why an AdView got no ad.
package com.google.android.gms.ads

class LoadAdError(val code: Int, val message: String) {

    companion object {
        const val ERROR_CODE_NETWORK_ERROR = 2
    }
}
