/*
 * Formats int arrays into display strings through one Formatter that writes into a reused
 * StringBuilder, so each instance holds shared mutable state. The constructor builds both for the
 * default locale at the time of construction. Every conversion clears the builder, formats one
 * value and copies the result out as a String. The plain, dB-label and K-suffixed variants differ
 * only in the format string and in their post-processing. close releases the pair, after which the
 * instance cannot format again.
 */
package com.huawei.imedia.dolby.util;

import com.huawei.imedia.dolby.DolbyApplication;

import java.util.Formatter;
import java.util.Locale;

/**
 * 将int类型的值转换为string
 *
 */
public class ConvertStrings {
    private Formatter mFormatter;

    private StringBuilder mFormatBuilder;

    /**
     * 构造函数，创建initFormatter对象
     */
    public ConvertStrings() {
        if (mFormatter == null || !mFormatter.locale().equals(Locale.getDefault())) {
            initFormatBuilder();
            mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        } else {
            mFormatBuilder.setLength(0);
        }
    }

    /**
     * The capacity is the length of "100", three characters, which fits values up to three digits
     * before the builder has to grow.
     */
    private void initFormatBuilder() {
        int maxIndex = String.valueOf(100).length();
        if (mFormatBuilder == null) {
            mFormatBuilder = new StringBuilder(maxIndex);
        } else {
            mFormatBuilder.ensureCapacity(maxIndex);
            mFormatBuilder.setLength(0);
        }
    }

    /**
     * 将int[]类型的值转换为string
     *
     * @param values int[]值
     * @return 返回数据为字符串数组
     */
    public String[] convertValuesToInt(int[] values) {
        if (values == null) {
            return new String[0];
        }
        String[] strings = new String[values.length];
        for (int i = 0; i < values.length; ++i) {
            String format = DolbyApplication.isRtl() ? RTL_INT_FORMAT : INT_FORMAT;
            strings[i] = convertValueToMessage(values[i], format);
        }
        return strings;
    }

    /**
     * 将int[]类型的值转换为string
     *
     * @param values int[]值
     * @return 返回数据为字符串数组
     */
    public String[] convertValuesToIntDb(int[] values) {
        if (values == null) {
            return new String[0];
        }
        String[] strings = new String[values.length];
        for (int i = 0; i < values.length; ++i) {
            strings[i] = convertValueToMessage(values[i], INT_FORMAT);
        }
        // For three or more values, the first and third labels are replaced by signs in place:
        // {12, 0, -12} becomes {"+", "0", "-"}. Shorter arrays keep their numbers.
        if (strings.length > 2) {
            getStringArray(strings);
        }
        return strings;
    }

    private String[] getStringArray(String[] strings) {
        if (strings.length > 2) {
            strings[0] = "+";
            strings[2] = "-";
        } else {
            SWSLog.e("ConvertStrings", "stringArray ArrayIndexOutOfBound");
        }
        return strings;
    }

    /**
     * 两位精度转换为String输出
     *
     * @param values 数据
     * @return 返回数据为字符串数组
     */
    public String[] convertValuesToIntK(int[] values) {
        if (values == null) {
            return new String[0];
        }
        String[] strings = new String[values.length];
        for (int i = 0; i < values.length; ++i) {
            // In right-to-left layouts the K is written first, inside a left-to-right embedding
            // (U+202A ... U+202C). So 125 gives K125, held in that order, instead of 125K.
            String format = DolbyApplication.isRtl() ? RTL_INT_K_FORMAT : INT_K_FORMAT;
            // 阿拉伯语时，String更改顺序
            strings[i] = convertValueToMessage(values[i], format);
        }

        return strings;
    }

    private String convertValueToMessage(Number value, String format) {
        // The builder must be cleared first because the Formatter appends to it; without this,
        // each result would also contain every earlier value.
        mFormatBuilder.setLength(0);
        return mFormatter.format(format, value).toString();
    }

    /**
     * 用于切换语言时close Formatter流
     */
    public void close() {
        if (mFormatter != null) {
            mFormatter.close();
        }
        mFormatter = null;
        mFormatBuilder = null;
    }

    /**
     * 将int转换为string
     */
    private static final String INT_FORMAT = "%d";
    /**
     * 阿拉伯语，将int转换为string
     */
    private static final String RTL_INT_FORMAT = "%d";

    /**
     * 将int转换为string并append"K"结尾
     */
    private static final String INT_K_FORMAT = "%dK";
    /**
     * 阿拉伯语，将int转换为string并append"K"结尾
     */
    private static final String RTL_INT_K_FORMAT = "\u202aK%d\u202c";
}
