/*
 * Stand-in for com.sina.weibo.sdk.api.b (old Weibo SDK, obfuscated name): one post made of text
 * (a), image (b) and linked page (c_3).
 */
package com.sina.weibo.sdk.api;

public class b {
    public TextObject a;
    public ImageObject b;
    public WebpageObject c_3;
}
