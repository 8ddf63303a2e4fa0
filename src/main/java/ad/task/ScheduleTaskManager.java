/*
 * Holds the scheduled tasks and starts them together. The private constructor registers one
 * DeviceIdTask with no initial delay and a 15-second interval, and runAll posts each task through
 * scheduleNow.
 */
package ad.task;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import log.Logger;

/**
 * 调度任务管理器
 */
public final class ScheduleTaskManager {

    public List<ScheduledTask> tasks;

    private ScheduleTaskManager(Handler handler, Context context) {
        tasks = new ArrayList<>(3);
        tasks.add(new DeviceIdTask(handler, 0, 15 * 1000L));
    }

    /**
     * 工厂方法
     */
    public static ScheduleTaskManager create(Handler handler, Context context) {
        return new ScheduleTaskManager(handler, context);
    }

    /**
     * 执行定时任务
     */
    public void runAll() {
        Logger.log("[ScheduleTaskManager] execute, task size=" + tasks.size());
        for (ScheduledTask task: tasks) {
            try {
                // A task that throws while being posted is ignored, so the remaining tasks are
                // still posted.
                task.scheduleNow();
            } catch (Throwable e) {}
        }
    }
}
