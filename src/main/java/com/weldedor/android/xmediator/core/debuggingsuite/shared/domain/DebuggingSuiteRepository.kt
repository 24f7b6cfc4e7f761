/*
 * Declares the debugging suite's shared state store. App details and initialization status are
 * read as flows and written through the matching setters, one value per call.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain

import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.InitResponse

import kotlinx.coroutines.flow.Flow

internal interface DebuggingSuiteRepository {

    val appDetails: Flow<AppDetails?>

    fun setAppDetails(appDetails: AppDetails)

    val initializationStatus: Flow<InitializationStatus>

    /**
     * The Either carries either an initialization error or a successful InitResponse.
     */
    fun setInitializationResult(result: Either<InitResult.Error, InitResponse>)
}
