package com.drabenex.xmediator.core.api.listeners

import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.PrebiddingResults

interface LoadListener {
    fun onLoaded(loadResult: LoadResult)
    fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?)
    fun onPrebiddingFinished(result: PrebiddingResults) {}
}
