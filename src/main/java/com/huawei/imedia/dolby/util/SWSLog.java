package com.huawei.imedia.dolby.util;

import android.util.Log;

import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.regex.PatternSyntaxException;

/**
 * log类，用于打印log日志
 *
 */
public class SWSLog {
    /**
     * error log,log打印格式error
     *
     * @param tag LOG_TAG
     * @param msg 打印的信息
     */
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Error log，log打印格式为error
     *
     * @param tag    LOG_TAG
     * @param format 打印信息格式
     * @param msg    打印的日志信息
     * @param <T>    动态数据类型
     */
    public static <T> void e(String tag, String format, T... msg) {
        // A null format is dropped and nothing is logged.
        if (format != null) {
            Log.e(tag, getMessageString(format, msg));
        }
    }

    /**
     * Info log，log打印内容为info
     *
     * @param tag LOG_TAG
     * @param msg 打印的日志信息
     */
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * info log,log打印格式为info
     *
     * @param tag    LOG_TAG
     * @param format 打印信息格式
     * @param msg    打印的日志信息
     * @param <T>    动态数据类型
     */
    public static <T> void i(String tag, String format, T... msg) {
        if (format != null) {
            Log.i(tag, getMessageString(format, msg));
        }
    }

    /**
     * debug log,log打印格式为debug
     *
     * @param tag    LOG_TAG
     * @param format 打印信息格式
     * @param msg    打印的日志信息
     * @param <T>    动态数据类型
     */
    public static <T> void d(String tag, String format, T... msg) {
        if (format != null) {
            Log.d(tag, getMessageString(format, msg));
        }
    }

    private static <T> String getMessageString(String format, T[] args) {
        try {
            // "{}" placeholders become "%s", so "a={}, b={}" with (1, 2) logs "a=1, b=2".
            // Locale.ENGLISH keeps the output independent of the device locale.
            String log = format.replaceAll("\\{\\}", "%s");
            return String.format(Locale.ENGLISH, log, args);
        } catch (PatternSyntaxException | IllegalFormatException exception) {
            return "log message error : " + exception.getMessage();
        }
    }
}
