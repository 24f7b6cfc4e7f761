// Stand-in for com.google.ads.mediation.admob.AdMobAdapter (Google Mobile Ads), which no registry serves.
// The code only names it: as the key of AdRequest.Builder.addNetworkExtrasBundle and in MobileAds' adapter map.
package com.google.ads.mediation.admob

class AdMobAdapter
