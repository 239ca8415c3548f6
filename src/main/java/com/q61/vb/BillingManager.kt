/*
 * Wraps the Play Billing client for subscription purchases: it connects on demand, fills price
 * views from SKU details, launches purchase flows and re-reads owned subscriptions. Every billing
 * call goes through startServiceConnectionIfNeeded, which runs the work at once or only after a
 * successful connection. Purchases from onPurchasesUpdated or checkPurchases pass through
 * handlePurchases, which keeps those whose RSA signature verifies in the shared verifiedPurchases
 * list and records each one's state through UserViewModel. The verified list is then acknowledged
 * (for new purchases) and handed to the BillingUpdatesListener.
 */
package com.q61.vb

import android.app.Activity
import android.app.Application
import android.content.ContentValues
import android.util.Base64
import android.util.Log
import android.widget.TextView
import android.widget.Toast
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import java.io.IOException
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.Signature
import java.security.SignatureException
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

/**
 * The activity is used both to launch billing flows and to reach the application for UserViewModel
 * instances and string resources.
 */
class BillingManager(
    val activity: Activity,
    val billingUpdatesListener: BillingUpdatesListener
) : PurchasesUpdatedListener {
    val auth = FirebaseAuth.getInstance()
    val currentUser = auth.currentUser
    private val BASE_64_ENCODED_PUBLIC_KEY =
        "YOUR_BASE64_ENCODED_PUBLIC_KEY"
    /**
     * Paired with the RSA key from generatePublicKey to check each purchase's signature over its
     * original JSON.
     */
    private val SIGNATURE_ALGORITHM = "SHA1withRSA"
    private val KEY_FACTORY_ALGORITHM = "RSA"

    /**
     * Cleared and refilled by every handlePurchases call and read straight afterwards, so it only
     * ever holds the latest batch's verified purchases.
     */
    private val verifiedPurchases = ArrayList<Purchase>()

    val MONTH_SUB_SKU_ID = "ryzeandshine_monthly_premium"
    val YEAR_SUB_SKU_ID = "ryzeandshine_yearly_premium"

    internal
    /**
     * Built with this object as its listener, so results of flows launched through this client
     * arrive in onPurchasesUpdated.
     */
    val billingClient =
        BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases()
            .build()


    /**
     * Queries the given IDs as subscriptions and starts a purchase flow for every SKU the query
     * returns, one after another.
     */
    fun startflow(skuList: ArrayList<String>) {
        startServiceConnectionIfNeeded(Runnable {
            billingClient.querySkuDetailsAsync(
                SkuDetailsParams.newBuilder().setSkusList(skuList)
                    .setType(BillingClient.SkuType.SUBS).build()
            ) { billingResult, skuDetailsList ->
                for (skuDetails in skuDetailsList!!) {
                    launchPurchaseFlow(skuDetails, BillingClient.SkuType.SUBS)
                }
            }
        })
    }

    fun launchPurchaseFlow(skuId: SkuDetails, skuType: String) {
        val flowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuId)
            .build()
        startServiceConnectionIfNeeded(Runnable {
            billingClient.launchBillingFlow(activity, flowParams)
        })
    }


    /**
     * With a ready client the runnable runs at once; otherwise it runs only if setup ends with OK,
     * and on any other setup result it is dropped without notice.
     */
    private fun startServiceConnectionIfNeeded(runnable: Runnable?) {
        if (billingClient.isReady) {
            runnable?.run()
        } else {

            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        runnable?.run()
                    }

                }

                // Only logged; a later call through this helper sees the client not ready and
                // calls startConnection again.
                override fun onBillingServiceDisconnected() {
                    Log.i(ContentValues.TAG, "onBillingServiceDisconnected")
                }
            })
        }
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: List<Purchase>?
    ) {

        // A non-OK result or null list skips verification and acknowledgement entirely.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases)
            for (purchase in verifiedPurchases) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                billingClient.acknowledgePurchase(acknowledgePurchaseParams) {
                }
            }
        }
        // Runs whatever the billing result was and always reports OK; after a skipped update the
        // list still holds the previous batch.
        billingUpdatesListener.onPurchaseUpdated(verifiedPurchases, BillingClient.BillingResponseCode.OK)
    }

    /**
     * Verification happens per purchase, and each verified one is immediately passed alone to
     * fetchProfileSteps.
     */
    private fun handlePurchases(purchases: List<Purchase>) {
        verifiedPurchases.clear()

        for (purchase in purchases) {
            val signedData = purchase.originalJson
            val signature = purchase.signature
            if (isValidSignature(signedData, signature)) {
                verifiedPurchases.add(purchase)
                fetchProfileSteps(listOf(purchase))
            }
        }
    }

    /**
     * Returns false when the signature is not valid Base64, the key is rejected or verification
     * fails; a bad public key instead throws IOException from generatePublicKey, which escapes
     * this method.
     */
    private fun isValidSignature(signedData: String, signature: String): Boolean {
        val key = generatePublicKey(BASE_64_ENCODED_PUBLIC_KEY)

        val sig: ByteArray
        sig = try {
            Base64.decode(signature, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            return false
        }

        try {
            val signer = Signature.getInstance(SIGNATURE_ALGORITHM)
            signer.initVerify(key)
            signer.update(signedData.toByteArray())
            if (!signer.verify(sig)) {
                return false
            }
        } catch (e: NoSuchAlgorithmException) {
            // A missing algorithm is treated as fatal instead of as an invalid signature.
            throw RuntimeException(e)
        } catch (e: InvalidKeyException) {
            return false
        } catch (e: SignatureException) {
            return false
        }

        return true
    }

    /**
     * Writes the user type and a day-of-month value through a new UserViewModel for each purchase;
     * only PURCHASED counts as premium.
     */
    fun fetchProfileSteps(purchaseState: List<Purchase>) {

        for (i in purchaseState) {
            if (i.getPurchaseState() === Purchase.PurchaseState.PURCHASED) {
                UserViewModel(activity.application).updateUserType(1)
                // Day of month of the purchase time in the device's default time zone.
                val sharedFormat = SimpleDateFormat("dd")
                val dateTime: Long =
                    i.getPurchaseTime().toString().toLong()
                val dateString = sharedFormat.format(Date(dateTime))
                // The stored day is the next one, wrapping after 30 and 31: a purchase on the 14th
                // stores 15, on the 30th or 31st stores 1, on the 29th stores 30.
                var date = dateString.toInt()
                if ((date != 31) && (date != 30)) {
                    date++
                    UserViewModel(activity.application).updateDatePurchased(date)
                } else {

                    UserViewModel(activity.application).updateDatePurchased(1)
                }
            } else {

                // Any other state, such as pending, resets type and day to 0 and shows a toast.
                UserViewModel(activity.application).updateUserType(0)
            UserViewModel(activity.application).updateDatePurchased(0)
                Toast.makeText(
                    activity, "No subscriptions found",
                    Toast.LENGTH_SHORT
                ).show()

            }
        }

    }

    /**
     * Expects Base64 of an X.509 SubjectPublicKeyInfo encoding; a malformed key spec is logged and
     * rethrown as IOException.
     */
    private fun generatePublicKey(encodedPublicKey: String): PublicKey {
        try {
            val decode = Base64.decode(encodedPublicKey, Base64.DEFAULT)
            val keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM)
            return keyFactory.generatePublic(X509EncodedKeySpec(decode))
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        } catch (e: InvalidKeySpecException) {
            val msg = "key specification: $e"
            Log.i(ContentValues.TAG, msg)
            throw IOException(msg)
        }

    }

    /**
     * Fills the monthly and yearly price views once SKU details arrive, on the billing callback.
     */
    fun getSkuDetails(
        premiumButton: TextView, oldPriceM: TextView,
        newPriceM: TextView, oldPriceY: TextView,
        newPriceY: TextView, infoText: TextView,
        skuList: ArrayList<String>, totalPriceM: TextView,
        totalPriceY: TextView
    ) {
        startServiceConnectionIfNeeded(Runnable {

            billingClient.querySkuDetailsAsync(
                SkuDetailsParams.newBuilder().setSkusList(skuList)
                    .setType(BillingClient.SkuType.SUBS).build()
            ) { billingResult, skuDetailsList ->
                val month = skuDetailsList!![0]
                val year = skuDetailsList[1]
                var mPrice = ""
                var yPrice = ""
                mPrice = month.price
                val currency = month.priceCurrencyCode
                // The shown old monthly price is 1.5 times the real one: 2,000,000 micros gives
                // 2.0 × 2 × 0.75 = 3.0, shown as "3.00", and the yearly old price 36.00.
                val discountInMonths = month.priceAmountMicros.toFloat() / 1_000_000 * 2 * 0.75
                // Formatting uses the default locale, so the decimal separator can be a comma.
                var oldPriceFormattedM = String.format("%.2f", discountInMonths)
                oldPriceM.text = currency.plus(" ").plus(oldPriceFormattedM)
                newPriceM.text = mPrice
                totalPriceM.text = activity.getString(R.string.billM)
                yPrice = year.price
                var oldPriceFormatedY = String.format("%.2f", discountInMonths * 12)
                oldPriceY.text = currency.plus(" ").plus(oldPriceFormatedY)
                newPriceY.text = yPrice
                premiumButton.text = "Try 7 days, then only " + yPrice + " per year"
                totalPriceY.text = activity.getString(R.string.billY)
                infoText.text =
                    "Try Premium free for 7 days. After the 7 days trial period, you will be charged $mPrice automatically every month or $yPrice every year depending on your choice. You may unsubscribe at any time via your Google Play account."
            }

        })
    }

    /**
     * Gathers owned subscriptions synchronously, verifies them and reports the verified list to
     * onQueryPurchasesFinished; nothing is acknowledged here.
     */
    fun checkPurchases()  {
        startServiceConnectionIfNeeded(Runnable {
            Log.i(ContentValues.TAG, "querying Purchases")
            // Both queries below add into this one list, so everything they return is verified
            // together.
            var list = mutableListOf<Purchase>()
            val purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
            if (purchasesResult?.responseCode == BillingClient.BillingResponseCode.OK) {
                val purchases: List<Purchase>? = purchasesResult.getPurchasesList()

                list.addAll(purchases!!)

            }

            if (areSubscriptionsSupported()) {
                val result = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    val purchases: List<Purchase>? = result.getPurchasesList()

                    list.addAll(purchases!!)
                }
            }
            handlePurchases(list)
            billingUpdatesListener.onQueryPurchasesFinished(verifiedPurchases)
        })
    }



    public fun areSubscriptionsSupported(): Boolean {
        val featureSupported: BillingResult =
            billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        return if (featureSupported == BillingResult()) {
            true
        } else false
    }


    interface BillingUpdatesListener {

        fun onPurchaseUpdated(purchases: List<Purchase>, responseCode: Int)

        fun onQueryPurchasesFinished(purchases: List<Purchase>)

        fun onConsumeFinished(responseCode: Int, token: String)


    }

    public fun destroyBillingClient() {
        billingClient.endConnection()
    }
}
