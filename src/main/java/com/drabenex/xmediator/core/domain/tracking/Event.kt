/*
 * Names the fixed set of tracking event kinds, from request matching through closing.
 */
package com.drabenex.xmediator.core.domain.tracking

enum class Event {
    MatchedRequest,
    UnmatchedRequest,
    Impression,
    ImpressionError,
    Click,
    EarnedReward,
    Closed
}
