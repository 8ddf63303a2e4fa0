package com.common.tools;

/**
 * Stand-in for the ad SDK's interstitial ads: none is ever showing.
 */
public class InterstitialHelper
{
    public static boolean isShowing()
    {
        return false;
    }

    public static void pause()
    {
    }

    public static void setVisible(boolean visible)
    {
    }
}
