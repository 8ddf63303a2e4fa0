package com.common.tools;

import android.app.Activity;

/**
 * Stand-in for the membership (subscription) service: there is no store here, so nobody is ever a
 * member and setting up connects to nothing.
 */
public class Membership {

    public static void setup(Activity activity, boolean checkPurchases) {
    }
}
