package com.q61.vb.Utils

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper

/**
 * Checks for a connection off the main thread and hands the answer to the consumer on the main
 * thread. The answer is the active network's connected state, or null when there is no active
 * network; it says nothing about whether a server can be reached.
 */
class InternetCheck(private val consumer: Consumer) {

    fun interface Consumer {
        fun accept(internet: Boolean?)
    }

    init {
        Thread {
            // Callers hand over only the consumer, so the application context is taken from the
            // running ActivityThread.
            val context = Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication").invoke(null) as Context
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val internet = cm.activeNetworkInfo?.isConnected
            Handler(Looper.getMainLooper()).post { consumer.accept(internet) }
        }.start()
    }
}
