/*
 * Lists the kinds of network connection that are passed to listeners when the connection type
 * changes.
 */
package com.belrilix.raltafen.net;

/**
 * 网络类型
 */
public enum NetType {
    NETWORK_UNKNOWN, NETWORK_WIFI, NETWORK_3_G, NETWORK_4_G, NETWORK_2_G,
}
