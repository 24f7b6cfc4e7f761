// Stand-in helper for the Google Mobile Ads v20+ stand-ins (not part of that API): the load shared by every ad format.
// A load posts its result to the main Looper. It fails (LoadAdError code 1) when the ad unit id is blank or when the
// request's ad string is not a JSON object. The price of the ad comes from the ad string that the caller sets with
// AdRequest.Builder.setAdString (AdRequestResolver sets the ad string of the bid): its "price" member is the eCPM in
// USD, e.g. {"price": 2.5}. Without an ad string, or without a numeric "price", the ad loads without a price.
package com.google.android.gms.ads

import android.os.Handler
import android.os.Looper
import org.json.JSONException
import org.json.JSONObject

internal const val ERROR_CODE_INVALID_REQUEST = 1

internal fun postOnMain(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}

internal fun requestAd(
    adUnitId: String?,
    request: AdRequest,
    onFailed: (LoadAdError) -> Unit,
    onLoaded: (ResponseInfo) -> Unit,
) {
    if (adUnitId.isNullOrBlank()) {
        return postOnMain { onFailed(LoadAdError(ERROR_CODE_INVALID_REQUEST, "The ad unit id is blank.")) }
    }
    val ecpm = try {
        request.adString?.let { JSONObject(it).optDouble("price").takeUnless(Double::isNaN) }
    } catch (e: JSONException) {
        return postOnMain { onFailed(LoadAdError(ERROR_CODE_INVALID_REQUEST, "Invalid ad string: ${e.message}")) }
    }
    postOnMain { onLoaded(ResponseInfo(ecpm)) }
}
