// Stand-in for the AppLovin MAX ad SDK (not rebuilt): no ad ever fills.
package com.applovin.mediation

interface MaxAd
