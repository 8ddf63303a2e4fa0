package com.union.utils;

/**
 * Stand-in for the ad SDK's ad position type.
 */
public enum AdPosType
{
    CENTER_BOTTOM
}
