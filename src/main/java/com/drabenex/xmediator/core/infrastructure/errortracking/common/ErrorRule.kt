/*
 * Pairs a component name with class-name prefixes; Application's empty set matches no frame.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.common

class ErrorRule(
    val component: String,
    val terms: Set<String>
) {
    companion object {
        internal val Application = ErrorRule(
            component = "application",
            terms = setOf()
        )
    }
}
