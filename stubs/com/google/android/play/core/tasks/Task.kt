// Stand-in for Play Core's Task: a task that is already complete with its result. As in Play Core,
// completion listeners run on the main thread.
package com.google.android.play.core.tasks

import android.os.Handler
import android.os.Looper

class Task<ResultT> internal constructor(val result: ResultT) {

    val isSuccessful: Boolean get() = true

    fun addOnCompleteListener(listener: OnCompleteListener<ResultT>): Task<ResultT> {
        Handler(Looper.getMainLooper()).post { listener.onComplete(this) }
        return this
    }
}
