// Stand-in for the Chartboost Mediation (Helium) SDK's ad types (com.chartboost.heliumsdk.ad), which no registry
// serves: mediation/helium only names them, as cast targets and fields of its params.
package com.chartboost.heliumsdk.ad

interface HeliumBannerAd

interface ChartboostMediationFullscreenAd
