/*
 * Static helpers for manifest meta-data, process and device queries, runtime permission checks and
 * vendor-specific screen-notch detection. getMetaValue is the shared reader: getAppName, getAppID
 * and getTeaEnabled all call it and convert its string result. getTeaEnabled also stores its
 * answer in the static Tea_Enabled flag.
 */
package com.ralvazo.lwsy.rel;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bytedance.common.utility.Logger;

import java.lang.reflect.Method;

public class Utils {
	
	/**
	 * Holds the last result of getTeaEnabled and stays false until that method runs.
	 */
	public static boolean Tea_Enabled = false;
	
	/**
	 * Feature codes passed to the feature query in hasNotchAtVivo.
	 */
	public static final int VIVO_NOTCH = 0x00000020;//是否有刘海

	public static final int VIVO_FILLET = 0x00000008;//是否有圆角
	/**
     * 返回app 名称
     *
     * @param context
     * @return
     */
    public static String getAppName(Context context) {
        String appName = Utils.getMetaValue(context, "Tea_AppName", 0);

        if (appName == null) {
            appName = "";
        }


        Log.d("LWTag","Tea_AppName = " + appName);
        return appName;
    }
	
	/**
     * 返回Aid
     *
     * @param context
     * @return
     */
    public static int getAppID(Context context) {
        String metaAID = null;

        metaAID = Utils.getMetaValue(context, "Tea_AppID", 1);
		
        int aid = 0;
        if (metaAID != null) {
            // An int meta-data entry comes back as its decimal string, and a missing key reads as
            // "0", so aid is 0 when the entry is absent. metaAID is null only when no meta-data
            // bundle could be read.
            aid = Integer.parseInt(metaAID);
        }


        Log.d("LWTag", "Tea_AppID = " + aid);
        return aid;
    }
	
	/**
     * 返回当前进程名称
     *
     * @param context
     * @return
     */
    public static String getProcessName(Context context) {
        String processName = null;
        try {
            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Matches the current pid among the running processes. The result stays null if none
            // matches or the query throws.
            for (ActivityManager.RunningAppProcessInfo appProcess : am.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    if(Logger.debug()){
                        Logger.d("Process", "processName = " + appProcess.processName);
                    }

                    processName = appProcess.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return processName;
    }
	
    public static float getDensity(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		// The context must be an Activity, since the metrics are read through its window manager.
		Activity activity = (Activity) context;
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.density;
	}

	public static String getDeviceBrand() {
		return Build.BRAND;
	}

	public static String getIMEI(Context context){
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = null;
		if( tm != null ) {
			imei = tm.getDeviceId() ;
		}

		return imei;
	}

	//metaType: 0 string, 1 int, 2 boolean
    /*如果输入参数有误，或者没有找到meta-data，则返回null*/
	public static String getMetaValue(Context ctx, String key, int metaType){
		String value = null;
		if( ctx != null && key != null) {
			try {
				ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
				Bundle bundle = null;
				if (info != null) {
					bundle = info.metaData;
				}

				if (bundle != null) {
					// Bundle.getInt and getBoolean return 0 and false for absent keys, so types 1
					// and 2 never give null once a bundle exists. Type 0 gives null for a missing
					// string, and any type other than 0 or 1 is read as a boolean.
					if (metaType == 0) {
						value = bundle.getString(key);
					} else if(metaType == 1){
						value = "" + bundle.getInt(key);
					} else {
						value = "" + bundle.getBoolean(key);
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
		}

		return value;
	}

	public static String getSystemModel() {
		return Build.MODEL;
	}

	//判断授权
	public static boolean isGrantPermission(Context context, String permission){
		// Below API 23, permissions are granted at install time, so there is nothing to check at
		// run time.
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) {
			return true;
		}

		int permissionState = ContextCompat.checkSelfPermission( context, permission );
		if( permissionState == PackageManager.PERMISSION_GRANTED ) {
			return true;
		}

		return false;
    }

    // enabled by meta-data or by a package name ending with "dbg"
    public static boolean getTeaEnabled(Context ctx){
	String pkgName = ctx.getPackageName();
	// Enabled either by a boolean meta-data "Tea_Enabled" set to true or by a package name ending
	// in "dbg", such as "app.gamedbg".
	Tea_Enabled = getMetaValue(ctx, "Tea_Enabled",2).equals("true") || pkgName.endsWith("dbg");
	
	return Tea_Enabled;
    }

    public static boolean hasNotchXiaoMi(Activity activity) {
        boolean ret = false;
        try {
            Class SystemProperties = Class.forName("android.os.SystemProperties");
            Method getInt = SystemProperties.getMethod("getInt", String.class, int.class);
            // Reads the hidden system property through reflection with a default of 0, so this is
            // true only when the property is 1. Any reflection failure is logged and gives false.
            ret = (Integer) getInt.invoke(SystemProperties, "ro.miui.notch", 0) == 1;
        } catch (Exception e) {
            Log.e("LWTag", "hasNotchXiaoMi", e);
        }
        return ret;
    }

    public static boolean hasNotchHw(Activity activity) {
        boolean ret = false;
        try {
            ClassLoader cl = activity.getClassLoader();
            // The vendor class is looked up through the activity's class loader, and its static
            // hasNotchInScreen is called. Where the class is absent, the lookup throws and false
            // is returned.
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            Log.e("LWTag", "hasNotchHw", e);
        }
        return ret;
    }

    public static boolean hasNotchAtOPPO(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public static boolean hasNotchAtVivo(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class FtFeature = cl.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            ret = (boolean) get.invoke(FtFeature, VIVO_NOTCH);
        } catch (ClassNotFoundException e) {
            Log.e("LWTag", "hasNotchAtVivo ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("LWTag", "hasNotchAtVivo NoSuchMethodException");
        } catch (Exception e) {
            Log.e("LWTag", "hasNotchAtVivo Exception");
        } finally {
            // Returning from finally means every failure, including ones not caught above, ends as
            // false.
            return ret;
        }
    }
}
