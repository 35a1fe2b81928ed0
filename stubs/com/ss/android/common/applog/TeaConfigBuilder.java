package com.ss.android.common.applog;

import android.content.Context;

/**
 * Stand-in for ByteDance's analytics client (Tea): collects the app name, channel and aid. No
 * config is made without an app name and an aid.
 */
public class TeaConfigBuilder {

    private String appName;
    private String channel;
    private int aid;

    public static TeaConfigBuilder create(Context context) {
        return context == null ? null : new TeaConfigBuilder();
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public TeaConfig createTeaConfig() {
        if (appName == null || appName.isEmpty() || aid <= 0) {
            return null;
        }
        return new TeaConfig(appName, channel, aid);
    }
}
