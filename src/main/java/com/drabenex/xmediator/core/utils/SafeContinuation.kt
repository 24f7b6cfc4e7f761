package com.drabenex.xmediator.core.utils

/**
 * A continuation that [wrapCallback] hands to a callback-based API: it resumes only while the caller still waits.
 */
interface SafeContinuation<T> {
    fun resume(value: T)
    fun resumeWithException(throwable: Throwable)
}
