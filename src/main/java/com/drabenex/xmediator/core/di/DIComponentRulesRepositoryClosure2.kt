/*
 * Supplies a new DefaultRulesRepository, built without dependencies, each time this factory is
 * invoked.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.infrastructure.errortracking.common.repository.DefaultRulesRepository

internal object DIComponentRulesRepositoryClosure2 : () -> DefaultRulesRepository {

    override fun invoke() = DefaultRulesRepository()
}
