/*
 * Holds the debugging suite's state in two state flows: the app details, which start as null until
 * setAppDetails runs, and the initialization status, which starts as NotInitialized.
 * setInitializationResult turns an Either result into Success or Failed. On success it first hands
 * the partner list to the network repository and only then changes the status.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.InitResponse
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.report.domain.NetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.InitializationStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

internal class DebuggingSuiteRepositoryDefault(private val networkRepository: NetworkRepository) :
    DebuggingSuiteRepository {

    /**
     * A state flow keeps only its latest value, and setting a value equal to the current one is
     * not emitted again.
     */
    private val _appDetails = MutableStateFlow<AppDetails?>(null)
    /**
     * Exposed as a plain Flow, so only this class's setters can change the value.
     */
    override val appDetails: Flow<AppDetails?> = _appDetails
    private val _initializationStatus = MutableStateFlow<InitializationStatus>(InitializationStatus.NotInitialized)
    override val initializationStatus: Flow<InitializationStatus> = _initializationStatus
    override fun setInitializationResult(result: Either<InitResult.Error, InitResponse>) {
        // Every result that is not Either.Success, meaning the error side, becomes Failed, and no
        // partners are saved for it.
        if (result is Either.Success) {
            networkRepository.save(result.value.partners)
            _initializationStatus.value = InitializationStatus.Success
        } else {
            _initializationStatus.value = InitializationStatus.Failed
        }
        XMediatorLogger.debug(Category.debuggingSuite) { "Initialization result set" }
    }

    override fun setAppDetails(appDetails: AppDetails) {
        XMediatorLogger.debug(Category.debuggingSuite) { "Init settings set" }
        _appDetails.value = appDetails
    }
}
