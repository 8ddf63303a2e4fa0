/*
 * Holds process-wide static state for the reporting code: the app Context, a ConfigRegistry, a
 * ParamStore, a ReportContext and a lazily built ia. init must run before getReporter or
 * getStorage give useful values, since it sets reporter and context. getStorage builds its ia from
 * whatever context holds at its first call. The getters return the static fields themselves, so
 * callers share the same objects.
 */
package app.config;

import android.content.Context;

import com.bytedance.dq.d.s.ia;

import java.util.concurrent.ConcurrentHashMap;

import app.core.ParamStore;
import app.core.ReportContext;

final public class AppGlobals {

    public static Context context;

    public static ConfigRegistry registry = new ConfigRegistry();

    public static volatile ConcurrentHashMap<Integer, String> labels;

    public static String channel = "default";

    public static ReportContext reporter;

    public static boolean initialized = false;

    public static long startTime;

    public static ParamStore paramProvider = new ParamStore();

    public static volatile String processName;

    public static volatile int status;

    public static ia storage = null;

    public static void init(Context context, ReportInfo info) {
        // startTime is taken before the ReportContext is built, so it marks the moment init began.
        startTime = System.currentTimeMillis();
        AppGlobals.context = context;
        reporter = new ReportContext(context, info);

    }

    public static ia getStorage() {
        // The outer check skips locking once storage exists; the inner check stops two threads
        // that both saw null from each building an ia.
        if (storage == null) {
            synchronized (AppGlobals.class) {
                if (storage == null) {
                    storage = new ia(context);
                }
            }
        }
        return storage;
    }

    public static int getStatus() {
        return status;
    }

    public static ConfigRegistry getRegistry() {
        return registry;
    }

    public static ReportContext getReporter() {
        return reporter;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static ConcurrentHashMap<Integer, String> getLabels() {
        return labels;
    }

    public static long getStartTime() {
        return startTime;
    }

    public static String getChannel() {
        return channel;
    }

    public static String getProcessName() {
        return processName;
    }

    public static Context getContext() {
        return context;
    }

    public static ParamStore getParamProvider() {
        return paramProvider;
    }
}
