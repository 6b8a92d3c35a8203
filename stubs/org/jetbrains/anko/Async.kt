// Stand-in for Anko's async helpers, which no registry here serves: only the members that
// MainListActivity calls, written from those callers. doAsync runs its block on a background
// thread; uiThread posts its block to the main thread.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val receiver: T)

private val backgroundExecutor: ExecutorService = Executors.newCachedThreadPool()

fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<*> {
    val context = AnkoAsyncContext(this)
    return backgroundExecutor.submit {
        try {
            context.task()
        } catch (e: Throwable) {
            Log.e("Anko", "doAsync failed", e)
        }
    }
}

fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit) {
    Handler(Looper.getMainLooper()).post { f(receiver) }
}
