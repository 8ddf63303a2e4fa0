package com.union.utils;

/** Stand-in for the ad SDK's banner positions. */
public enum AdPosType {
    CENTER_BOTTOM, CENTER_TOP, LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM, CENTER_NONE, CENTER_CENTER
}
