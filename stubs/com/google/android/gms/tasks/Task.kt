// Stand-in for Google Play services Tasks: every task here is already complete when it is returned;
// listeners are posted to the main Looper.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

/**
 * Unlike the real Task, this has no isCanceled, no continuations and no listener overloads that
 * take an Executor.
 */
abstract class Task<TResult> {
    abstract val isComplete: Boolean
    abstract val isSuccessful: Boolean

    /** Throws RuntimeExecutionException wrapping the failure if the task failed. */
    abstract val result: TResult
    abstract val exception: Exception?

    /** Throws the failure itself if it is an [X], otherwise wraps it. */
    abstract fun <X : Throwable> getResult(exceptionType: Class<X>): TResult
    abstract fun addOnSuccessListener(listener: OnSuccessListener<in TResult>): Task<TResult>
    abstract fun addOnFailureListener(listener: OnFailureListener): Task<TResult>
    abstract fun addOnCompleteListener(listener: OnCompleteListener<TResult>): Task<TResult>
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}

fun interface OnCompleteListener<TResult> {
    fun onComplete(task: Task<TResult>)
}

class RuntimeExecutionException(cause: Throwable) : RuntimeException(cause)

/**
 * No await or whenAll here.
 */
object Tasks {
    @JvmStatic
    fun <T> forResult(value: T): Task<T> = CompletedTask(value, null)

    @JvmStatic
    fun <T> forException(e: Exception): Task<T> = CompletedTask(null, e)
}

/** A finished task; [value] may be null only for Task<Void>. */
internal class CompletedTask<T>(private val value: T?, override val exception: Exception?) : Task<T>() {
    override val isComplete: Boolean get() = true
    override val isSuccessful: Boolean get() = exception == null

    @Suppress("UNCHECKED_CAST")
    override val result: T
        get() {
            exception?.let { throw RuntimeExecutionException(it) }
            return value as T
        }

    override fun <X : Throwable> getResult(exceptionType: Class<X>): T {
        val e = exception
        if (e != null && exceptionType.isInstance(e)) throw exceptionType.cast(e)
        return result
    }

    override fun addOnSuccessListener(listener: OnSuccessListener<in T>): Task<T> {
        if (isSuccessful) post { listener.onSuccess(result) }
        return this
    }

    override fun addOnFailureListener(listener: OnFailureListener): Task<T> {
        exception?.let { e -> post { listener.onFailure(e) } }
        return this
    }

    override fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> {
        post { listener.onComplete(this) }
        return this
    }

    private fun post(action: () -> Unit) {
        Handler(Looper.getMainLooper()).post(action)
    }
}
