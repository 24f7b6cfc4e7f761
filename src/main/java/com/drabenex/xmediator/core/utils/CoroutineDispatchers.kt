/*
 * Supplies main, IO and computation coroutine contexts through open lazy properties that a
 * subclass can replace. The lower-case getters read those properties, so overrides reach them too,
 * and default is an alias of Computation.
 */
package com.drabenex.xmediator.core.utils

import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

open class CoroutineDispatchers {
    open val Main: CoroutineContext by lazy { Dispatchers.Main }
    open val IO: CoroutineContext by lazy { Dispatchers.IO }
    open val Computation: CoroutineContext by lazy { Dispatchers.Default }
    val main @JvmName("main") get() = Main
    val io get() = IO
    val computation @JvmName("computation") get() = Computation
    val default get() = Computation
}
