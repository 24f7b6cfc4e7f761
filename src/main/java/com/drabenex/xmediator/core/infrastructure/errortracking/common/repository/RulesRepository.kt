package com.drabenex.xmediator.core.infrastructure.errortracking.common.repository

import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorRule

/**
 * Contract to retrieve a list of known error rules
 */
internal interface RulesRepository {

    /**
     * Returns every rule that an error can be attributed against.
     */
    fun findAllRules(): Set<ErrorRule>
}
