package com.drabenex.xmediator.core.domain.core

/**
 *  Helpers to unify the way of representing success/error responses.
 */
fun <E> E.error() = Either.Error<E, Nothing>(this)
fun <T> T.success() = Either.Success<Nothing, T>(this)

fun <L, R, B> Either<L, R>.map(f: (R) -> B): Either<L, B> {
    return when (this) {
        is Either.Error -> error.error()
        is Either.Success -> f(value).success()
    }
}

fun <L, R, B> Either<L, R>.mapOrNull(f: (R?) -> B): B {
    return when (this) {
        is Either.Error -> f(null)
        is Either.Success -> f(value)
    }
}

fun <L, R, B> Either<L, R>.flatMap(f: (R) -> Either<L, B>): Either<L, B> {
    return when (this) {
        is Either.Error -> error.error()
        is Either.Success -> f(value)
    }
}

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
