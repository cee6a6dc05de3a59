// Stand-in for an ad network's SDK, which cannot be had here: it never shows an ad.
package com.brivitro.classic;

/** Keeps AdPlugin's answers: never ready, shows nothing, ignores the lifecycle. */
public final class AdNetworkI extends AdPlugin {
}
