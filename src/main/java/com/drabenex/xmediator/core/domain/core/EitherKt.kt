/*
 * Wraps values as Either and chains, transforms or reads them. Map, flatMap and alsoOnSuccess run
 * their function only on Success, while doOnError, mapOnError and onError run theirs only on
 * Error. The either block unwraps successes with bind and ends early on the first Error by
 * throwing a Failure tagged with its scope.
 */
package com.drabenex.xmediator.core.domain.core

/**
 *  Helpers to unify the way of representing success/error responses.
 */
fun <E> E.error() = Either.Error<E, Nothing>(this)
fun <T> T.success() = Either.Success<Nothing, T>(this)

inline fun <L, R, B> Either<L, R>.map(f: (R) -> B): Either<L, B> {
    return when (this) {
        is Either.Error -> error.error()
        is Either.Success -> f(value).success()
    }
}

/**
 * Unlike map, f is called on both sides: an Error becomes f(null), so f can't tell an Error from a
 * Success holding null.
 */
fun <L, R, B> Either<L, R>.mapOrNull(f: (R?) -> B): B {
    return when (this) {
        is Either.Error -> f(null)
        is Either.Success -> f(value)
    }
}

inline fun <L, R, B> Either<L, R>.flatMap(f: (R) -> Either<L, B>): Either<L, B> {
    return when (this) {
        is Either.Error -> error.error()
        is Either.Success -> f(value)
    }
}

/**
 * Only an Error from f replaces the result; for example, Success(5) with f returning Success(Unit)
 * stays Success(5).
 */
fun <L, R> Either<L, R>.alsoOnSuccess(f: (R) -> Either<L, Unit>): Either<L, R> {
    return when (this) {
        is Either.Error -> error.error()
        is Either.Success -> {
            when (val result = f(value)) {
                is Either.Error -> result.error.error()
                is Either.Success -> value.success()
            }
        }
    }
}

/**
 * Only an Error from f replaces the original error; a Success from f still gives back the original
 * error.
 */
fun <L, R> Either<L, R>.doOnError(f: () -> Either<L, Unit>): Either<L, R> {
    return when (this) {
        is Either.Error -> {
            when (val result = f()) {
                is Either.Error -> result.error.error()
                is Either.Success -> error.error()
            }
        }
        is Either.Success -> value.success()
    }
}

/**
 * f may recover by returning a Success, or change the error to a new type T.
 */
fun <L, R, T> Either<L, R>.mapOnError(f: (L) -> Either<T, R>): Either<T, R> {
    return when (this) {
        is Either.Error -> f(error)
        is Either.Success -> value.success()
    }
}

fun <L, R> Either<L, R>.getValue(): R? {
    return when (this) {
        is Either.Error -> null
        is Either.Success -> value
    }
}

fun <L, R> Either<L, R>.isSuccess(): Boolean {
    return when (this) {
        is Either.Error -> false
        is Either.Success -> true
    }
}

/**
 * JvmName keeps this and error below from clashing on the JVM with the receiver-based success and
 * error extensions.
 */
@JvmName("successOf")
fun <T> success(value: T) = Either.Success<Nothing, T>(value)

@JvmName("errorOf")
fun <E> error(error: E) = Either.Error<E, Nothing>(error)

inline fun <L, R, B> Either<L, R>.fold(ifLeft: (L) -> B, ifRight: (R) -> B): B {
    return when (this) {
        is Either.Error -> ifLeft(error)
        is Either.Success -> ifRight(value)
    }
}

inline fun <L, R> Either<L, R>.doIfSuccess(f: (R) -> Unit): Either<L, R> {
    if (this is Either.Success) f(value)
    return this
}

inline fun <L, R> Either<L, R>.onError(f: (L) -> Unit): Either<L, R> {
    if (this is Either.Error) f(error)
    return this
}

/**
 * Runs [block], where [EitherScope.bind] returns a success's value or ends the block with the error.
 */
inline fun <L, R> either(block: EitherScope<L>.() -> R): Either<L, R> {
    val scope = EitherScope<L>()
    return try {
        success(scope.block())
    } catch (failure: EitherScope.Failure) {
        // A Failure thrown by bind in another either block is rethrown, so the block it belongs to
        // handles it.
        if (failure.scope !== scope) throw failure
        @Suppress("UNCHECKED_CAST")
        error(failure.error as L)
    }
}

class EitherScope<L> {
    /**
     * Built with no message, cause, suppression or stack trace, as it only carries the error out
     * of the block.
     */
    class Failure(val scope: EitherScope<*>, val error: Any?) : RuntimeException(null, null, false, false)

    /**
     * An Error throws a Failure tagged with this scope, which either turns back into an Error.
     */
    fun <R> Either<L, R>.bind(): R = when (this) {
        is Either.Error -> throw Failure(this@EitherScope, error)
        is Either.Success -> value
    }
}
