/*
 * Holds fixed bank data in parallel arrays, where one index picks the same bank in every array,
 * and looks up a bank's icon or limit text by its exact display name. Both lookups scan bankNames
 * in order and return the value at the matching index from the sibling array.
 */
package com.belrilix.raltafen.trade.data;

import com.belrilix.raltafen.R;

public class BankTable {

    /**
     * Limit text per bank, at the same indexes as bankNames; adding or reordering a bank means
     * editing all four arrays at the same position.
     */
    public static String[] transactionLimits = {
            "单笔5万,单日5万", "单笔5万,单日20万", "单笔2万,单日5万", "单笔5万,单日20万",
            "单笔5千,单日5千", "单笔5万,单日5万", "单笔5万,单日20万", "单笔00,单日00",
            "单笔5万,单日5万", "单笔5万,单日5万", "单笔5万,单日20万", "单笔5万,单日20万",
            "单笔5万,单日20万", "单笔5千,单日5万"};

    public static String[] bankNames = {
            "工商银行", "建设银行", "农业银行", "中国银行", "邮储银行",
            "中信银行", "光大银行", "华夏银行", "兴业银行", "浦发银行",
            "平安银行", "广发银行", "民生银行", "北京银行"};

    /**
     * Bank code strings at the same indexes as bankNames; no method in this class reads them.
     */
    public static String[] bankCodes = {
            "102100099996", "105100000017", "103100000026", "104100000004", "403100000004",
            "302100011000", "303100000006", "304100040000", "309391000011", "310290000013",
            "307584007998", "306581000003", "305100000013", "313100000013"};

    public static int[] bankIcons = {R.mipmap.bank_icon_gs,
                                     R.mipmap.bank_icon_js,
                                     R.mipmap.bank_icon_ny,
                                     R.mipmap.bank_icon_zg,
                                     R.mipmap.bank_icon_gs,
                                     R.mipmap.bank_icon_zx,
                                     R.mipmap.bank_icon_gd,
                                     R.mipmap.bank_icon_hx,
                                     R.mipmap.bank_icon_xy,
                                     R.mipmap.bank_icon_pf,
                                     R.mipmap.bank_icon_pa,
                                     R.mipmap.bank_icon_gf,
                                     R.mipmap.bank_icon_ms,
                                     R.mipmap.bank_icon_bj};


    /**
     * Returns -1 when no name matches; a null bankName throws NullPointerException because equals
     * is called on it.
     */
    public static int getBankIcon(String bankName) {
        for (int i = 0; i < bankNames.length; i++) {
            if (bankName.equals(bankNames[i])) {
                return bankIcons[i];
            }
        }
        return -1;
    }


    /**
     * Same scan as getBankIcon, but a miss returns null, so callers must check before using the
     * text.
     */
    public static String getBankLimit(String bankName) {
        for (int i = 0; i < bankNames.length; i++) {
            if (bankName.equals(bankNames[i])) {
                return transactionLimits[i];
            }
        }
        return null;
    }
}
