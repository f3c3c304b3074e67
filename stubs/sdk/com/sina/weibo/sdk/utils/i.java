/*
 * Stand-in for com.sina.weibo.sdk.utils.i (old Weibo SDK, obfuscated name): a() makes a unique id
 * for a shared object.
 */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class i {
    public static String a() {
        return UUID.randomUUID().toString();
    }
}
