/*
 * Log severities, with verbosity rising numerically from DEBUG at 0 to ERROR at 3.
 */
package com.drabenex.xmediator.core.utils.logging

enum class Level(val verbosity: Int) {

    DEBUG(0),
    INFO(1),
    WARN(2),
    ERROR(3),
}
