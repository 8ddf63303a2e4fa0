package com.common.tools;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import adsdk.mediation.ExitListener;

import com.union.utils.AdPosType;

/**
 * Stand-in for the ad service's exit, reward and banner ads: it shows nothing, grants no reward
 * and calls onExit at once, so the screen goes on.
 */
public class ExitHelper {
    private static final ExitHelper INSTANCE = new ExitHelper();

    public static ExitHelper getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
    }

    public void preload(Activity activity) {
    }

    public void show(Activity activity, ExitListener listener) {
        listener.onExit(0);
    }

    public void showExitDialog(Activity activity, ExitListener listener) {
        listener.onExit(0);
    }

    public void showBanner(Activity activity, ViewGroup container, AdPosType position) {
    }

    public void showBanner(Context context, AdPosType position) {
    }
}
