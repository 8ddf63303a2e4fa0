/*
 * Polls the reporter for a device id. While the id is empty or "0", the task reposts itself after
 * its interval; the first real id is saved to storage and polling stops.
 */
package ad.task;

import android.os.Handler;
import android.text.TextUtils;

import app.config.AppGlobals;
import log.Logger;

/**
 * 固定频率获取设备ID
 */
public class DeviceIdTask extends ScheduledTask {
    public DeviceIdTask(Handler handler, long initialDelay, long interval) {
        super(handler, initialDelay, interval);
    }

    @Override
    public void run() {
        String did = AppGlobals.getReporter().getDeviceId();
        if (TextUtils.isEmpty(did) || "0".equals(did)) {
            scheduleAfter(getInterval());
            Logger.log("[DeviceIdTask] did is null, continue check.");
        } else {
            AppGlobals.getStorage().saveDeviceId(did);
            Logger.log("[DeviceIdTask] did is " + did);
        }
    }
}
