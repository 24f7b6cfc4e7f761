/*
 * Defines the map key that UserPropertiesDto.from uses for a non-blank user id.
 */
@file:JvmName("UserPropertiesDtoKt")

package com.drabenex.xmediator.core.infrastructure.dto

const val APP_USER_ID = "app_user_id"
