/*
 * Base RecyclerView adapter over a list of T, with one item layout and an optional header row at
 * position 0. The header's layout resource id is kept in headerCount. When it is non-zero,
 * position 0 gets view type 0 and the header layout, the count grows by one, and every other
 * position uses the item layout. Binding skips the header and passes all other positions to
 * onBindItem unchanged, so with a header a subclass reads data at position minus one.
 */
package com.belrilix.raltafen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {
    protected List<T> data;
    protected Context context;
    protected int layoutId;
    protected int headerCount = 0;

    public abstract void onBindItem(CommonViewHolder holder, int position);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((CommonViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * 这里的data 是要显示的数据源，context上下文，layoutId 是该列表的layout文件
     * @param context
     * @param layoutRes
     * @param dataSource
     */
    public BaseRecyclerAdapter(Context context, int layoutRes, List<T> dataSource) {
        this.context = context;
        this.layoutId = layoutRes;
        this.data = dataSource;
    }

    /**
     * 设置需要显示 header 界面
     * @param layoutId
     */
    public void setHeaderCount(int layoutId) {
        // Despite the name, this stores a layout id, not a count; zero means no header. Notifying
        // an insert at 0 assumes the header was not already showing.
        this.headerCount = layoutId;
        notifyItemInserted(0);
    }
    /**
     * 用来返回不同Item的类型，如果不添加该方法则默认只有一种Item类型
     * viewType = 0 则是header 的类型
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        // Example: with a header set, position 0 gives type 0 and position 1 gives type 1; without
        // one, every position gives 1.
        if (headerCount != 0 && position == 0) {
            return 0;
        }
        return 1;
    }

    /**
     * 如果有需要要显示的 header界面，配置页面
     * @param parent
     * @param viewType
     * @return
     */
    public CommonViewHolder createHolder(ViewGroup parent, int viewType) {
        if (headerCount != 0 && viewType == 0) {
            // The header is inflated from the layout id stored in headerCount.
            return CommonViewHolder.create(headerCount, parent, context);
        }
        return CommonViewHolder.create(layoutId, parent, context);
    }

    /**
     * 配置ViewHolder，设置状态
     * @param holder
     * @param position
     */
    public void bindHolder(CommonViewHolder holder, int position) {
        // Header rows are left exactly as inflated and are never passed to onBindItem.
        if (getItemViewType(position) != 0) {
            onBindItem(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        if (headerCount == 0) {
            // data must be non-null here, since size() is called on it directly.
            return data.size();
        }
        // header 存在显示个数递增一位
        return data.size() + 1;
    }
}
