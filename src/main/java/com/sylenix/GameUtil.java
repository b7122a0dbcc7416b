/*
 * Static helpers that the game calls through one Activity and one AABUtil, both held in static
 * fields that init fills in. Every other method reads those fields, so init must run first. Assets
 * can come from three places: the APK's own assets, the fast-follow pack through AABUtil, or an
 * expansion zip that is opened once and cached until clearExpansionFile. The remaining methods
 * read device and app details and return an empty string when a value cannot be obtained. These
 * details are the SDK level, the phone identifier, the files directory, manifest meta-data and the
 * cutout rectangles. There are also helpers to copy text to the clipboard and to restart the
 * process.
 */
package com.sylenix;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import androidx.core.app.ActivityCompat;

import com.util.AABUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

/**
 * 游戏工具类，提供游戏需要的接口
 */
public class GameUtil {
    /**
     * Log tag shared by init, restartApplication and getSafeArea.
     */
    private final static String TAG = "HitmanReborn:GameUtil";

    /**
     * Set only by init and read by nearly every method for assets, system services and the window,
     * so calling them before init throws a NullPointerException.
     */
    private static Activity _activity;
    /**
     * Created in init, which prepares its install time and asset pack manager before the
     * fast-follow queries below forward to it.
     */
    private static AABUtil _aabUtil;

    /**
     * 复制apk assets中的文件
     * @param assetName assets中的相对路径
     * @param destPath 输出路径
     * @throws IOException 读取或写入失败
     */
    public static void copyAsset(String assetName, String destPath) throws IOException {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = _activity.getAssets().open(assetName);
            // FileOutputStream creates destPath or truncates an existing file there, and it throws
            // if the parent directory does not exist.
            out = new FileOutputStream(destPath);
            byte[] buf = new byte[10 * 1024];
            int len;
            // read returns -1 only at end of stream, so the >= 0 test keeps going through a
            // zero-length read and stops at -1. Each pass copies at most 10 KiB, so a 25 KiB asset
            // takes writes of 10, 10 and 5 KiB.
            while ((len = in.read(buf, 0, buf.length)) >= 0) {
                out.write(buf, 0, len);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * 复制后安装资源包中的文件
     * @param assetName 资源包中的相对路径
     * @param destPath 输出路径
     * @throws IOException 读取或写入失败
     * @throws PackageManager.NameNotFoundException 包不存在
     */
    public static void copyAssetFromObb(String assetName, String destPath) throws IOException, PackageManager.NameNotFoundException {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = _aabUtil.getFastFollowFileInput(assetName);
            out = new FileOutputStream(destPath);
            byte[] buf = new byte[10 * 1024];
            int len;
            while ((len = in.read(buf, 0, buf.length)) >= 0) {
                out.write(buf, 0, len);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Expansion zip shared across copyAssetFromObb_Old calls. It is null until the first call
     * opens it, and null again after clearExpansionFile.
     */
    private static ZipResourceFile expansionFile;
    /**
     * 获取obb中的文件
     * @param assetName 相对于obb中assets目录的相对路径
     * @param destPath 输出路径
     * @throws IOException 读取或写入失败
     * @throws PackageManager.NameNotFoundException 包不存在
     */
    public static void copyAssetFromObb_Old(String assetName, String destPath)
            throws IOException, PackageManager.NameNotFoundException {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            // The installed versionCode picks which expansion file to open. It is read on every
            // call but only used when the cache is empty.
            int appVer = _activity.getPackageManager().getPackageInfo(_activity.getPackageName(), 0).versionCode;
            if (expansionFile == null) {
                expansionFile = APKExpansionSupport.getAPKExpansionZipFile(_activity, appVer, 0);
            }
            in = expansionFile.getInputStream("assets/" + assetName);
            out = new FileOutputStream(destPath);
            byte[] buf = new byte[10 * 1024];
            int len;
            while ((len = in.read(buf, 0, buf.length)) >= 0) {
                out.write(buf, 0, len);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }


    public static void clearExpansionFile() {
        // Drops the cached zip so the next copyAssetFromObb_Old call reopens it using the current
        // versionCode.
        expansionFile = null;
    }

    public static void init(Activity activity) {
        Log.i(TAG, "init");
        // Stored before getAppFilesDir on the next line, which reads it;
        // MainActivityEventDispatcher.onCreate is the caller.
        GameUtil._activity = activity;
        String appFiles = getAppFilesDir();
        Log.i(TAG, appFiles);

        _aabUtil = new AABUtil();
        _aabUtil.initInstallTime(activity);
        _aabUtil.initAssetPackManager();
    }

    /**
     * 重启游戏
     */
    public static void restartApplication() {
        Log.i(TAG, "start to restart application");
        PackageManager pm = _activity.getPackageManager();
        Intent startActivity = pm.getLaunchIntentForPackage(_activity.getPackageName());
        // makeRestartActivityTask gives an intent that clears the task and starts the launch
        // activity as its root. exit(0) then ends this process, so the game comes back in a fresh
        // one.
        Intent mainIntent = Intent.makeRestartActivityTask(startActivity.getComponent());
        _activity.startActivity(mainIntent);
        Runtime.getRuntime().exit(0);
    }


    /**
     * 获取后安装包是否就绪
     *
     * @return 就绪状态
     */
    public static boolean IsFollowInstallAllReady() {
        // These three methods only forward to AABUtil, so they need init to have run.
        return _aabUtil.isFastFollowAllReady();
    }


    /**
     * 获取后安装包已下载内容大小
     *
     * @return 后安装包已下载内容大小
     */
    public static long GetFollowInstallDownloadedSize() {
        return _aabUtil.GetDownloadedSize();
    }

    /**
     * 获取后安装包大小
     *
     * @return 后安装包大小
     */
    public static long GetFollowInstallTotalSize() {
        return _aabUtil.GetTotalSize();
    }

    /**
     * assets中的文件是否存在
     * @param asset assets中的相对路径
     * @return asset路径是否存在
     */
    public static boolean checkAssetExists(String asset) {
        InputStream in = null;
        try {
            in = _activity.getAssets().open(asset);
            // Opening the stream is the whole test. The finally block closes it before true is
            // handed back, and any close failure is ignored.
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * 以UTF-8读取asset中的字符串
     * @param asset assets中的相对路径
     * @return 文件内容
     */
    public static String readStringAsset(String asset) throws IOException {
        InputStream in = null;
        ByteArrayOutputStream out = null;
        try {
            in = _activity.getAssets().open(asset);
            out = new ByteArrayOutputStream();
            byte[] buf = new byte[10 * 1024];
            int len;
            while ((len = in.read(buf, 0, buf.length)) >= 0) {
                out.write(buf, 0, len);
            }
            // Decoding happens once over the whole buffered asset, so a multi-byte character split
            // across two 10 KiB reads still decodes correctly.
            return out.toString("UTF-8");
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    public static int getAndroidSdkInt()
    {
        return Build.VERSION.SDK_INT;
    }

    public static String getImei()
    {
        TelephonyManager telephonyManager = (TelephonyManager) _activity.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On API 26 and above, this returns "" when READ_PHONE_STATE is not granted.
                if (ActivityCompat.checkSelfPermission(_activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return "";
                }
                return telephonyManager.getImei();
            } else {
                return telephonyManager.getDeviceId();
            }
        } catch (SecurityException e) {
            // The platform refused the identifier: on API 23 to 25 without READ_PHONE_STATE, and
            // from API 29 for every app that is not privileged.
            return "";
        }
    }

    public static void copyToClipboard(final String text) {
        // The clip is set on the UI thread, so this returns before the clipboard changes. text is
        // final so that the Runnable can capture it.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) _activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", text);
                clipboard.setPrimaryClip(clip);
            }
        });
    }

    public static String getAppFilesDir() {
        File files = _activity.getFilesDir();
        String absolutePath = files.getAbsolutePath();
        return absolutePath;
    }

    /**
     * 获取AndroidManifest清单文件中应用中meta-data配置
     * @param key 对应name中的值
     * @return 对应meta-data中的值
     */
    public static String getApplicationMetaData(String key) {
        try {
            ApplicationInfo applicationInfo = _activity.getPackageManager().getApplicationInfo(_activity.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData == null) {
                return "";
            }
            // Bundle.get returns the type the manifest declared, and String.valueOf turns it into
            // text, so an integer 5 becomes "5" and a boolean true becomes "true".
            Object value = applicationInfo.metaData.get(key);
            if (value == null) {
                return "";
            }
            return String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // A missing package, a missing meta-data bundle and a missing key all give "", so callers
        // cannot tell an absent value from an empty one.
        return "";
    }

    public static String getSafeArea() {
        try {
            if (null == _activity) {
                return "";
            }

            // DisplayCutout exists from API 28, so older devices report no cutout data.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                return "";
            }

            Window window = _activity.getWindow();
            if (null == window) {
                return "";
            }

            View decorView = window.getDecorView();
            if (null == decorView) {
                return "";
            }

            WindowInsets windowInsets = decorView.getRootWindowInsets();
            if (null == windowInsets) {
                return "";
            }

            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if (null == displayCutout) {
                return "";
            }

            List<Rect> listRects = displayCutout.getBoundingRects();
            if (null == listRects) {
                return "";
            }

            // Each rectangle becomes top;bottom;left;right, and rectangles are joined by "|". For
            // example, rects (top 0, bottom 80, left 400, right 680) and (top 2200, bottom 2280,
            // left 0, right 100) give "0;80;400;680|2200;2280;0;100". An empty list leaves "".
            String ret = "";
            for (int i = 0; i < listRects.size(); i++) {
                Rect rect = listRects.get(i);
                if (0 == i) {
                    ret = String.format(Locale.US, "%d;%d;%d;%d", rect.top, rect.bottom, rect.left, rect.right);
                } else {
                    ret = String.format(Locale.US, "%s|%d;%d;%d;%d", ret, rect.top, rect.bottom, rect.left, rect.right);
                }
            }

            return ret;
        } catch (RuntimeException runtimeException) {
            Log.i(TAG, "getSafeArea err :" + runtimeException.toString());
            return "";
        }
    }


    private static native void setMonoDllLoadDir(String dir);
}
