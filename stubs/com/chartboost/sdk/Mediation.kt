// Stand-in for the Chartboost SDK's mediation descriptor (com.chartboost.sdk.Mediation), which no registry serves:
// mediation/chartboost only builds it from its load params.
package com.chartboost.sdk

data class Mediation(val mediationType: String, val libraryVersion: String, val adapterVersion: String)
