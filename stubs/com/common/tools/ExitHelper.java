package com.common.tools;

import android.app.Activity;

import com.union.utils.AdPosType;

/**
 * Stand-in for the ad SDK's exit and banner helper: it shows no ad.
 */
public class ExitHelper
{
    public static ExitHelper instance;

    public static ExitHelper getInstance()
    {
        if (instance == null)
        {
            instance = new ExitHelper();
        }
        return instance;
    }

    public void showBanner(Activity activity, AdPosType position)
    {
    }
}
