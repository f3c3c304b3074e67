/*
 * Builds request URL strings for price-history endpoints by joining fixed query parameters with
 * the caller's goods id and, for some endpoints, a scope or a path. Each method is static, keeps
 * no state and sends no request; callers fetch the returned string themselves. The goods id is
 * inserted exactly as given, without URL encoding, so it must already be valid inside a query. The
 * period builders differ only in endpoint name and the fixed num value.
 */
package com.belrilix.raltafen.kline.api;

import com.belrilix.raltafen.RaltaFenApplication;

public class KLineUrls {

    /**
     * scope is appended as the last query value, after the fixed request size num=150.
     */
    public static String getPreHourListUrl(String goodsId, int scope) {
        return "http://fa.163.com/interfaces/ngxcache/priceinfo/kline/getPreHourList.do?" +
                "apiLevel=13&" +
                "channel=appstore&" +
                "deviceId=85639A7C-4ADE-445B-812B-806AD0DF86EA&" +
                "deviceType=iphone&" +
                "productVersion=2.20&" +
                "systemName=iPhone%20OS&" +
                "systemVersion=9.3.5&" +
                "uniqueId=85639A7C-4ADE-445B-812B-806AD0DF86EA&" +
                "date=&" +
                "goodsId=" + goodsId + "&" +
                "num=150&" +
                "partnerId=njs&" +
                "scope=" + scope;
    }

    /**
     * The daily list asks for num=800 entries, while the hourly, weekly and monthly lists ask for
     * 150.
     */
    public static String getPreDailyListUrl(String goodsId) {
        return "http://fa.163.com/interfaces/ngxcache/priceinfo/kline/getPreDailyList.do?" +
                "apiLevel=13&" +
                "channel=appstore&" +
                "deviceId=85639A7C-4ADE-445B-812B-806AD0DF86EA&" +
                "deviceType=iphone&" +
                "productVersion=2.20&" +
                "systemName=iPhone%20OS&" +
                "systemVersion=9.3.5&" +
                "uniqueId=85639A7C-4ADE-445B-812B-806AD0DF86EA&" +
                "date=&" +
                "goodsId=" + goodsId + "&" +
                "num=800&" +
                "partnerId=njs";
    }

    public static String getPreWeekListUrl(String goodsId) {
        return "http://fa.163.com/interfaces/ngxcache/priceinfo/kline/getPreWeekList.do?" +
                "apiLevel=13&" +
                "channel=appstore&" +
                "deviceId=85639A7C-4ADE-445B-812B-806AD0DF86EA&" +
                "deviceType=iphone&" +
                "productVersion=2.20&" +
                "systemName=iPhone%20OS&" +
                "systemVersion=9.3.5&" +
                "uniqueId=85639A7C-4ADE-445B-812B-806AD0DF86EA&" +
                "date=&" +
                "goodsId=" + goodsId + "&" +
                "num=150&" +
                "partnerId=njs";
    }

    public static String getPreMonthListUrl(String goodsId) {
        return "http://fa.163.com/interfaces/ngxcache/priceinfo/kline/getPreMonthList.do?" +
                "apiLevel=13&" +
                "channel=appstore&" +
                "deviceId=85639A7C-4ADE-445B-812B-806AD0DF86EA&" +
                "deviceType=iphone&" +
                "productVersion=2.20&" +
                "systemName=iPhone%20OS&" +
                "systemVersion=9.3.5&" +
                "uniqueId=85639A7C-4ADE-445B-812B-806AD0DF86EA&" +
                "date=&" +
                "goodsId=" + goodsId + "&" +
                "num=150&" +
                "partnerId=njs";
    }

    /**
     * Unlike the other period builders, this one sends only the goods id, num=150 and the partner
     * id, with no device fields.
     */
    public static String getMinDefaultListUrl(String goodsId){
        return "http://fa.163.com/interfaces/ngxcache/priceinfo/kline/getMinDefaultList.do?" +
                "&goodsId=" + goodsId + "&" +
                "num=150&" +
                "partnerId=njs";
    }

    /**
     *获取分时K线
     */
    public static String getMinutesUrl(String path,String goodsId) {
        // path goes straight before "systemVersion=", so it must carry the endpoint name and its
        // own '?' or '&' separator; the system fields are read from the application object on
        // every call.
        return "http://fa.163.com/interfaces/ngxcache/priceinfo/min/" + path +
                "systemVersion=" + RaltaFenApplication.getApplication().mDeviceType +
                "&jysId=njs" +
                "&systemName=" + RaltaFenApplication.getApplication().mDeviceName +
                "&deviceType=android" +
                "&goodsId=" + goodsId +
                "&productVersion=2.21.0"+
                "&apiLevel=13"+
                "&partnerId=njs";
    }

    public static String getMoneyFlowUrl(String goodsId) {
        // goodsId is lower-cased and placed as a path segment; a null goodsId throws
        // NullPointerException here.
        return "http://api.quotes.example/k/K/getMF/goodsid/" + goodsId.toLowerCase() + "/type/m/time/090000";
    }
}
