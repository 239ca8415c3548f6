// Stand-in for play-services-auth's GoogleAuthUtil, which the Drive credential of
// google-api-client-android calls: it hands out a local token per account and scope, no Google
// server. The exception classes are the ones that credential names. grantOf tells the Drive
// stand-in (stubs/com/googleapis/drive) whom a token belongs to.
package com.google.android.gms.auth

import android.content.Context
import android.content.Intent
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object GoogleAuthUtil {

    private val tokens = ConcurrentHashMap<String, String>()

    /** The token issued for this account and scope, a new one if none is held. */
    @JvmStatic
    fun getToken(context: Context, accountName: String?, scope: String): String {
        if (accountName == null) throw GoogleAuthException("No account selected")
        return tokens.getOrPut("$accountName $scope") { UUID.randomUUID().toString() }
    }

    /** The account and scope a held token was issued for (what the Drive stand-in checks), else null. */
    @JvmStatic
    fun grantOf(token: String): Pair<String, String>? =
        tokens.entries.firstOrNull { it.value == token }?.key?.let { it.substringBefore(" ") to it.substringAfter(" ") }

    /** Forgets the token, so the next getToken issues a new one. */
    @JvmStatic
    fun clearToken(context: Context, token: String) {
        tokens.values.remove(token)
    }
}

open class GoogleAuthException(message: String?) : Exception(message)

open class UserRecoverableAuthException(message: String?, val intent: Intent?) : GoogleAuthException(message)

class GooglePlayServicesAvailabilityException(val connectionStatusCode: Int, message: String?, intent: Intent?) :
    UserRecoverableAuthException(message, intent)
