/*
 * Application lifecycle listener that starts two optional analytics integrations when the proxied
 * application is created. onProxyCreate first runs onHeadline. onHeadline initializes TeaAgent
 * only in the main process and only when Utils reports it enabled, using the app name, channel and
 * app id read from manifest meta-data. onProxyCreate then runs onReportDataHelper, which calls a
 * static init(Context) on a class found by reflection, but only when both report URLs are present
 * in meta-data. The other lifecycle callbacks do nothing.
 */
package com.ralvazo.lwsy.rel;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfig;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.u8.sdk.IApplicationListener;
import com.u8.sdk.U8SDK;

import java.lang.reflect.Method;

public class BCSDKApplication implements IApplicationListener {

    void onHeadline() {
        Log.d("LWTag", "onHeadline!");

        Log.d("LWTag", "Brand := " + Build.BRAND + " , Manu := " + Build.MANUFACTURER);
        Application application = U8SDK.getInstance().getApplication();
        //只有主进程初始化
        if (application.getPackageName().equals(Utils.getProcessName(application))) {

            if(Utils.getTeaEnabled(application)){

                Log.d("LWTag", "Headline Sdk Init!");

                boolean isDebug = true;

                TeaConfigBuilder builder = TeaConfigBuilder.create(application);
                if (builder != null) {
                    Log.d("LWTag", "Tea builder create Successfully!");
                    builder.setAppName(Utils.getAppName(application));
                    // The channel is read as an int meta-data entry and passed on as its decimal
                    // string, so a missing entry yields "0".
                    builder.setChannel(Utils.getMetaValue(application, "Q1_Pid", 1));
                    builder.setAid(Utils.getAppID(application));

                    TeaConfig config = builder.createTeaConfig();

                    if (config != null) {
                        Log.d("LWTag", "Tea config create Successfully!");
                        TeaAgent.init(config);
                        Log.d("LWTag", "init finishded!");
                    } else {
                        Log.w("LWTag", "Can not create tea config by your arg!");
                    }
                } else {
                    Log.e("LWTag", "Can not create tea config builder!");
                }

                Log.d("LWTag", "Headline Sdk Init Successfully!");
                TeaAgent.setDebug(isDebug);
            }
        }
    }

    @Override
    public void onProxyCreate() {
        Log.d("LWTag", "On Application Create");

        onHeadline();
        onReportDataHelper();

    }

    void onReportDataHelper() {
        try {
            Log.d("LWTag", "onReportDataHelper !");
            Application application = U8SDK.getInstance().getApplication();
            String sensorsUrl = Utils.getMetaValue(application, "Q1_SENSORS_URL", 0);
            if (sensorsUrl != null && !sensorsUrl.isEmpty()) {
                String thinkingUrl = Utils.getMetaValue(application, "Q1_THINKING_URL", 0);
                if (thinkingUrl != null && !thinkingUrl.isEmpty()) {

                    // The class is loaded by name at run time. If the class or its init method is
                    // absent, the exception is caught below and logged instead of ending startup.
                    Class<?> cls = Class.forName("com.q1.sdk.ReportDataHelper");

                    if (cls == null) {
                        Log.d("LWTag", "com.q1.sdk.ReportDataHelper is null");
                    }

                    Method method = cls.getMethod("init", Context.class);
                    if (method == null) {
                        Log.d("LWTag", "ReportDataHelper getMethod init is null");
                    }

                    // init is invoked as a static method, so the receiver is null and the
                    // Application is passed as its Context.
                    method.invoke(null, application);

                    Log.d("LWTag", "ReportDataHelper.init called !");
                } else {
                    Log.d("LWTag", "Q1_THINKING_URL is null or empty");
                }
            } else {
                Log.d("LWTag", "Q1_SENSORS_URL is null or empty");
            }
        } catch (Exception e) {
            Log.e("LWTag", "reflect ReportDataHelper init failed !", e);
        }
    }

    @Override
    public void onProxyConfigurationChanged(Configuration configuration) {

    }


    @Override
    public void onProxyTerminate() {

    }

    @Override
    public void onProxyAttachBaseContext(Context context) {

    }


}
