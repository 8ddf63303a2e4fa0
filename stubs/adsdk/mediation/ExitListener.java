package adsdk.mediation;

/** Stand-in for the ad SDK's exit and reward callback: callers override what they need. */
public class ExitListener {
    public void onExit(int result) {
    }

    public void onRewardGranted() {
    }

    public void onResult(int result) {
    }
}
