package com.q61.vb

import android.content.Context
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.room.RoomDatabase
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.squareup.picasso.PicassoProvider
import com.sun.net.httpserver.HttpServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Modifier
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * State that outlives a test in this process is cleared: the Firestore stand-in's documents, the
 * signed-in user, the open databases and the default view model factory. The database key is made as StartGuide makes it.
 */
/** Closes the open databases, as when the app's process ends. */
fun closeDatabases() {
    for (db in listOf(GoalsRoomDB::class.java, GalleryRoomDB::class.java, MotivationRoomDB::class.java,
            RitualsRoomDB::class.java, StepsRoomDB::class.java, UserRoomDB::class.java, UserAppDataRoomDB::class.java)) {
        for (f in db.declaredFields) if (Modifier.isStatic(f.modifiers) && f.type == db) {
            f.isAccessible = true
            (f.get(null) as RoomDatabase?)?.close()
            f.set(null, null)
        }
    }
}

fun freshApp(): Context {
    val context = ApplicationProvider.getApplicationContext<Context>()
    FirebaseAuth.getInstance().signOut()
    val docs = FirebaseFirestore::class.java.getDeclaredField("docs").apply { isAccessible = true }
    (docs.get(FirebaseFirestore.getInstance()) as MutableMap<*, *>).clear()
    closeDatabases()
    // The database files stay in the app's folder from one test to the next.
    context.databaseList().forEach { context.deleteDatabase(it) }
    // The default view model factory keeps the first Application it was given, and each test has its own.
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    saveToPrefsNew(context)
    // A device creates Picasso's provider at start, which gives Picasso.get() its context.
    Robolectric.setupContentProvider(PicassoProvider::class.java)
    return context
}

/** Runs the main looper until [get] answers: the databases and InternetCheck answer from other threads. */
fun <T> waitFor(get: () -> T?): T {
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idle()
        get()?.let { return it }
        Thread.sleep(10)
    }
    throw AssertionError("nothing arrived")
}

/** What an observer of this LiveData sees once [check] holds. */
fun <T> LiveData<T>.until(check: (T) -> Boolean): T {
    var last: T? = null
    val observer = Observer<T> { last = it }
    observeForever(observer)
    try {
        return waitFor { last?.takeIf(check) }
    } finally {
        removeObserver(observer)
    }
}

/** Serves [bytes] as /[name] from a server on this machine while [use] runs with its address. */
fun served(name: String, bytes: ByteArray, use: (String) -> Unit) {
    val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    server.createContext("/$name") { it.sendResponseHeaders(200, bytes.size.toLong()); it.responseBody.use { o -> o.write(bytes) } }
    server.start()
    try { use("http://${InetAddress.getLoopbackAddress().hostAddress}:${server.address.port}/$name") } finally { server.stop(0) }
}
