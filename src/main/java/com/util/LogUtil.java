/*
 * Static logging front end that writes every message under one fixed tag, prefixed with the
 * calling file, line, method and thread. OPEN_LOG turns all output off, and DEBUG set to false
 * drops VERBOSE and DEBUG messages. A single lazily created instance holds the display name for
 * the prefix and locates the caller by walking the current thread's stack.
 */
package com.util;

import android.util.Log;

/**
 * 日志管理类
 */
public class LogUtil
{
    private String mClassName;  // log的类名
    /**
     * Made on first print and reused for every later message.
     */
    private static LogUtil log;
    private static String tag = "RebornAP_LOG:";
    /**
     * 是否打印 DEBUG 及 VERBOSE 级别的日志
     */
    public static boolean DEBUG = true;
    /**
     * 是否打印日志
     */
    public static boolean OPEN_LOG = true;
    /**
     * 日志中显示的名称
     */
    private static final String USER_NAME = "@tool@";

    public static void v(Object msg)
    {
        print(Log.VERBOSE, msg);
    }

    public static void d(Object msg)
    {
        print(Log.DEBUG, msg);
    }

    public static void i(Object msg)
    {
        print(Log.INFO, msg);
    }

    public static void w(Object msg)
    {
        print(Log.WARN, msg);
    }

    public static void e(Object msg)
    {
        print(Log.ERROR, msg);
    }

    private static void print(int type, Object msg)
    {
        if (!OPEN_LOG)
        {
            return;
        }
        if(null == log){
            log = new LogUtil(USER_NAME);
        }
        String function = log.getFunctionName();
        if (function != null)
        {
            // A call from registerListener on the main thread yields "@tool@[ main:
            // AABUtil.java:<line> registerListener ] - msg".
            msg = function + " - " + msg;
        }
        // VERBOSE and DEBUG are the two lowest Android levels, so this single comparison drops
        // both when DEBUG is false.
        if (DEBUG == false&&type<=Log.DEBUG)return;
        switch (type)
        {
            case Log.DEBUG:
                Log.d(tag,
                        msg.toString());
                break;
            case Log.INFO:
                Log.i(tag,
                        msg.toString());
                break;
            case Log.WARN:
                Log.w(tag,
                        msg.toString());
                break;
            case Log.ERROR:
                Log.e(tag,
                        msg.toString());
                break;
            case Log.VERBOSE:
                Log.v(tag,
                        msg.toString());
                break;

        }
    }


    private LogUtil(String name)
    {
        mClassName = name;
    }

    /**
     * 获取函数调用的信息
     */
    private String getFunctionName()
    {
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();
        if (sts == null)
        {
            return null;
        }
        // Frames are skipped while native, inside Thread (getStackTrace itself) or inside LogUtil,
        // so the first remaining frame is the code that called v, d, i, w or e.
        for (StackTraceElement st : sts)
        {
            if (st.isNativeMethod())
            {
                continue;
            }
            if (st.getClassName().equals(Thread.class.getName()))
            {
                continue;
            }
            if (st.getClassName().equals(this.getClass().getName()))
            {
                continue;
            }
            return mClassName + "[ " + Thread.currentThread().getName() + ": "
                    + st.getFileName() + ":" + st.getLineNumber() + " "
                    + st.getMethodName() + " ]";
        }
        // Null when every frame was skipped; print then logs the message without a prefix.
        return null;
    }
}
