package com.belrilix.raltafen.kline.chart;

import java.lang.ref.SoftReference;

/**
 * 软引用容器
 *
 * @param <T> 数据类型
 */
public abstract class SoftHolder<T> {

    /**
     * Held softly, so get() returns null once the collector clears it under memory pressure.
     */
    protected SoftReference<T> ref;

    public SoftHolder(T obj) {
        // 引用到内部
        ref = new SoftReference<T>(obj);
    }

    /**
     * 获取数据
     *
     * @return 真实数据
     */
    public T get() {
        return this.ref.get();
    }

    /**
     * 刷新数据
     */
    public abstract void refresh();
}
