/*
 * Static helpers that reach the application context through context(). One-time flags all go
 * through firstTime, which reads a boolean that defaults to true and stores false, so a key
 * answers true until something sets it true again. The other helpers cover Serializable objects
 * stored under the files directory, hex digests (sortedSha1Hash builds on hexDigest, and
 * CipherUtil.hash uses it too), relative and absolute time text, name masking and paging
 * arithmetic.
 */
package com.raltafen.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.bean.MarketCategoryEntity;
import com.belrilix.raltafen.bean.UserBean;
import com.kf5sdk.init.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 类说明：应用工具类：首次使用标记、对象持久化、时间与名称格式化、请求签名等
 */
public class AppUtil {
    /**
     * 评论列表每页条数（与ShowBillDetailsActivity.LV_PAGER_SIZE一致）
     */
    private static final int COMMENT_PAGE_SIZE = 20;
    /**
     * 回复列表每页条数（与CommentAdapter一致）
     */
    private static final int REPLY_PAGE_SIZE = 10;
    /**
     * 首页行情占位的列数，足够覆盖行情行的各个下标
     */
    private static final int QUOTE_COLUMNS = 40;

    /**
     * Indexed by level minus one, so level 3 maps to the third icon.
     */
    private static final int[] LEVEL_ICONS = {R.mipmap.showbill_level_1, R.mipmap.showbill_level_2,
            R.mipmap.showbill_level_3, R.mipmap.showbill_level_4, R.mipmap.showbill_level_5};

    private static Context context() {
        return RaltaFenApplication.getApplication();
    }

    /**
     * 读取key的标记：未记录过时返回true，并记录下来，之后返回false
     */
    private static boolean firstTime(String key) {
        PrefsHelper prefs = PrefsHelper.getInstance(context());
        // A key that has never been written reads as true; writing false right after means the
        // next call for the same key returns false.
        boolean first = prefs.getBooleanOrDefault(key, true);
        if (first) {
            prefs.putBoolean(key, false);
        }
        return first;
    }

    /**
     * 安装后第一次启动时返回true，之后都是false
     */
    public static boolean isFirstLaunch() {
        return firstTime("first_launch");
    }

    /**
     * 第一次进入自选页时返回true（显示引导图）
     */
    public static boolean isFirstOptionalGuide() {
        return firstTime("first_optional_guide");
    }

    /**
     * 第一次进入交易页时返回true（显示下单引导图）
     */
    public static boolean isFirstBuyGuide() {
        return firstTime("first_buy_guide");
    }

    /**
     * 交易登录后是否要先设置手势密码。"fristgesture"在登录和修改、重置交易密码时被置为true，
     * 这里读取一次后置为false。
     */
    public static boolean isFirstGesture() {
        return firstTime("fristgesture");
    }

    /**
     * 还没有保存过自选品种列表（"frist_market"）时为true
     */
    public static boolean isFirstMarketVisit() {
        // PrefsHelper的"shared"文件
        SharedPreferences prefs = context().getSharedPreferences("shared", Context.MODE_PRIVATE);
        // This tests only whether the key exists, not what value it holds.
        return !prefs.contains("frist_market");
    }

    /**
     * 首次访问时默认加入自选的金属品种代码（与PriceAlertManager的默认自选相同）
     */
    public static List<String> getMetalCodes() {
        // The list is copied into an ArrayList so callers can add or remove codes, which the
        // fixed-size list from Arrays.asList does not allow.
        return new ArrayList<String>(Arrays.asList("AG", "BI", "CU", "IN", "PD"));
    }

    /**
     * 首页行情的占位行：已保存的自选品种（最多6个）各一行，没有时3行；价格显示"--.--"，点击不打开详情
     */
    public static List<MarketCategoryEntity> createMarketCategories() {
        List<String> codes = PrefsHelper.getInstance(context()).getStringList("frist_market");
        // Example: 8 saved codes give 6 rows, 2 give 2 rows, and a null or empty list gives 3 rows
        // with empty codes.
        int count = codes == null || codes.isEmpty() ? 3 : Math.min(codes.size(), 6);
        List<MarketCategoryEntity> categories = new ArrayList<MarketCategoryEntity>();
        for (int i = 0; i < count; i++) {
            // Every column starts as "--.--", so any index below 40 that a row reader uses shows a
            // placeholder. Columns 0, 2 and 5 are then overwritten.
            List<String> row = new ArrayList<String>(Collections.nCopies(QUOTE_COLUMNS, "--.--"));
            row.set(0, "----");
            row.set(2, "");
            // When codes has entries, count never exceeds codes.size(), so get(i) stays in range.
            row.set(5, codes == null || codes.isEmpty() ? "" : codes.get(i));
            categories.add(new MarketCategoryEntity(row));
        }
        return categories;
    }

    /**
     * 详情页图表的页签，顺序即KDetailsActivity.onTabSelected中的位置
     */
    public static List<String> getChartPeriods() {
        // Fixed-size list; callers can read or reorder entries but not add or remove tabs.
        return Arrays.asList("分时", "5日", "日K", "周K", "月K", "1分", "3分", "5分", "15分", "30分",
                "60分", "120分", "180分", "240分");
    }

    /**
     * 客服系统的用户信息（当前登录用户，未登录时为空）
     */
    public static UserInfo createUserInfo() {
        UserInfo info = new UserInfo();
        UserBean user = RaltaFenApplication.getCurrentUser();
        if (user != null) {
            // The member name is used when it isn't empty; otherwise the mobile number stands in.
            info.name = TextUtils.isEmpty(user.getMember()) ? user.getMobile() : user.getMember();
            info.phone = user.getMobile();
            info.email = user.getEmail();
        }
        return info;
    }

    /**
     * 把对象序列化保存到应用文件目录下名为key的文件
     */
    public static void saveObject(Object object, String key) {
        ObjectOutputStream out = null;
        try {
            // Any existing file with this name is truncated. If writeObject throws, for example on
            // a non-Serializable object, the error is only printed, and the file may be left empty
            // or partial.
            out = new ObjectOutputStream(new FileOutputStream(new File(context().getFilesDir(), key)));
            out.writeObject(object);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 读取saveObject保存的对象，没有或读取失败时返回null
     */
    public static Object loadObject(String key) {
        File file = new File(context().getFilesDir(), key);
        // Returning early avoids printing a FileNotFoundException for the ordinary case where
        // nothing has been saved.
        if (!file.exists()) {
            return null;
        }
        FileInputStream fileIn = null;
        ObjectInputStream in = null;
        try {
            fileIn = new FileInputStream(file);
            in = new ObjectInputStream(fileIn);
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closing the ObjectInputStream also closes fileIn. fileIn is closed directly only
            // when the ObjectInputStream constructor threw, for example on a bad stream header.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 请求签名key：路由按"/"拆开后排序、拼接，取SHA-1的小写十六进制
     */
    public static String sortedSha1Hash(String route) {
        // Example: "a/c/b" splits to [a, c, b], sorts to [a, b, c] and hashes "abc", so the same
        // segments in any order give the same key. A leading "/" adds an empty segment that
        // contributes nothing. A null route hashes "".
        String[] parts = route == null ? new String[0] : route.split("/");
        Arrays.sort(parts);
        StringBuilder joined = new StringBuilder();
        for (String part : parts) {
            joined.append(part);
        }
        return hexDigest("SHA-1", joined.toString());
    }

    /**
     * text的UTF-8字节按algorithm取摘要，返回小写十六进制；失败时返回""
     */
    public static String hexDigest(String algorithm, String text) {
        try {
            // An unknown algorithm name, or null text, throws here and ends in the catch, which
            // returns "".
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0–255, so -1 prints as "ff"; %02x pads 10 to
                // "0a".
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String urlDecode(String url) {
        if (url == null) {
            return "";
        }
        try {
            // Malformed input such as a lone "%" makes decode throw, and the original string is
            // then returned unchanged.
            return URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            return url;
        }
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null id is mapped to "" so callers can concatenate it without a check.
        return id == null ? "" : id;
    }

    /**
     * 应用的versionCode文本
     */
    public static String getVersionCodeText(Context context) {
        try {
            // Looking up the app's own package normally succeeds; "0" is only a fallback.
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    /**
     * 秒级时间戳转为相对时间：刚刚、n分钟前、n小时前、n天前（7天内），更早的显示日期
     */
    public static String formatRelativeTime(String seconds) {
        long time;
        try {
            // Seconds are converted to milliseconds. Null, blank or non-numeric input falls into
            // the catch and comes back as given, with null returned as "".
            time = Long.parseLong(seconds.trim()) * 1000L;
        } catch (Exception e) {
            return seconds == null ? "" : seconds;
        }
        // Example: 5400 seconds ago gives 5400/3600 = "1小时前", because integer division truncates.
        // Exactly 7 days falls through to a date. A future timestamp gives a negative diff, which
        // shows "刚刚".
        long diff = (System.currentTimeMillis() - time) / 1000L;
        if (diff < 60) {
            return "刚刚";
        } else if (diff < 3600) {
            return diff / 60 + "分钟前";
        } else if (diff < 86400) {
            return diff / 3600 + "小时前";
        } else if (diff < 7 * 86400) {
            return diff / 86400 + "天前";
        }
        // The date is formatted in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    /**
     * 秒级时间戳转为 yyyy-MM-dd HH:mm
     */
    public static String formatAbsoluteTime(String seconds) {
        try {
            long time = Long.parseLong(seconds.trim()) * 1000L;
            // A new SimpleDateFormat is built on each call, so no formatter instance is shared
            // between threads.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
        } catch (Exception e) {
            return seconds == null ? "" : seconds;
        }
    }

    /**
     * 隐藏部分名称：11位手机号保留前3后4位，其他保留首尾字符
     */
    public static String maskName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        if (name.length() == 11 && TextUtils.isDigitsOnly(name)) {
            // Example: "13812345678" becomes "138****5678".
            return name.substring(0, 3) + "****" + name.substring(7);
        }
        if (name.length() <= 2) {
            // Example: "ab" becomes "a*" and a single "x" becomes "x*". Longer names such as
            // "abcdef" become "a***f", whatever their length.
            return name.charAt(0) + "*";
        }
        return name.charAt(0) + "***" + name.charAt(name.length() - 1);
    }

    /**
     * 晒单用户等级对应的图标（等级1-5），其他等级返回0（不显示）
     */
    public static int getShareLevelIcon(String level) {
        try {
            // Null or non-numeric input throws here, so the method falls through to return 0.
            int value = Integer.parseInt(level.trim());
            if (value >= 1 && value <= LEVEL_ICONS.length) {
                return LEVEL_ICONS[value - 1];
            }
        } catch (Exception e) {
            // 非数字等级不显示图标
        }
        return 0;
    }

    /**
     * 已加载条数对应的下一页页码（回复每页10条）：0-9条为第1页，10-19条为第2页……
     */
    public static int getLevelByScore(int score) {
        // Example: 25 loaded replies give 25 / 10 + 1 = 3.
        return score / REPLY_PAGE_SIZE + 1;
    }

    /**
     * 评论已加载满pageIndex页时返回下一页页码，否则返回pageIndex（已是最后一页）
     */
    public static int getPageCount(List<?> list, int pageIndex, int pageSize) {
        // Example: with pageIndex 2 and pageSize 20, a list of 40 or more returns 3, while 39
        // returns 2. A null list or a pageSize of 0 or less returns pageIndex.
        if (list != null && pageSize > 0 && list.size() >= pageIndex * pageSize) {
            return pageIndex + 1;
        }
        return pageIndex;
    }

    /**
     * 最后一页（不满一页时）的条数，评论每页20条
     */
    public static int cycleIndex(int size) {
        // Example: 45 comments give 5. An exact multiple such as 40 gives 0, not 20.
        return size % COMMENT_PAGE_SIZE;
    }
}
