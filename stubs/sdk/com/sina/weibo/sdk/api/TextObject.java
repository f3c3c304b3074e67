/*
 * Stand-in for com.sina.weibo.sdk.api.TextObject (old Weibo SDK): the text of a post (field g).
 */
package com.sina.weibo.sdk.api;

public class TextObject {
    public String g;
}
