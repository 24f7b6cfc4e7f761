/*
 * Turns callback-style work into a suspending call. The block receives a wrapper whose two methods
 * pass a result or failure on to the suspended caller. The block runs in a coroutine launched on a
 * new scope built from the given context. Unless that context already carries a Job, the launched
 * coroutine is not a child of the suspended caller.
 */
package com.drabenex.xmediator.core.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Runs [block] in a new scope on [context] and suspends until it resumes the given continuation.
 * Resumptions after the continuation is no longer active are ignored.
 */
@Suppress("BlockingMethodInNonBlockingContext")
internal suspend inline fun <T> wrapCallback(context: CoroutineContext, crossinline block: (SafeContinuation<T>) -> Unit): T =
    suspendCancellableCoroutine { continuation ->
        CoroutineScope(context).launch {
            try {
                block(
                    object : SafeContinuation<T> {
                        override fun resume(value: T) {
                            // The isActive check drops a second resume, or one after cancellation,
                            // which the continuation would otherwise reject.
                            if (continuation.isActive) {
                                safeCall {
                                    continuation.resume(value)
                                }
                            }
                        }

                        override fun resumeWithException(throwable: Throwable) {
                            if (continuation.isActive) {
                                safeCall {
                                    continuation.resumeWithException(throwable)
                                }
                            }
                        }
                    }
                )
            } catch (throwable: Throwable) {
                // Only exceptions thrown while block itself runs arrive here and become the
                // caller's failure. Exceptions thrown later from the block's own callbacks are
                // outside this try.
                if (continuation.isActive) {
                    safeCall {
                        continuation.resumeWithException(throwable)
                    }
                }
            }
        }
    }
