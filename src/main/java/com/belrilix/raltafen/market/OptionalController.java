/*
 * Runs the user's watch list of market categories in a slide-and-drag list. It loads the list from
 * category data and patches rows in place as quotes arrive. The user can open details, swipe to
 * delete, drag to reorder and sort by two header columns. Every change to order or membership is
 * written as a list of element-5 codes under "frist_market", and each sort column's state is
 * stored as an integer. The items list is shared with the adapter and the drag listener, so it is
 * changed in place rather than replaced.
 */
package com.belrilix.raltafen.market;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.ui.activity.RaltafenActivity;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.adapter.MarketCategoryAdapter;
import com.belrilix.raltafen.bean.MarketCategoryEntity;
import com.belrilix.raltafen.market.alert.MarketDataPresenter;
import com.belrilix.raltafen.ui.activity.home.KDetailsActivity;
import com.raltafen.util.DensityUtil;
import com.raltafen.util.PrefsHelper;
import com.belrilix.raltafen.widget.LoadingDialog;
import com.belrilix.raltafen.widget.draglv.DragListView;
import com.belrilix.raltafen.widget.draglv.SlideAndDragListView;
import com.belrilix.raltafen.widget.draglv.SwipeMenu;
import com.belrilix.raltafen.widget.draglv.SwipeMenuItem;

import java.util.ArrayList;
import java.util.List;

public class OptionalController extends MarketDataPresenter implements View.OnClickListener {
    private ImageView zdfImg;// 涨跌幅
    private ImageView cjjImg;// 行情价
    /**
     * Handed to the adapter and to the drag listener, so every change is made on this same list
     * object.
     */
    private List<MarketCategoryEntity> items = new ArrayList<MarketCategoryEntity>();;
    private int zdfSort = 0; // 0:未点击 1：降序，2：升序
    private int cjjSort = 0; // 0:未点击 1：降序，2：升序
    private SlideAndDragListView<MarketCategoryEntity> listView;
    private MarketCategoryAdapter adapter;
    private View root;
    private Activity activity;
    private LoadingDialog loadingDialog;
    private SwipeMenu swipeMenu;
    /**
     * False only between onDragStart and onDragEnd; item clicks do not open details while it is
     * false.
     */
    private boolean clickEnabled = true;

    public OptionalController(SlideAndDragListView<MarketCategoryEntity> listView, Activity activity, View root) {
        this.listView = listView;
        this.activity = activity;
        this.root = root;
        loadingDialog = new LoadingDialog(this.activity, this.activity.getResources().getString(R.string.common_loding_string));
        // The dialog stays up until onCategoryData runs for the first time.
        loadingDialog.show();
        adapter = new MarketCategoryAdapter(items, this.activity);
        addFooter();
        swipeMenu = new SwipeMenu(true, true);
        // The swipe menu holds one 80 dp button titled 删除, which is button position 0 for the menu
        // click listener below.
        swipeMenu.addMenuItem(new SwipeMenuItem.Builder().setWidth(DensityUtil.dpToPx(80.0f)).setBackground(new ColorDrawable(0xFFF08200)).setTitle("删除").setTitleColor(0xFFFFFFFF).setIconColor(0xFFFFFFFF).setTitleSize(14).build());
        listView.setMenu(swipeMenu);
        listView.setAdapter(adapter);
        setupListeners();
        bindSortViews();
    }

    private void bindSortViews() {
        root.findViewById(R.id.fg_optional_content_title_cjj_container).setOnClickListener(this);
        root.findViewById(R.id.fg_optional_content_title_zdf_container).setOnClickListener(this);
        cjjImg = (ImageView) root.findViewById(R.id.fg_optional_content_title_cjj_img);
        zdfImg = (ImageView) root.findViewById(R.id.fg_optional_content_title_zdf_img);
        // The stored sort states only choose the header icons here; nothing is sorted, and items
        // is still empty at this point.
        cjjSort = PrefsHelper.getInstance(RaltaFenApplication.getApplication()).getInt("sort_cjj");
        zdfSort = PrefsHelper.getInstance(RaltaFenApplication.getApplication()).getInt("sort_zdf");
        setSortIcon(cjjImg, cjjSort);
        setSortIcon(zdfImg, zdfSort);
    }

    /**
     * Values other than 1 and 2, including 0, show the neutral icon.
     */
    public void setSortIcon(ImageView img, int sort) {
        if (sort == 1) {
            img.setImageResource(R.mipmap.option_pre_sort_top);
        } else if (sort == 2) {
            img.setImageResource(R.mipmap.option_pre_sort_bottom);
        } else {
            img.setImageResource(R.mipmap.option_pre_sort_nomal);
        }
    }

    @Override
    protected void onMarketData(List<List<String>> data) {
        if (data == null || data.size() <= 0) {
            return;
        }

        for (int i = 0; i < data.size(); i++) {
            List<String> raw = data.get(i);
            if (items == null || items.size() <= 0) {
                continue;
            }
            for (int j = 0; j < items.size(); j++) {
                // Each incoming row replaces the row of every entry whose element 5 matches, so
                // entries keep their positions and incoming rows with no match are dropped.
                if (raw.get(5).equals(items.get(j).getList().get(5))) {
                    items.get(j).setList(raw);
                }
            }
        }
        refreshAdapter();
    }

    @Override
    protected void onCategoryData(List<MarketCategoryEntity> data) {
        // The list is cleared before the null check, so null or empty data leaves it empty and the
        // adapter is refreshed and the loading dialog dismissed.
        if (items.size() > 0) {
            items.clear();
        }
        if (data == null || data.size() <= 0) {
            refreshAdapter();
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            return;
        }
        items.addAll(data);
        // The title bar is made visible only when data is non-empty; empty data leaves it as it
        // was.
        showTitleBar();
        refreshAdapter();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Setting the field to null makes sure the dialog is dismissed only on the first
            // category load.
            loadingDialog = null;
        }
    }

    public void showTitleBar() {
        // Looks the title bar up in the activity rather than in root, and never hides it again.
        View titleBar = activity.findViewById(R.id.fg_optional_content_title);
        if (titleBar.getVisibility() == View.GONE) {
            titleBar.setVisibility(View.VISIBLE);
        }
    }

    public void refreshAdapter() {
        // Calls made before the list view reports ready change items but do not notify the
        // adapter.
        if (adapter != null && listView.isReady()) {
            adapter.notifyDataSetChanged();
        }
    }

    private void setupListeners() {
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        listView.setOnListItemLongClickListener(new SlideAndDragListView.OnListItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        // 排序
        listView.setDragListener(new DragListView.DragListener() {

            @Override
            public void onDragStart(int position) {
                clickEnabled = false;
            }


            @Override
            public void onDragMove(int position) {

            }

            @Override
            public void onDragEnd(int position) {
                listView.closeMenu();
                // After a drag, the current items order is saved as codes under frist_market, the
                // same key MarketPager reads for its dot count.
                clickEnabled = true;
                // 保存
                PrefsHelper.getInstance(RaltaFenApplication.getApplication()).putStringList("frist_market", collectCodes(items));
            }
        }, items);

        listView.setOnListItemClickListener(new SlideAndDragListView.OnListItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The menu is closed on every click, even when clickEnabled is false or the list
                // is empty.
                listView.closeMenu();
                // 跳转到行情详情
                if (items != null && items.size() > 0 && clickEnabled) {
                    Intent intent = new Intent(activity, KDetailsActivity.class);
                    // The element-5 code is passed as "category".
                    intent.putExtra("category", items.get(position).getList().get(5));
                    // The result returns to the activity under KLINE_DETAILS_REQUEST, not to this
                    // controller.
                    activity.startActivityForResult(intent, RaltafenActivity.KLINE_DETAILS_REQUEST);
                }
            }
        });

        listView.setOnSlideListener(new SlideAndDragListView.OnSlideListener() {
            @Override
            public void onSlideOpen(View view, View parentView, int position, int direction) {
                listView.closeMenu();
            }

            @Override
            public void onSlideClose(View view, View parentView, int position, int direction) {
                listView.closeMenu();
            }
        });

        listView.setOnMenuItemClickListener(new SlideAndDragListView.OnMenuItemClickListener() {
            @Override
            public int onMenuItemClick(View v, int itemPosition, int buttonPosition,
                                       int direction) {
                // On the right side, button 0 returns MENU_ITEM_DELETE and button 1 returns
                // MENU_ITEM_CLOSE; any other direction or button returns MENU_ITEM_NOTHING. With
                // the single button added in the constructor, a right swipe offers only deletion.
                switch (direction) {
                    case SwipeMenuItem.DIRECTION_RIGHT:
                        switch (buttonPosition) {
                            case 0:
                                return SlideAndDragListView.MENU_ITEM_DELETE;
                            case 1:
                                return SlideAndDragListView.MENU_ITEM_CLOSE;
                        }
                        break;
                }
                return SlideAndDragListView.MENU_ITEM_NOTHING;
            }
        });

        listView.setOnItemDeleteListener(new SlideAndDragListView.OnItemDeleteListener() {

            @Override
            public void onItemDelete(View view, int position) {
                if (items != null && items.size() > 0) {
                    // Removes the entry by position and then rewrites the stored codes so the
                    // deleted code is gone. An empty list skips both steps but still closes the
                    // menu and refreshes.
                    items.remove(position);
                    PrefsHelper.getInstance(RaltaFenApplication.getApplication()).putStringList("frist_market", collectCodes(items));
                }
                listView.closeMenu();
                refreshAdapter();
            }
        });

        listView.setOnListScrollListener(new SlideAndDragListView.OnListScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Returns element 5 of each entry's row in list order, so entries with codes X then Y give [X,
     * Y]; this order is what gets persisted.
     */
    public List<String> collectCodes(List<MarketCategoryEntity> items) {
        List<String> codes = new ArrayList<String>();
        for (int i = 0; i < items.size(); i++) {
            codes.add(items.get(i).getList().get(5));
        }
        return codes;
    }

    /**
     * @param items 要进行排序的数据源
     * @param index 所要排序的字段的索引
     * @param asc   true：升序，false降序
     */
    public void sortItems(List<MarketCategoryEntity> items, int index, boolean asc) {
        // Every compared field is parsed with Double.parseDouble, so a value that is not numeric
        // throws NumberFormatException out of the sort.
        if (asc) {
            // Bubble sort: each pass moves the largest remaining value to the end. Values 3, 1, 2
            // become 1, 3, 2 and then 1, 2, 3 in the first pass.
            for (int i = 0; i < items.size(); i++) {
                for (int j = 0; j < items.size() - i - 1; j++) {
                    if (Double.parseDouble(items.get(j).getList().get(index)) > Double.parseDouble(items.get(j + 1).getList().get(index))) {
                        MarketCategoryEntity raw = items.get(j);
                        items.set(j, items.get(j + 1));
                        items.set(j + 1, raw);
                    }
                }
            }
        } else {
            // Compares the entry at i with each entry at j from 0 to size minus 2 and swaps them
            // when the value at i is larger. For values 1, 3, only the step with i = 1 and j = 0
            // swaps, giving 3, 1.
            for (int i = 0; i < items.size(); i++) {
                for (int j = 0; j < items.size() - 1; j++) {
                    if (Double.parseDouble(items.get(i).getList().get(index)) > Double.parseDouble(items.get(j).getList().get(index))) {
                        MarketCategoryEntity raw = items.get(i);
                        items.set(i, items.get(j));
                        items.set(j, raw);
                    }
                }
            }
        }
    }

    public void addFooter() {
        // The 50 dp footer height is converted with rounding: at density 3 it is 150.5, which the
        // cast turns into 150 px.
        int padding = (int) (50 * activity.getResources().getDisplayMetrics().density + 0.5f);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, padding);
        TextView footer = new TextView(activity);
        footer.setLayoutParams(lp);
        footer.setGravity(Gravity.CENTER);
        footer.setBackgroundResource(R.color.common_gray_bg4);
        footer.setTextColor(activity.getResources().getColor(R.color.common_text_color2));
        footer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        footer.setText("左滑删除，长按拖动排序");
        listView.addFooterView(footer, null, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fg_optional_content_title_cjj_container: // 行情价
                // Clicks cycle 0 to 1 (descending by element 7, the price), 1 to 2 (ascending), and 2 back
                // to 0 (ascending by element 1).
                if (cjjSort == 0) {
                    cjjSort = 1;
                    sortItems(items, 7, false);
                    cjjImg.setImageResource(R.mipmap.option_pre_sort_top);
                } else if (cjjSort == 1) {
                    cjjSort = 2;
                    sortItems(items, 7, true);
                    cjjImg.setImageResource(R.mipmap.option_pre_sort_bottom);
                } else {
                    cjjSort = 0;
                    sortItems(items, 1, true);
                    cjjImg.setImageResource(R.mipmap.option_pre_sort_nomal);
                }
                // Sorting reorders items in place, so the adapter is refreshed and the new order
                // is written under frist_market together with the sort state.
                refreshAdapter();
                PrefsHelper.getInstance(RaltaFenApplication.getApplication()).putInt("sort_cjj", cjjSort);
                PrefsHelper.getInstance(RaltaFenApplication.getApplication()).putStringList("frist_market", collectCodes(items));
                break;
            case R.id.fg_optional_content_title_zdf_container: // 涨跌幅
                // Uses the same three-step cycle as the price column but sorts on element 9, and
                // on the third click it also falls back to ascending by element 1.
                if (zdfSort == 0) {
                    zdfSort = 1;
                    sortItems(items, 9, false);
                    zdfImg.setImageResource(R.mipmap.option_pre_sort_top);
                } else if (zdfSort == 1) {
                    zdfSort = 2;
                    sortItems(items, 9, true);
                    zdfImg.setImageResource(R.mipmap.option_pre_sort_bottom);
                } else {
                    zdfSort = 0;
                    sortItems(items, 1, true);
                    zdfImg.setImageResource(R.mipmap.option_pre_sort_nomal);
                }
                refreshAdapter();
                PrefsHelper.getInstance(RaltaFenApplication.getApplication()).putInt("sort_zdf", zdfSort);
                PrefsHelper.getInstance(RaltaFenApplication.getApplication()).putStringList("frist_market", collectCodes(items));
                break;
        }
    }
}
