/*
 * Builds an ErrorMessageBuilder that uses the shared device provider; a new builder is created per
 * call.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorMessageBuilder

internal object DIComponentErrorMessageBuilderClosure2 : () -> ErrorMessageBuilder {
    override fun invoke(): ErrorMessageBuilder = ErrorMessageBuilder(DIComponent.deviceProvider)
}
