// Stand-in for Google Sign-In's signed-in account (see GoogleSignIn).
package com.google.android.gms.auth.api.signin

import android.accounts.Account

class GoogleSignInAccount internal constructor(val account: Account?)
