/*
 * Stand-in for com.sina.weibo.sdk.a.c (old Weibo SDK, obfuscated name): the authorisation
 * listener: a(Bundle) done, a() cancelled, a(WeiboException) failed.
 */
package com.sina.weibo.sdk.a;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface c {
    void a(Bundle values);

    void a();

    void a(WeiboException e);
}
