/*
 * Names Long values that hold a count of milliseconds; as an alias, it adds no type checking.
 */
package com.drabenex.xmediator.core.domain.fullscreen

typealias MilliSeconds = Long
