/*
 * Reads device and app facts from Android APIs: manifest meta-data, the Bluetooth name, the screen
 * size class, locale, app version, Build fields and screen resolution. Methods that catch errors
 * return a fixed fallback (null, false, "" or zeros) instead of throwing. getScreenSize reads the
 * display size and passes it through pickWidth and pickHeight, so the result does not depend on
 * the current rotation.
 */
package com.talmetec.cache;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.util.Locale;

import com.talmetec.log.Logger;

/**
 * 获取设备相关信息，只能够做一些简单的异常处理，复杂的错误处理无法详尽，异常出现时由上级方法自行处理
 */

public class DeviceInfo {

    /**
     * Looks up the app's own meta-data bundle. Returns null for an empty field name, a missing
     * bundle, a missing key or any lookup error.
     */
    public static String getMetaString(Context context, String field) {
        if (TextUtils.isEmpty(field)) return null;
        String value = null;
        try {
            ApplicationInfo ai;
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if(bundle != null){
                value = bundle.getString(field);
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        return value;
    }

    /**
     * Same lookup as getMetaString, but a missing key or a failure yields false, and the returned
     * value is never null.
     */
    public static Boolean getMetaBoolean(Context context, String field) {
        Boolean value = false;
        if (TextUtils.isEmpty(field)) return value;
        try {
            ApplicationInfo ai;
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if(bundle != null){
                value  = bundle.getBoolean(field);
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        return value;
    }

    // 通过检测蓝牙名称获取是否开启测试模式标识
    public static boolean isTestDevice(Context context) {
        Logger.info("[isTestDeviceDebugModle] start check device modle");
        // Only an exact, case-sensitive match of the Bluetooth name turns test mode on. A null
        // context, a missing name or a read error leaves it false.
        boolean testDevice = false;
        if (context == null) {
            return testDevice;
        }
        try {
            String bluetoothName = Settings.Secure.getString(context.getContentResolver(), "bluetooth_name"); // 蓝牙名称
            Logger.info("[isTestDeviceDebugModle] Device has open name: " + bluetoothName);
            testDevice = "sampleco_Android_Test_Device".equals(bluetoothName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.info("[isTestDeviceDebugModle] Device has open debugModle: " + testDevice);
        return testDevice;
    }


    // 是否大屏手机
    public static boolean isLargeScreen(Context context) {
        // Masking screenLayout keeps only the size bits, so large and xlarge screens return true,
        // and small or normal ones return false.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    // 获取当前语言
    public static String getLanguage() {
        Locale locale;
        String language;
        // From API 24, the first entry of the default locale list is used instead of
        // Locale.getDefault.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            locale = LocaleList.getDefault().get(0);
        } else{
            locale = Locale.getDefault();
        }
        language = locale.getLanguage();
        // Only "zh" with a script tag is remapped; anything else is returned as is.
        if (language.contains("zh") && locale.getScript().contains("Hant"))
            language = "tw";
        else if (language.contains("zh") && locale.getScript().contains("Hans"))
            language = "zh";
        // For example, zh-Hant-TW returns "tw" and en-US returns "en".
        return language;
    }


    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Stays "" when the package lookup throws.
        String versionName = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static String getOsVersion(){
        // An empty value becomes "UNKNOWN"; other values are trimmed of surrounding spaces.
        return StringUtil.isEmpty(Build.VERSION.RELEASE) ? "UNKNOWN" : Build.VERSION.RELEASE.trim();
    }

    // 手机厂商
    public static String getManufacturer(){
        return StringUtil.isEmpty(Build.MANUFACTURER) ? "UNKNOWN" : Build.MANUFACTURER.trim();
    }

    // 手机型号
    public static String getModel(){
        return StringUtil.isEmpty(Build.MODEL) ? "UNKNOWN" : Build.MODEL.trim();
    }

    // 获取屏幕分辨率
    public static int[] getScreenSize(Context context){
        int[] resolution = new int[2];
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            int rotation = display.getRotation();
            int width = 0, height = 0;
            Point point = new Point();
            // From API 17 the real display size is read, including system decorations. Older
            // levels use getSize or the deprecated width and height getters.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(point);
                width = point.x;
                height = point.y;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                display.getSize(point);
                width = point.x;
                height = point.y;
            } else {
                width = display.getWidth();
                height = display.getHeight();
            }

            // 通过旋转角度选择宽度与高度
            resolution[0] = pickWidth(rotation, width, height);
            resolution[1] = pickHeight(rotation, width, height);
        } catch (Exception e) {
            // When any call above throws, the current DisplayMetrics are used without the rotation
            // swap. If resources are null, the array stays {0, 0}.
            if(context.getResources() != null) {
                DisplayMetrics disp = context.getResources().getDisplayMetrics();
                resolution[0] = disp.widthPixels;
                resolution[1] = disp.heightPixels;
            }
        }
        return resolution;
    }

    // 获取设备宽度，排除用户切换手机方向时，宽高机会颠倒的情况
    private static int  pickWidth(int rotation, int width, int height) {
        // Rotation 0 or 180 keeps the reported width. Rotation 90, 270 or an unknown value uses
        // the height, so a reading of 2400 by 1080 at ROTATION_90 yields a width of 1080.
        switch (rotation) { // 手机横竖屏的旋转角度
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                return width;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                return height;
            default:
                return height;
        }
    }

    // 获取设备高度，排除用户切换手机方向时，高宽机会颠倒的情况
    private static int pickHeight(int rotation, int width, int height) {
        // Mirrors pickWidth: the same reading yields a height of 2400, giving the
        // natural-orientation size of 1080 by 2400.
        switch (rotation) { // 手机横竖屏的旋转角度
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                return height;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                return width;
            default:
                return width;
        }
    }
}
