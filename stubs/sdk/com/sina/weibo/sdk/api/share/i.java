/*
 * Stand-in for com.sina.weibo.sdk.api.share.i (old Weibo SDK, obfuscated name): a share request,
 * a its transaction id, c the post.
 */
package com.sina.weibo.sdk.api.share;

public class i {
    public String a;
    public com.sina.weibo.sdk.api.b c;
}
