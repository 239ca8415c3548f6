// Stand-in for Firebase Cloud Firestore's Kotlin extensions: toObject with the type as a type argument.
package com.google.firebase.firestore.ktx

import com.google.firebase.firestore.DocumentSnapshot

inline fun <reified T : Any> DocumentSnapshot.toObject(): T? = toObject(T::class.java)
