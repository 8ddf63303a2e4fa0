/*
 * Stores a percentage taken from one RGB colour sample, along with a count and a low and high
 * bound that callers set directly.
 */
package model;

import app.lormetor.LormeTorActivity;

public class Reading {

    public int count = 0;
    public byte percent; //0 - 100
    public short low;
    public short high;
    public boolean ready = true;

    public void updateFromSample(int seRGB) {
        // Cleared as soon as a sample is taken; nothing in this class sets it back to true.
        ready = false;
        float[] hsv = LormeTorActivity.rgbToHsv(seRGB);
        // The third HSV component is scaled by 100 and truncated, so 0.756 becomes 75.
        percent = (byte) (hsv[2] * 100);
    }

    public byte getPercent() {
        return this.percent;
    }

    public boolean isReady() {
        return this.ready;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public short getLow() {
        return low;
    }

    public void setLow(short low) {
        this.low = low;
    }

    public short getHigh() {
        return this.high;
    }

    public void setHigh(short high) {
        this.high = high;
    }
}
