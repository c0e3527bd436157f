// Stand-in for AdMob's InitializationStatus (not served here): an opaque status; nothing is read from it.
package com.google.android.gms.ads.initialization;

/**
 * Declares no getAdapterStatusMap, unlike AdMob's.
 */
public interface InitializationStatus {
}
