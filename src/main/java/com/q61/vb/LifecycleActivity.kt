package com.q61.vb

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * The activity the fragment is attached to. It is null until the fragment is attached, so right
 * after show() it is usually still null.
 */
val Fragment.lifecycleActivity: FragmentActivity?
    get() = activity
