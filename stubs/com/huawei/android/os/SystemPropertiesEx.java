package com.huawei.android.os;

/**
 * Stand-in for the vendor's system properties: the JVM's system properties.
 */
public class SystemPropertiesEx {
    public static String get(String key, String def) {
        return System.getProperty(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        String value = System.getProperty(key);
        return value == null ? def : Boolean.parseBoolean(value);
    }
}
