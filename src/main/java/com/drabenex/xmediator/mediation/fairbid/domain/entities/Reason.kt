package com.drabenex.xmediator.mediation.fairbid.domain.entities

enum class Reason {
    ALREADY_USED,
    OTHER
}
