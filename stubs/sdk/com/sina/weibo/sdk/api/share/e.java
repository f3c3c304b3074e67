/*
 * Stand-in for com.sina.weibo.sdk.api.share.e (old Weibo SDK, obfuscated name): the handler side
 * of a share; e.a hears the response.
 */
package com.sina.weibo.sdk.api.share;

public interface e {
    interface a {
        void onResponse(c response);
    }
}
