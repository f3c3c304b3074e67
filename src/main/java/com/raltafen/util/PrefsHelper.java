/*
 * Wraps a single SharedPreferences file named "shared" in a lazily created singleton. Typed
 * getters and setters ignore null or empty keys. Lists are stored as a count under the key plus
 * one entry per item under key+index, using 0-based indexes for string lists. Market items use
 * 1-based slots, with suffixes such as key+i+"category". The put methods for single values each
 * open a fresh editor. The list methods write through whichever editor mEditor holds at that
 * point, and every write ends with a synchronous commit.
 */
package com.raltafen.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明：SharedPreferences帮助类
 */

public class PrefsHelper {
    /**
     * SharedPreferences.Editor类
     */
    private SharedPreferences.Editor mEditor;
    /**
     * SharedPreferences操作帮助类实例
     */
    private static PrefsHelper instance;
    /**
     * SharedPreferences类
     */
    private SharedPreferences mPrefs;

    /**
     * Not synchronized. The context from the first non-null call fixes the instance, later
     * contexts are ignored, and a null context before that returns null.
     */
    public static PrefsHelper getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new PrefsHelper(context);
        }
        return instance;
    }

    private PrefsHelper(Context context) {
        mPrefs = context.getSharedPreferences("shared",
                Context.MODE_PRIVATE);
        mEditor = mPrefs.edit();
    }

    /*
    * 取值
    * 对外封装getLong方法，内部调用mPrefs的getLong方法
    * 取值规则：key为null或""时返回0，否则返回存储值（默认0）
    * */
    public long getLong(String key) {
        if (key != null && !key.equals("")) {
            return mPrefs.getLong(key, 0);
        }
        return 0;
    }

    /**
     * 取值
     * <p>对外封装getString方法，内部调用mPrefs的getString方法</p>
     * 取值规则：key为null或""时返回null，否则返回存储值（默认null）
     *
     * @param key
     * @return
     */
    public String getString(String key) {
        if (key != null && !key.equals("")) {
            return mPrefs.getString(key, null);
        }
        return null;
    }

    /**
     * 取值
     * <p>对外封装getInt方法，内部调用mPrefs的getInt方法</p>
     * 取值规则：key为null或""时返回0，否则返回存储值（默认0）
     *
     * @param key
     * @return
     */
    public int getInt(String key) {
        if (key != null && !key.equals("")) {
            return mPrefs.getInt(key, 0);
        }
        return 0;
    }

    /**
     * 取值
     * <p>对外封装getBoolean方法，内部调用mPrefs的getBoolean方法</p>
     * 取值规则：key为null或""时返回true，否则返回存储值（默认false）
     *
     * @param key
     * @return
     */
    public boolean getBoolean(String key) {
        if (key != null && !key.equals("")) {
            return mPrefs.getBoolean(key, false);
        }
        return true;
    }

    /**
     * 取值
     * <p>对外封装getBoolean方法，内部调用mPrefs的getBoolean方法</p>
     * 取值规则：key为null或""时返回true，否则返回存储值（默认为给定值）
     *
     * @param key
     * @return
     */
    public boolean getBooleanOrDefault(String key, boolean defaultValue) {
        if (key != null && !key.equals("")) {
            return mPrefs.getBoolean(key, defaultValue);
        }
        return true;
    }

    /**
     * 取值
     * <p>读取字符串列表，内部调用mPrefs的getString方法</p>
     * 取值规则：key为null或""时返回null
     *
     * @param key
     * @return
     */
    public ArrayList<String> getStringList(String key) {
        // Reads the count stored under key and then entries key0 to key(count-1). A key never
        // written gives an empty list, and a missing entry becomes a null element.
        if (key != null && !key.equals("")) {
            int size = mPrefs.getInt(key, 0);
            ArrayList<String> list = new ArrayList<String>();
            for (int i = 0; i < size; i++) {
                list.add(mPrefs.getString(key + i, null));
            }
            return list;
        }
        return null;
    }

    /**
     * 存值
     * <p>保存字符串列表，内部调用mEditor的putString方法</p>
     * <p>
     * 存值规则：list不为null，且key不为null或""时实现
     * </p>
     *
     * @param key
     * @param value
     */
    public void putStringList(String key, List<String> value) {
        if (value != null) {
            if (key != null && !key.equals("")) {
                // The count is written first. Items left over from a longer earlier list stay
                // stored but are not read back, because getStringList stops at the count.
                mEditor.putInt(key, value.size());
                for (int i = 0; i < value.size(); i++) {
                    mEditor.remove(key + i);
                    mEditor.putString(key + i, value.get(i));
                }
                // commit writes to disk before returning, so the list can be read back at once.
                mEditor.commit();
            }
        }
    }

    /**
     * 取值
     * <p>读取行情列表，内部调用mPrefs的getString方法</p>
     * 取值规则：key为null或""时返回null
     *
     * @param key
     * @return
     */
    public ArrayList<List<String>> getMarketList(String key) {
        // Returns null for a null or empty key, and also when a stored value has the wrong type;
        // SharedPreferences then throws ClassCastException, which is caught below.
        if (key != null) {
            try {
                if (!key.equals("")) {
                    // The count defaults to 1, so a key never saved yields one row of defaults:
                    // "", "10000", "-10000", "", "".
                    int size = mPrefs.getInt(key, 1);
                    ArrayList<List<String>> list = new ArrayList<List<String>>();
                    for (int i = 1; i <= size; i++) {
                        ArrayList<String> item = new ArrayList<>();
                        // Each row has five fields in fixed order: category, ascents, descents,
                        // isSend and id, read from slots key1, key2, and so on.
                        item.add(0, mPrefs.getString(key + i + "category", ""));
                        item.add(1, mPrefs.getString(key + i + "ascents", "10000"));
                        item.add(2, mPrefs.getString(key + i + "descents", "-10000"));
                        item.add(3, mPrefs.getString(key + i + "isSend", ""));
                        item.add(4, mPrefs.getString(key + i + "id", ""));
                        list.add(item);
                    }
                    return list;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * <p>存值</p>
     * <p>
     * <p>保存行情列表中的一项</p>
     * <p>存值规则：list不为null，且key不为null或""时实现</p>
     *
     * @param key   列表的存储键
     * @param value 依次为category、ascents、descents、isSend
     */
    public void saveMarketItem(String key, List<String> value) {
        // Updates the slot whose stored category equals value.get(0), or appends a new slot if
        // none matches. value needs at least four elements; with fewer, get throws inside the try
        // and nothing is committed.
        if (value != null) {
            if (key != null) {
                try {
                    if (!key.equals("")) {
                        String name = value.get(0);
                        boolean found = false;
                        int size = mPrefs.getInt(key, 0);
                        int position = 0;
                        if (size != 0) {
                            // Scans every slot, so when several slots share the category the last
                            // one wins.
                            for (int i = 1; i <= size; i++) {
                                if (mPrefs.getString(key + i + "category", "").equals(name)) {
                                    found = true;
                                    position = i;
                                }
                            }
                        } else {
                            size = 0;
                        }
                        if (found) {
                            mEditor.remove(key + position + "category");
                            mEditor.remove(key + position + "ascents");
                            mEditor.remove(key + position + "descents");
                            mEditor.remove(key + position + "isSend");
                            mEditor.remove(key + position + "id");
                            // Reusing the matched slot number keeps the row in place. For example,
                            // with slots A, B and C stored, saving B writes slot 2 and the count
                            // stays max(2, 3) = 3.
                            size = position;
                        } else {
                            // No match appends after the last slot. For example, saving D to three
                            // stored slots writes slot 4, and the count becomes 4.
                            size = size + 1;
                        }
                        mEditor.putInt(key, Math.max(size, mPrefs.getInt(key, 0)));
                        mEditor.putString(key + size + "category", value.get(0));
                        mEditor.putString(key + size + "ascents", value.get(1));
                        mEditor.putString(key + size + "descents", value.get(2));
                        mEditor.putString(key + size + "isSend", value.get(3));
                        // The id field stores the slot number as text, not a value taken from the
                        // list.
                        mEditor.putString(key + size + "id", size + "");
                        mEditor.commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 存值
     * <p>对外封装putString方法，内部调用mEditor的putString方法</p>
     * 存值规则：key不为null或""时实现
     *
     * @param key
     * @param value
     */
    public void putString(String key, String value) {
        if (key != null && !key.equals("")) {
            // Replacing the shared editor means each single-value write commits only its own
            // change.
            mEditor = mPrefs.edit();
            mEditor.putString(key, value);
            mEditor.commit();
        }
    }

    /**
     * 存值
     * <p>对外封装putInt方法，内部调用mEditor的putInt方法</p>
     * 存值规则：key不为null或""时实现
     *
     * @param key
     * @param value
     */
    public void putInt(String key, int value) {
        if (key != null && !key.equals("")) {
            mEditor = mPrefs.edit();
            mEditor.putInt(key, value);
            mEditor.commit();
        }
    }

    /**
     * 存值
     * <p>对外封装putBoolean方法，内部调用mEditor的putBoolean方法</p>
     * 存值规则：key不为null或""时实现
     *
     * @param key
     * @param value
     */
    public void putBoolean(String key, boolean value) {
        if (key != null && !key.equals("")) {
            mEditor = mPrefs.edit();
            mEditor.putBoolean(key, value);
            mEditor.commit();
        }
    }

    /**
     * 存值
     * <p>对外封装putLong方法，内部调用mEditor的putLong方法</p>
     * 存值规则：key不为null或""时实现
     *
     * @param key
     * @param value
     */
    public void putLong(String key, long value) {
        if (key != null && !key.equals("")) {
            mEditor = mPrefs.edit();
            mEditor.putLong(key, value);
            mEditor.commit();
        }
    }

}
