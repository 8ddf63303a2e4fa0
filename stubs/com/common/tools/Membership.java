package com.common.tools;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the membership, reward and cross-promotion service: nobody is a member, the
 * reward prompt never grants, Back leaves the screen and only "rate" opens a store page.
 */
public class Membership {
    public static void init(Activity activity, boolean portrait) {
    }

    public static boolean isMember(Context context) {
        return false;
    }

    public static void handleBack(Activity activity, boolean portrait) {
        activity.finish();
    }

    public static void handleReturn(Activity activity, boolean portrait) {
    }

    public static void openGame(Activity activity, boolean portrait) {
    }

    public static void openMoreApps(Activity activity, boolean portrait) {
    }

    public static void showMoreApps(Activity activity, boolean portrait) {
    }

    public static void openRate(Activity activity, boolean portrait) {
        MarketLauncher.openMarket(activity, activity.getPackageName());
    }

    public static void showRewardPrompt(Activity activity, boolean portrait, CommonUtils.OnDoneListener listener) {
    }

    public static void showToast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
