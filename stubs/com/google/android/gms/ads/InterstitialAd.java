// Stand-in for the ad library's InterstitialAd, which no registry here serves. It shows no ads;
// the app only declares a field of this type.
package com.google.android.gms.ads;

public class InterstitialAd {
}
