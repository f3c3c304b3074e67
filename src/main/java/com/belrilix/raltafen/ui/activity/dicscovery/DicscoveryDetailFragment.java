/*
 * Shows one category of information or beginner articles as a RecyclerView list, fetched twenty
 * items per page through ApiUrls. The first page is requested only when the view exists, the
 * fragment is visible and the list is empty. firstPagePending stops repeated visibility or retry
 * events from sending that request twice. Scrolling to the end asks for the next page only while
 * the list length is a multiple of 20, and loadingMore blocks further scroll requests until a
 * reply or failure resets it. Replies become InformationEntity or BeginnerEntity items according
 * to type, and a RequestStateView covers the list until data arrives. Tapping an item opens its
 * detail page in X5WebActivity.
 */
package com.belrilix.raltafen.ui.activity.dicscovery;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.bean.BeginnerEntity;
import com.belrilix.raltafen.bean.IEntity;
import com.belrilix.raltafen.bean.InformationEntity;
import com.belrilix.raltafen.config.ApiUrls;
import com.belrilix.raltafen.ui.activity.X5WebActivity;
import com.belrilix.raltafen.ui.fragment.BaseFragment;
import com.raltafen.util.ImageLoader;
import com.raltafen.util.ToastUtils;
import com.belrilix.raltafen.widget.RequestStateView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built through newInstance, which stores type and category as arguments that onCreate reads back.
 */
public class DicscoveryDetailFragment extends BaseFragment {
    private ViewGroup rootView;
    private RecyclerView recyclerView;
    private EntityAdapter adapter;
    /**
     * Lives as long as the fragment, not the view. A view created again reuses the loaded items
     * and then skips both the state view and the first request.
     */
    private ArrayList<IEntity> entities = new ArrayList<>();
    private int category;
    /**
     * Set when a view is created, cleared in onDestroy and when a non-empty page arrives.
     * requestIfVisible sends nothing while it is false.
     */
    private boolean hasLoaded = false;
    /**
     * Set by a scroll-end trigger and cleared by a non-empty page or by a failed later page; while
     * true, scrolling asks for nothing.
     */
    private boolean loadingMore = false;
    private RequestStateView stateView;
    /**
     * page counts pages requested by scrolling, starting at 1. lastRequestedPage copies it at
     * request time so onLoadFailed can step page back.
     */
    private int page = 1;
    private int lastRequestedPage = 0;
    /**
     * True while a first-page request is in flight. Any reply or failure clears it.
     */
    private boolean firstPagePending = false;
    private int type;// 1是资讯，其他是新手学堂

    /**
     * detailType is compared with DicscoveryDetailsList.INFORMATIONS_TYPE; category is passed
     * unchanged into the list URL.
     */
    public static DicscoveryDetailFragment newInstance(int detailType, int category) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", detailType);
        bundle.putInt("category", category);
        DicscoveryDetailFragment detailFragment = new DicscoveryDetailFragment();
        detailFragment.setArguments(bundle);
        return detailFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            // Without arguments both fields stay 0. Type 0 is not INFORMATIONS_TYPE, so the
            // beginner branch is taken.
            category = bundle.getInt("category");
            type = bundle.getInt("type");
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                  @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.dicscovery_detail_list_item_layout, container, false);
        // The state view is added only while the list is empty. It starts in STATE_FAILED if
        // hasLoaded is still set from an earlier view, otherwise in STATE_LOADING.
        if (entities.size() <= 0) {
            stateView = new RequestStateView(getActivity());
            // -1 is MATCH_PARENT for both sides, so the state view covers the whole list area.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
            stateView.setLayoutParams(params);
            rootView.addView(stateView);
            stateView.setState(
                    (hasLoaded) ? RequestStateView.STATE_FAILED : RequestStateView.STATE_LOADING);
            stateView.setOnViewStateClickLintener(new RequestStateView.StateViewClickListener() {
                @Override
                public void onViewStateClick() {
                    // Retry goes through the same checks, so it does nothing while a first-page
                    // request is still pending.
                    requestIfVisible(1, 20);
                }
            });
        }
        // Set before the request below so that requestIfVisible can go ahead on this first
        // creation.
        hasLoaded = true;
        initRecyclerView();
        requestIfVisible(1, 20);
        return rootView;
    }

    private void requestIfVisible(int page, int pageSize) {
        // All four must hold: a view was created, the fragment is visible, the list is empty and
        // no first-page request is in flight. Callers always pass page 1 and size 20.
        if (hasLoaded && getUserVisibleHint() && entities.size() <= 0 && !firstPagePending) {
            firstPagePending = true;
            requestPage(page, pageSize);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can call this before the view exists. hasLoaded is then false and nothing is
        // sent; createContentView asks again once the view is built.
        requestIfVisible(1, 20);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A view created later on this instance then starts in STATE_LOADING rather than
        // STATE_FAILED.
        hasLoaded = false;
    }

    private void requestPage(int page, int pageSize) {
        String url = null;
        // The type chooses the URL builder; category, page and size go into either one unchanged.
        if (type == DicscoveryDetailsList.INFORMATIONS_TYPE) {
            url = ApiUrls.informationListUrl(category, page, pageSize);
        } else {
            url = ApiUrls.beginnersListUrl(category, page, pageSize);
        }
        fetchList(url);
    }

    public void fetchList(String url) {
        // Waits at most 10000 ms for the connection. Errors go to onLoadFailed and replies to
        // parseResponse.
        OkHttpUtils.get().url(url).build().connTimeOut(10000).execute(
                                new  StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        onLoadFailed();
                                    }

                                    @Override
                                    public void onResponse(String response, int id) {
                                        parseResponse(response, id);
                                    }

                                    public void parseResponse(String response, int id) {
                                        // Cleared before parsing so that every outcome, a JSON
                                        // error included, allows the next first-page request.
                                        firstPagePending = false;
                                        try {
                                            // Data is used only when errmsg is "ok" and errcode is
                                            // 0. A JSON error is handled like a failed load.
                                            JSONObject object = new JSONObject(response);
                                            ArrayList<IEntity> iEntities = new ArrayList<>();
                                            // {"errcode":0,"errmsg":"ok","informationlist"
                                            // :[]/{"errcode":0,"errmsg":"ok","list":[]}
                                            if (object.getString("errmsg").equals("ok") &&
                                                    object.getInt("errcode") == 0) {
                                                // 1是资讯，其他是新手学堂
                                                if (type == DicscoveryDetailsList.INFORMATIONS_TYPE) {
                                                    // 资讯
                                                    JSONArray array = object.getJSONArray("informationlist");
                                                    // Each element fills a fresh InformationEntity
                                                    // through fromJson, keeping the server's order.
                                                    for (int i = 0; i < array.length(); i++) {
                                                        InformationEntity entity = new InformationEntity();
                                                        entity.fromJson(array.getJSONObject(i));
                                                        iEntities.add(entity);
                                                    }
                                                } else {
                                                    // 新手教堂
                                                    JSONArray array = object.getJSONArray("list");
                                                    // Same loop for the beginner list under the list
                                                    // key.
                                                    for (int i = 0; i < array.length(); i++) {
                                                        BeginnerEntity entity = new BeginnerEntity();
                                                        entity.fromJson(array.getJSONObject(i));
                                                        iEntities.add(entity);
                                                    }
                                                }
                                                // An empty array leaves the list and flags as they
                                                // were; an empty first page ends the loading state.
                                                if (iEntities.size() > 0) {
                                                    // A non-empty page re-enables scroll loading.
                                                    // hasLoaded turning false also blocks
                                                    // requestIfVisible, which the now non-empty list
                                                    // blocks as well.
                                                    hasLoaded = false;
                                                    loadingMore = false;
                                                    // Both branches append at the end; addAll at index
                                                    // size is the same as a plain addAll.
                                                    if (entities.size() >= 20) {
                                                        entities.addAll(
                                                                entities.size(), iEntities);
                                                    } else {
                                                        entities.addAll(iEntities);
                                                    }
                                                    // Takes the state view away so the list shows. For
                                                    // later pages it has already been removed.
                                                    rootView.removeView(stateView);
                                                    adapter.notifyDataSetChanged();
                                                } else if (entities.size() <= 0) {
                                                    stateView.setState(RequestStateView.STATE_FAILED);
                                                }
                                            } else {
                                                onLoadFailed();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            onLoadFailed();
                                        }
                                    }
                                });
    }

    /**
     * With an empty list, the state view shows the failure and its retry click asks again. With
     * items shown, a toast appears, and a failed scroll page beyond the first steps page back and
     * clears loadingMore so the next scroll asks again. Example: with 20 items, scrolling moves
     * page and lastRequestedPage to 2; a failure returns page to 1, and the next scroll asks for
     * page 2 again.
     */
    public void onLoadFailed() {
        firstPagePending = false;
        if (entities.size() <= 0) {
            stateView.setState(RequestStateView.STATE_FAILED);
        } else {
            ToastUtils.showShort("网络连接异常");
            if (lastRequestedPage == page && page > 1) {
                --page;
                loadingMore = false;
            }
        }
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.dicscovery_detail_list_recylerView);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // getChildCount is the number of attached rows and
                // findFirstCompletelyVisibleItemPosition the first fully shown one. Their sum
                // reaching getItemCount means the end is in view. Example: 20 items, 6 attached
                // rows, first full row 14 gives 6 + 14 = 20, which triggers.
                int visibleCount = layoutManager.getChildCount();
                int totalCount = layoutManager.getItemCount();
                int last = layoutManager.findFirstCompletelyVisibleItemPosition();
                if ((visibleCount + last >= totalCount) && !loadingMore) {
                    // A multiple of 20 means the last page was full and more may exist. Otherwise,
                    // such as at 35 items, a toast says nothing more can load. loadingMore then
                    // stays true, so that toast appears only once.
                    if (entities.size() > 0 &&
                            ((entities.size() % 20) == 0)) {
                        page = page + 1;
                        lastRequestedPage = page;
                        requestPage(page, 20);
                    } else {
                        ToastUtils.showShort("无内容可加载");
                    }
                    loadingMore = true;
                }
            }
        });
        // The adapter reads entities directly, so parseResponse only has to call
        // notifyDataSetChanged.
        adapter = new EntityAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Holds the image, title and summary views of one information row.
     */
    class InformationViewHolder extends RecyclerView.ViewHolder {
        // 图片
        public ImageView imageView;
        // text
        public TextView titleText;
        // roundupText
        public TextView roundupView;

        public InformationViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.dicscovery_information_image);
            titleText = (TextView) itemView.findViewById(R.id.dicscovery_information_text1);
            roundupView = (TextView) itemView.findViewById(R.id.dicscovery_information_text2);
        }
    }

    /**
     * Holds the single title view of one beginner row.
     */
    class BeginnerViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public BeginnerViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.dicsovery_beginer_lv_item_content);
        }
    }

    /**
     * Every row uses the fragment's type, not a per-item view type. The casts in binding and
     * clicking therefore need entities to hold only the class that matches type.
     */
    class EntityAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (type == DicscoveryDetailsList.INFORMATIONS_TYPE) {
                // 资讯
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.dicscovery_information_lv_item_layout,
                        parent, false);
                // Every row shares the adapter as click listener; onBindViewHolder stores the
                // position in the row's tag.
                view.setOnClickListener(this);
                holder = new InformationViewHolder(view);
            } else {
                // 新手教堂
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.dicsovery_beginer_lv_item_layout,
                        parent, false);
                view.setOnClickListener(this);
                holder = new BeginnerViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (type == DicscoveryDetailsList.INFORMATIONS_TYPE) {
                // 资讯
                InformationEntity entity = (InformationEntity) entities.get(position);
                InformationViewHolder viewHolder = (InformationViewHolder) holder;
                // A non-empty image address shows and loads the picture; otherwise the image view
                // is hidden. Both cases set visibility, so a recycled row never keeps the old
                // state.
                if (!TextUtils.isEmpty(entity.getImage()) &&
                        !entity.getImage().equals("") && entity.getImage() != null) {
                    viewHolder.imageView.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().loadBannerCached(getActivity(),
                            entity.getImage(), viewHolder.imageView);
                } else {
                    viewHolder.imageView.setVisibility(View.GONE);
                }
                viewHolder.titleText.setText(entity.getTitle());
                viewHolder.roundupView.setText(entity.getRoundup());
            } else {
                // 新手教堂
                BeginnerViewHolder viewHolder = (BeginnerViewHolder) holder;
                BeginnerEntity entity = (BeginnerEntity) entities.get(position);
                viewHolder.titleView.setText(entity.getTitle());
            }
            // Rebinding overwrites the tag, so onClick always reads the row's current position.
            holder.itemView.setTag(position);
        }

        @Override
        public int getItemCount() {
            return entities.size();
        }

        @Override
        public void onClick(View v) {
            // Reads the position stored in onBindViewHolder to find the tapped entity.
            int position = (Integer) v.getTag();
            if (type == DicscoveryDetailsList.INFORMATIONS_TYPE) {
                // 资讯
                InformationEntity entity = (InformationEntity) entities.get(position);
                String id = entity.getId();
                Intent intent = new Intent(getActivity(),
                        X5WebActivity.class);
                intent.putExtra(X5WebActivity.WEB_TITLE, "资讯详情");
                // The detail address is ApiUrls.informationUrl followed by the item id.
                intent.putExtra(X5WebActivity.WEB_URI, ApiUrls.informationUrl + id);
                getActivity().startActivity(intent);
            } else {
                // 新手教堂
                BeginnerEntity entity = (BeginnerEntity) entities.get(position);
                String webUrl = ApiUrls.beginnersUrl + entity.getId();
                Intent intent = new Intent(getActivity(), X5WebActivity.class);
                // The literal keys uri and title equal X5WebActivity.WEB_URI and WEB_TITLE.
                intent.putExtra("uri", webUrl);
                intent.putExtra("title", "新手学堂详情");
                getActivity().startActivity(intent);
            }
        }
    }
}
