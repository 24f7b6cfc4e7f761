/*
 * Adds an unpadded URL-safe Base64 encoding of crt_displayUrl under the lowercase key
 * crt_displayurl, changing and returning the same map; a map without that key comes back
 * unchanged.
 */
package com.drabenex.xmediator.mediation.criteo.utils

import com.google.android.gms.common.util.Base64Utils

fun HashMap<String, String>.addEncodedUrl() : HashMap<String, String> {
    if(containsKey("crt_displayUrl")){
        val encodedUrl = Base64Utils.encodeUrlSafeNoPadding(this["crt_displayUrl"]!!.toByteArray())
            .replace("_", "%252F")
        put("crt_displayurl", encodedUrl)
    }
    return this
}
