/*
 * Toggles a banner ad, its border and a placeholder view by a premium flag. For premium 0,
 * fetchAds shows the banner, starts loading it and attaches a listener that hides the placeholder
 * on success or, on failure, swaps the banner for a placeholder that opens a store page when
 * tapped.
 */
package com.q61.vb

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.firebase.firestore.FirebaseFirestore

class FirebaseServices {

    /**
     * Created along with the instance; fetchAds never reads it.
     */
    val firestore: FirebaseFirestore = FirebaseFirestore.getInstance()

    fun fetchAds(premium: Int, ph: ConstraintLayout, border: View, adView: AdView, context: Context) {
        // Premium 1 hides all three views; values other than 0 or 1 change nothing.
        if (premium == 1) {
            adView.visibility = View.GONE
            ph.visibility = View.GONE
            border.visibility = View.GONE
        } else if (premium == 0) {
            adView.visibility = View.VISIBLE
            border.visibility = View.VISIBLE
            adView.loadAd(AdRequest.Builder().build()
            )
            adView.adListener = object :
                AdListener() {
                override fun onAdLoaded() {
                   ph.visibility = View.GONE;
                }

                override fun onAdFailedToLoad(p0: LoadAdError) {
                    super.onAdFailedToLoad(p0)
                    // The border stays visible after a failed load.
                    adView.visibility = View.GONE
                    ph.visibility = View.VISIBLE
                    ph.setOnClickListener {
                        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(
                                        "https://play.google.com/store/apps/details?id=com.q61.note"))
                                    // Uses the context passed to fetchAds, which this click
                                    // listener keeps a reference to.
                                    context.startActivity(browserIntent)
                                }

                            }



                override fun onAdClosed() {

                }

            }
        }
    }

}
