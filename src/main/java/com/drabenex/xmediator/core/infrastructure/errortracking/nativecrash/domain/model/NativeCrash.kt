/*
 * Declares an empty domain model class with no properties or behavior.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.nativecrash.domain.model

class NativeCrash
