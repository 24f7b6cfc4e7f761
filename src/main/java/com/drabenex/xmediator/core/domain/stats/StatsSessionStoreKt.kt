/*
 * Caps a queue by removing at most one head element per call, only when its size exceeds maxCount.
 */
package com.drabenex.xmediator.core.domain.stats

import java.util.concurrent.ConcurrentLinkedQueue

internal fun ConcurrentLinkedQueue<Long>.keepLastLong(maxCount: Int) {
    if (this.size > maxCount) {
        this.poll()
    }
}

internal fun ConcurrentLinkedQueue<Float>.keepLastFloat(maxCount: Int) {
    if (this.size > maxCount) {
        this.poll()
    }
}
