/*
 * Groups the init timeout, auction timeout and pacing sleep duration as Long values.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

data class InitParams(
    val initTimeout : Long,
    val auctionTimeout : Long,
    val pacingSleepDuration : Long,
)
