package com.q61.vb

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProvider
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.q61.vb.Customize.Customize
import com.q61.vb.Intro.IntroVisionBoard
import com.q61.vb.Themes.Custom

/**
 * Shows the monthly and yearly subscriptions. Buying goes through BillingManager, which alone
 * changes the stored userType, and only for a purchase whose signature it verified.
 */
class Premium : AppCompatActivity(), BillingManager.BillingUpdatesListener {

    private lateinit var billingManager: BillingManager

    /**
     * The "activity" extra names the screen that opened Premium, and back and close return there.
     * "profBack" is only set when Account opened Premium, and is handed back to Account.
     */
    private var backer: String? = ""
    private var profBack: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.activity_premium)

        backer = intent.getStringExtra("activity")
        profBack = intent.getStringExtra("profBack")

        billingManager = BillingManager(this, this)

        // getSkuDetails reads the month first and the year second. The prices are filled in only
        // once the store answers; without a store the texts keep what the layout gives them.
        billingManager.getSkuDetails(
            findViewById<TextView>(R.id.premiumButtonPro),
            findViewById<TextView>(R.id.oldPriceMPro),
            findViewById<TextView>(R.id.newPriceMPro),
            findViewById<TextView>(R.id.oldPriceYPro),
            findViewById<TextView>(R.id.newPriceYPro),
            findViewById<TextView>(R.id.infoTextPro),
            arrayListOf(billingManager.MONTH_SUB_SKU_ID, billingManager.YEAR_SUB_SKU_ID),
            findViewById<TextView>(R.id.totalPriceMPro),
            findViewById<TextView>(R.id.totalPriceYPro)
        )

        // startflow launches a flow for every id it is given, so each choice passes one id. The
        // main button buys the yearly plan, which is the price its text names.
        findViewById<CardView>(R.id.monthCardPro).setOnClickListener {
            buy(billingManager.MONTH_SUB_SKU_ID)
        }
        findViewById<CardView>(R.id.yearCardPro).setOnClickListener {
            buy(billingManager.YEAR_SUB_SKU_ID)
        }
        findViewById<TextView>(R.id.premiumButtonPro).setOnClickListener {
            buy(billingManager.YEAR_SUB_SKU_ID)
        }
        findViewById<ImageButton>(R.id.backerPro).setOnClickListener {
            goBack()
        }

        UserDetail()
        getCustom()
    }

    /**
     * startflow only runs once the billing connection is set up and reports nothing when it is
     * not. Where the device has no store the client is left DISCONNECTED straight away, nothing is
     * launched and the user stays on the free plan; while it is still CONNECTING no message shows.
     */
    private fun buy(sku: String) {
        billingManager.startflow(arrayListOf(sku))
        if (billingManager.billingClient.connectionState == BillingClient.ConnectionState.DISCONNECTED) {
            Toast.makeText(this, "Purchases are unavailable right now", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * purchases holds only the purchases BillingManager verified; it has already stored the plan
     * for them. An empty list means nothing was bought.
     */
    override fun onPurchaseUpdated(purchases: List<Purchase>, responseCode: Int) {
        if (purchases.isEmpty()) {
            Toast.makeText(this, "No subscription was bought, you are still on the free plan", Toast.LENGTH_SHORT).show()
        } else {
            goBack()
        }
    }

    override fun onQueryPurchasesFinished(purchases: List<Purchase>) {
    }

    override fun onConsumeFinished(responseCode: Int, token: String) {
    }

    override fun onBackPressed() {
        goBack()
    }

    /**
     * Return codes from the "activity" extra: "vb" VisionBoard, "a" Account, "C" Customize, "c"
     * Custom, "d" Daily, "m" Motivation, "p" Planner, "r" Rituals. "" comes from StartGuide once
     * setup is done and goes on to the intro; "sg" comes from the guide's slides, whose StartGuide
     * is still open below, so Premium only closes. Null or any other value falls back to
     * VisionBoard.
     */
    private fun goBack() {
        when (backer) {
            "sg" -> {
                finish()
                return
            }
            "" -> startActivity(Intent(this, IntroVisionBoard::class.java))
            "a" -> {
                val account = Intent(this, Account::class.java)
                // Forwarded only when present, as Account does when it opens Premium.
                if (profBack != null) {
                    account.putExtra("profBack", profBack)
                }
                startActivity(account)
            }
            "C" -> startActivity(Intent(this, Customize::class.java))
            "c" -> startActivity(Intent(this, Custom::class.java))
            "d" -> startActivity(Intent(this, Daily::class.java))
            "m" -> startActivity(Intent(this, Motivation::class.java))
            "p" -> startActivity(Intent(this, Planner::class.java))
            "r" -> startActivity(Intent(this, Rituals::class.java))
            else -> startActivity(Intent(this, VisionBoard::class.java))
        }
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        billingManager.destroyBillingClient()
    }

    /**
     * Shows the subscribed text if any user row has userType 1. Nothing here changes userType.
     */
    private fun UserDetail() {
        val userViewModel = ViewModelProvider(this).get(UserViewModel::class.java)
        userViewModel.allUserInfo.observe(this) {
            it?.let {
                for (item in it) {
                    if (item.userType == 1) {
                        findViewById<TextView>(R.id.titlePro).text = getString(R.string.premium_subscribed)
                    }
                }
            }
        }
    }

    private fun getCustom() {
        val userAppDataViewModel = ViewModelProvider(this).get(UserAppDataViewModel::class.java)
        // Every row applies its colours in turn, so the last row in the list decides the theme.
        userAppDataViewModel.allGetter.observe(this) {
            it?.let {
                for (item in it) {
                    // The stored colours are resource ids and are resolved to colour ints here.
                    setTheme(
                        getColor(item.color1),
                        getColor(item.color3),
                        getColor(item.color4),
                        getColor(item.color5)
                    )
                }
            }
        }
    }

    /**
     * color1 fills the buy button, color3 tints the new prices, color4 the close icon and color5
     * is the system navigation bar.
     */
    private fun setTheme(color1: Int, color3: Int, color4: Int, color5: Int) {
        // Without this flag the window ignores navigationBarColor.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        findViewById<CardView>(R.id.premiumButtonCardPro).setCardBackgroundColor(color1)
        findViewById<TextView>(R.id.newPriceMPro).setTextColor(color3)
        findViewById<TextView>(R.id.newPriceYPro).setTextColor(color3)
        findViewById<ImageButton>(R.id.backerPro).setColorFilter(color4)
        window.navigationBarColor = color5
    }
}
