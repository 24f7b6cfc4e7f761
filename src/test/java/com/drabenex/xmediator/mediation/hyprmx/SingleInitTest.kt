/*
 * Tests SingleInit, which records the params of an init and judges later init params against them.
 * A different distributor id gives the error ReInitialization. The same id with a changed
 * child-directed flag gives Success(false), meaning a new init is wanted.
 */
package com.drabenex.xmediator.mediation.hyprmx

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import org.junit.Assert.assertEquals
import org.junit.Test

class SingleInitTest {

    private val consent = Consent(null, null, null, null)

    @Test
    fun `another distributor id after an init is a re-initialization`() {
        val singleInit = SingleInit()
        // Records "first" with an all-null consent as the current init.
        singleInit.wasInitializedWith(HyprMXInitParams("first", consent))

        assertEquals(Either.Error<AdapterLoadError, Boolean>(AdapterLoadError.ReInitialization),
            singleInit.isInitializedFor(HyprMXInitParams("second", consent)))
    }

    @Test
    fun `a changed child-directed flag asks for a new init`() {
        val singleInit = SingleInit()
        singleInit.wasInitializedWith(HyprMXInitParams("first", consent))

        // false inside a Success means SingleInit is not initialized for these params, so a new
        // init is wanted rather than an error.
        assertEquals(Either.Success<AdapterLoadError, Boolean>(false),
            singleInit.isInitializedFor(HyprMXInitParams("first", consent.copy(isChildDirected = true))))
    }
}
