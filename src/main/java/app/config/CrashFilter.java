/*
 * Lets a caller decide, per throwable and thread, whether a crash is handled.
 */
package app.config;

/**
 * 崩溃过滤器
 */
public interface CrashFilter {
    /**
     * 过滤闪退内容
     */
    boolean shouldHandle(Throwable throwable, Thread thread);

    boolean isEnabled();
}
