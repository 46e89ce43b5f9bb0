// Stand-in for the Google Mobile Ads SDK's AdMob adapter: the app only names its class for the extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
