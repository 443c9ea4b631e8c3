/*
 * Setters only store values; AppLog reads appId, channel, autoStart and logger, never the rest.
 */
package com.bytedance.applog;

/**
 * Stand-in for the analytics SDK's start settings (see AppLog).
 */
public class InitConfig {
    final String appId;
    final String channel;
    ILogger logger;
    int uriConfig;
    boolean enablePlay;
    boolean abEnable;
    boolean autoStart;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void setLogger(ILogger logger) {
        this.logger = logger;
    }

    public void setEnablePlay(boolean enablePlay) {
        this.enablePlay = enablePlay;
    }

    public void setAbEnable(boolean abEnable) {
        this.abEnable = abEnable;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }
}
