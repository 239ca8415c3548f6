// Stand-in for Google Mobile Ads' ad request: carries nothing, as the callers set no options.
package com.google.android.gms.ads

class AdRequest private constructor() {

    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}
