// Stand-in for com.google.android.gms.ads.ResponseInfo (Google Mobile Ads v20+), which no registry serves.
// It holds the price of the ad it came with where EcpmCalculator reads it by reflection: zza.zza.h.d.ae.d, a long
// that the calculator divides by 1000 (so the eCPM in USD times 1000), beside the currency "USD" that its recursive
// search looks for. An ad without a price has null at zza.zza.h.d, which ends in the calculator's error path.
package com.google.android.gms.ads

class ResponseInfo internal constructor(ecpm: Double?) {
    private val zza = Body(Response(Bids(ecpm?.let { Bid(Price("USD", Math.round(it * 1000))) })))

    override fun toString(): String = "ResponseInfo(ecpm=${zza.zza.h.d?.ae?.d?.div(1000.0)})"

    private class Price(val c: String, val d: Long)
    private class Bid(val ae: Price)
    private class Bids(val d: Bid?)
    private class Response(val h: Bids)
    private class Body(val zza: Response)
}
