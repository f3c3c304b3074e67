/*
 * Stand-in for com.sina.weibo.sdk.api.share.c (old Weibo SDK, obfuscated name): the response to a
 * share, b the result code (0 done, 1 cancelled, 2 failed), c the error message.
 */
package com.sina.weibo.sdk.api.share;

public class c {
    public int b;
    public String c;
}
