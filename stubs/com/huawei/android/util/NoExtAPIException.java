package com.huawei.android.util;

/**
 * Stand-in for the vendor's exception for a missing system API.
 */
public class NoExtAPIException extends RuntimeException {
}
