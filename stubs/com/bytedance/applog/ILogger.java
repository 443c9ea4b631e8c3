/*
 * AppLog.record always passes null as the throwable.
 */
package com.bytedance.applog;

/**
 * Stand-in for the analytics SDK's logger (see AppLog).
 */
public interface ILogger {
    void log(String msg, Throwable throwable);
}
