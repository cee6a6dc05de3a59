package com.brivitro.classic;

/** Owner of TrackMetadata blocks; nothing in the app reads more of it than its type. */
final class ExtraBlockList {
}
