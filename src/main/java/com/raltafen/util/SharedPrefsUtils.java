package com.raltafen.util;

import com.belrilix.raltafen.RaltaFenApplication;

/**
 * 类说明：按键存取缓存文本（如银行列表），存在PrefsHelper的文件中
 */
public class SharedPrefsUtils {
    /**
     * 银行列表（json数组文本）的存储键
     */
    public static final String BANK_NAME = "bank_name";

    /**
     * 取值，未存过时返回null
     */
    public static String getValue(String key) {
        return PrefsHelper.getInstance(RaltaFenApplication.getApplication()).getString(key);
    }

    public static void putValue(String key, String value) {
        PrefsHelper.getInstance(RaltaFenApplication.getApplication()).putString(key, value);
    }
}
