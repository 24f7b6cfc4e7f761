/*
 * Checks how ErrorAttributionService, using the default rules, maps a stack trace to a component.
 * A network package found anywhere in a trace, or in its cause, credits that network, and the
 * first matching frame decides. A trace with no known package falls to ErrorRule.Application. Once
 * the application-tracking toggle is set, such traces yield null, while network attribution stays
 * the same.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking

import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorAttributionService
import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorRule
import com.drabenex.xmediator.core.infrastructure.errortracking.common.repository.DefaultRulesRepository
import com.drabenex.xmediator.core.utils.XMediatorToggles
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class ErrorAttributionTest {

    private val service = ErrorAttributionService(DefaultRulesRepository())

    private fun thrown(vararg classNames: String, cause: Throwable? = null) = RuntimeException(cause).apply {
        stackTrace = classNames.map { StackTraceElement(it, "run", null, 1) }.toTypedArray()
    }

    @Test
    fun `a stack trace goes to the first network whose package it holds, causes included, else to the application`() {
        XMediatorToggles.setToggles(emptySet())

        // Frame order decides: the first frame matching a network package is credited, even though
        // a later frame belongs to another network.
        assertEquals("fyber", service.findRelatedError(thrown("java.lang.Thread", "com.fyber.inneractive.sdk.Ad", "com.fyber.fairbid.Ad"))?.component)
        assertEquals("fairbid", service.findRelatedError(thrown("com.fyber.fairbid.Ad"))?.component)
        val wrapped = thrown("android.app.ActivityThread", cause = thrown("com.tappx.sdk.android.Banner"))
        assertEquals("tappx", service.findRelatedError(wrapped)?.component)
        assertSame(ErrorRule.Application, service.findRelatedError(thrown("android.app.ActivityThread")))
        // The array overload takes raw frames with no exception around them and gives the same
        // fallback.
        assertSame(ErrorRule.Application, service.findRelatedError(arrayOf(StackTraceElement("android.os.Looper", "loop", null, 1))))

        XMediatorToggles.setToggles(setOf("xmediator_is_application_error_tracking_disabled"))
        assertNull(service.findRelatedError(thrown("android.app.ActivityThread")))
        assertEquals("tappx", service.findRelatedError(wrapped)?.component)
    }
}
