// Stand-in for Google Sign-In's options (see GoogleSignIn): records what the caller asks for.
package com.google.android.gms.auth.api.signin

import com.google.android.gms.common.api.Scope

/**
 * Keeps only the email flag and scopes; GoogleSignIn.getClient here ignores the options.
 */
class GoogleSignInOptions private constructor(val email: Boolean, val scopes: Set<Scope>) {

    class Builder(options: GoogleSignInOptions) {
        private var email = options.email
        private val scopes = options.scopes.toMutableSet()

        fun requestEmail(): Builder = apply { email = true }

        fun requestScopes(scope: Scope, vararg more: Scope): Builder = apply {
            scopes.add(scope)
            scopes.addAll(more)
        }

        fun build(): GoogleSignInOptions = GoogleSignInOptions(email, scopes.toSet())
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions(false, emptySet())
    }
}
