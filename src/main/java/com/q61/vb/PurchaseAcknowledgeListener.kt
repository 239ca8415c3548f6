/*
 * Supplies one shared object to pass as the Play Billing acknowledge-purchase callback; its
 * handler has an empty body.
 */
package com.q61.vb

import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingResult

object PurchaseAcknowledgeListener : AcknowledgePurchaseResponseListener {

    // The acknowledgement result is ignored
    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
    }
}
