/*
 * Maps ware codes to display names and plain names, turns a direction code into a buy or sell
 * label, and keeps the selected ware code both in the static currentWareId and in default
 * SharedPreferences under "ware". loadWare reads the stored code into currentWareId, and saveWare
 * compares against that field before writing, so loadWare should run first for the comparison to
 * reflect what is stored.
 */
package com.belrilix.raltafen.trade.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Arrays;

public class WareNames {
    /**
     * In-memory copy of the selected ware code shared by all callers; it starts as "AG" until
     * loadWare or saveWare replaces it.
     */
    public static String currentWareId = "AG";

    /**
     * Must stay sorted in String order because getWareDisplayName binary-searches it, and each
     * index must match wareDisplayNames; for example "PR6O11" sorts before "PRNDO" since '6' is
     * lower than 'N'.
     */
    public static String[] wareCodes = {"AG", "BI", "CEO2", "CU", "DY2O3", "ER2O3", "EU2O3", "GD2O3", "HO2O3",
            "IN", "LA2O3", "LU2O3", "ND203", "PD", "PR6O11", "PRNDO", "PT", "RH",
            "SB", "SM2O3", "SN", "TB4O7", "TE", "TM2O3", "W", "Y2O3", "YB2O3"};

    public static String[] wareDisplayNames = {"[南]白银10gAG", "[南]铋BI", "[南]氧化铈CEO2", "[南]铜CU", "[南]氧化镝DY2O3",
            "[南]氧化铒ER2O3", "[南]氧化铕EU2O3", "[南]氧化钆GD2O3", "[南]氧化钬HO2O3",
            "[南]铟IN", "[南]氧化镧LA2O3", "[南]氧化镥LU2O3", "[南]氧化钕ND203", "[南]钯PD",
            "[南]氧化镨PR6O11", "[南]氧化镨钕PRNDO", "[南]铂PT", "[南]铑RH", "[南]锑SB",
            "[南]氧化钐SM2O3", "[南]锡SN", "[南]氧化铽TB4O7", "[南]碲TE", "[南]氧化铥TM2O3",
            "[南]钨条W", "[南]氧化钇Y2O3", "[南]氧化镱YB2O3"};

    public static String getWareDisplayName(String wareCode) {
        // A negative index means the code is absent, including a code that differs only in letter
        // case; the fallback text is the same as the entry at index 0.
        int index = Arrays.binarySearch(wareCodes, wareCode);
        if (index < 0) {
            return "[南]白银10gAG";
        }

        return wareDisplayNames[index];
    }

    public static String getWareName(String wareCode) {
        String wareName = "";
        // Switching on a null String throws NullPointerException; an unknown code matches no case
        // and returns the empty string.
        switch (wareCode) {
            case "AG":
                wareName = "白银";
                break;
            case "BI":
                wareName = "铋";
                break;
            case "CEO2":
                wareName = "氧化铈";
                break;
            case "CU":
                wareName = "铜";
                break;
            case "DY2O3":
                wareName = "氧化镝";
                break;
            case "ER2O3":
                wareName = "氧化铒";
                break;
            case "EU2O3":
                wareName = "氧化铕";
                break;
            case "GD2O3":
                wareName = "氧化钆";
                break;
            case "HO2O3":
                wareName = "氧化钬";
                break;
            case "IN":
                wareName = "铟";
                break;
            case "LA2O3":
                wareName = "氧化镧";
                break;
            case "LU2O3":
                wareName = "氧化镥";
                break;
            case "ND203":
                wareName = "氧化钕";
                break;
            case "PD":
                wareName = "钯";
                break;
            case "PR6O11":
                wareName = "氧化镨";
                break;
            case "PRNDO":
                wareName = "氧化镨钕";
                break;
            case "PT":
                wareName = "铂";
                break;
            case "RH":
                wareName = "铑";
                break;
            case "SB":
                wareName = "锑";
                break;
            case "SM2O3":
                wareName = "氧化钐";
                break;
            case "SN":
                wareName = "锡";
                break;
            case "TB4O7":
                wareName = "氧化铽";
                break;
            case "TE":
                wareName = "碲";
                break;
            case "TM2O3":
                wareName = "氧化铥";
                break;
            case "W":
                wareName = "钨条";
                break;
            case "Y2O3":
                wareName = "氧化钇";
                break;
            case "YB2O3":
                wareName = "氧化镱";
                break;
        }
        return wareName;
    }


    public static String getTradeDirection(String direction) {
        // Only "B" gives the buy label; null and every other value give the sell label.
        if ("B".equals(direction)) {
            return "买";
        } else {
            return "卖";
        }
    }

    /**
     * 保存默认品种信息
     *
     * @param wareId 品种code
     */
    public static void saveWare(Context context, String wareId) {
        // Skips the write when the code equals the in-memory value; a null wareId throws
        // NullPointerException here.
        if (wareId.equals(currentWareId)) return;

        currentWareId = wareId;
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
        e.putString("ware", wareId);
        // commit writes synchronously, so the value is stored before this method returns.
        e.commit();
    }

    public static String loadWare(Context context) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to "AG" when nothing is stored. It also refreshes currentWareId so that later
        // saveWare comparisons see the stored value.
        String ware = p.getString("ware", "AG");
        currentWareId = ware;
        return ware;
    }
}
