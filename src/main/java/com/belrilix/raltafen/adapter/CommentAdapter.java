/*
 * Binds each comment row of a list: avatar, name, text, relative time, a certified badge or a
 * level icon, and a nested ListView of the comment's replies backed by a ReplyAdapter. The nested
 * list gets a footer row. Tapping the footer pages in more replies from the server, and tapping a
 * reply goes to the registered OnCmtItemClickListener. Fetched replies are merged into the
 * comment's own reply list by appendReplies, and the per-comment hasMore flag is kept in
 * replyStates. notifyDataSetChanged then rebuilds the rows from that changed data.
 */
package com.belrilix.raltafen.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltafen.util.AppUtil;
import com.raltafen.util.ImageLoader;
import com.raltafen.util.ToastUtils;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.bean.H2ShowBillDetailsCmtChildEntity;
import com.belrilix.raltafen.bean.H2ShowBillDetailsCmtEntity;
import com.belrilix.raltafen.config.ApiUrls;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论及回复列表
 */
public class CommentAdapter extends BaseListAdapter<H2ShowBillDetailsCmtEntity>{

    /**
     * Maps a comment id to the last hasMore string the server returned. A missing entry counts as
     * "1", so the footer may still fetch.
     */
    private Map<String, String> replyStates = new HashMap<>();

    /**
     * Optional; reply taps are dropped while it is null.
     */
    private OnCmtItemClickListener listener;

    public CommentAdapter(List<H2ShowBillDetailsCmtEntity> data, Context context) {
        super(data, context);
    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.h2_showbill_details_item_layout, parent, false);
            holder = new CommentViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }

        String url = data.get(position).pic;
        ImageLoader.getInstance().loadAvatar(context, url, holder.headView);

        /** certification为0时隐藏认证标志并根据等级显示对应的图标，否则显示认证标志 */
        if (Integer.parseInt(data.get(position).certification) == 0) {
            // Integer.parseInt above throws NumberFormatException when certification is null or
            // not a number, so that field must hold an integer string.
            if (holder.renzhenView.getVisibility() == View.VISIBLE)
                holder.renzhenView.setVisibility(View.GONE);

            // An empty level skips the lookup. A zero from either path hides the icon, e.g. level
            // "" gives 0 and GONE.
            int resourceId = TextUtils.isEmpty(data.get(position).level) ? 0 : AppUtil.getShareLevelIcon(data.get(position).level);
            if (resourceId == 0) {
                holder.levelView.setVisibility(View.GONE);
            } else {
                holder.levelView.setVisibility(View.VISIBLE);
                holder.levelView.setImageResource(resourceId);
            }

        } else {
            if (holder.renzhenView.getVisibility() == View.GONE) holder.renzhenView.setVisibility(View.VISIBLE);
        }

        holder.nameView.setText(data.get(position).member);
        holder.contentView.setText(data.get(position).info);
        holder.dateView.setText(AppUtil.formatRelativeTime(data.get(position).addtime));

        // Runs on every bind, so a recycled row always gets a new reply adapter for this
        // position's list.
        bindReplies(position, holder);

        return convertView;
    }

    private void bindReplies(final int parentPosition, CommentViewHolder holder) {
        // A null or empty reply list hides the nested ListView.
        if(data.get(parentPosition).messages != null && data.get(parentPosition).messages.size() > 0) {

            // 显示回复列表
            if(holder.replyList.getVisibility() == View.GONE) holder.replyList.setVisibility(View.VISIBLE);
            bindReplyList(parentPosition, holder, data.get(parentPosition).messages);

        } else {
            if(holder.replyList.getVisibility() == View.VISIBLE) holder.replyList.setVisibility(View.GONE);
        }
    }

    private void bindReplyList(final int parentPosition, CommentViewHolder holder, final List<H2ShowBillDetailsCmtChildEntity> replies) {
        // Wraps the comment's own list object, so rows that appendReplies adds to it are shown
        // here on the next bind.
        ReplyAdapter adapter = new ReplyAdapter(replies, context);
        final ViewGroup footerView = (ViewGroup) inflater.inflate(R.layout.h2_showbill_details_item_lv_footer_layout, null, false);
        // The holder tag marks that this ListView already has its footer, so a recycled row never
        // gets a second one. On the first bind the footer is added before setAdapter and sits at
        // position replies.size().
        if(holder.getTag() == null) {
            holder.setTag("11");
            holder.replyList.addFooterView(footerView);
        }
        holder.replyList.setAdapter(adapter);
        holder.replyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {

                // This is a footer tap, because its position equals the reply count; e.g. 3
                // replies put the footer at position 3.
                if(replies.size() == position1) {

                    String state = replyStates.get(data.get(parentPosition).id) == null
                            ? "1"
                            : replyStates.get(data.get(parentPosition).id);

                    // Fetches only while the stored state is "1" and at least 3 replies are shown.
                    // For example, state "0" or only 2 replies give the toast instead.
                    if(state.equals("1") && replies.size() >= 3) {
                        loadMoreReplies(data.get(parentPosition).id, replies, false);
                    } else {  // 没有更多数据
                        ToastUtils.showShort("无更多内容!");
                    }

                } else {  // 回复子条目
                    // position1 is the index of the tapped reply inside this comment's list.
                    if(listener != null) listener.onCmtItemClick(data.get(parentPosition), parentPosition, position1);
                }
            }
        });
    }

    /**
     * 加载更多回复列表
     *
     * @param commentId  评论条目ID
     */
    public void loadMoreReplies(final String commentId, final List<H2ShowBillDetailsCmtChildEntity> replies, final boolean isAppend) {
        // Page size, the same 10 that appendReplies splits on.
        final int num = 10;
        // With isAppend true and a count that is a multiple of 10, nothing is requested. The call
        // in this class passes false.
        if(isAppend && replies.size() % num == 0){

        } else {
            // AppUtil.getLevelByScore turns the current reply count into the value sent, with the
            // comment id, in the sub-comment URL.
            int level = replies.size();
            level = AppUtil.getLevelByScore(level);
            String url = ApiUrls.subCommentUrl(commentId, level);
            OkHttpUtils.get().url(url)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            handleResponse(response, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // On a request error the reply list and replyStates are left as they
                            // were.
                            ToastUtils.showShort("加载失败");
                        }

                        public void handleResponse(String response, int id) {
                            try {
                                JSONObject jsonObj = new JSONObject(response);
                                // Both keys must be present. A missing key throws JSONException,
                                // which is only printed, and the list is not redrawn.
                                String errmsg = jsonObj.getString("errmsg");
                                int errcode = jsonObj.getInt("errcode");
                                // Either a zero code or an "ok" message, in any case, counts as
                                // success.
                                if(errcode == 0 || errmsg.equalsIgnoreCase("ok")) {
                                    JSONArray jsonArr = jsonObj.getJSONArray("clist");
                                    List<H2ShowBillDetailsCmtChildEntity> tmp = new ArrayList<H2ShowBillDetailsCmtChildEntity>();
                                    for (int i=0; i<jsonArr.length(); i++) {
                                        H2ShowBillDetailsCmtChildEntity reply = new H2ShowBillDetailsCmtChildEntity();
                                        reply.fromJson(jsonArr.getJSONObject(i));
                                        tmp.add(reply);
                                    }
                                    // An empty page leaves the list untouched, but hasMore is
                                    // still stored.
                                    if(tmp.size() > 0) appendReplies(replies, tmp);
                                    // Stored as the raw string, which the footer click compares
                                    // with "1".
                                    String hasMore = jsonObj.getString("hasMore");

                                    if(hasMore.equals("0")) {
                                        replyStates.put(commentId, hasMore);
                                    } else {
                                        replyStates.put(commentId, hasMore);
                                    }

                                    // Redraws the outer list; its rebind hands the longer reply
                                    // list to a new ReplyAdapter.
                                    notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

        }
    }

    /**
     * 更新回复列表
     */
    public void appendReplies(List<H2ShowBillDetailsCmtChildEntity> origin, List<H2ShowBillDetailsCmtChildEntity> tmp) {
        // Drops the partial tail of the current list before adding the fetched page. For example,
        // count 5 gives page 0 and mod 2, so indices 4 and 3 are removed and the first 3 remain.
        // Count 12 gives page 1 and mod 2, which keeps 10. Count 20 gives mod 0 and a plain
        // append.
        int count = origin.size();
        int page = Math.abs(count / 10);
        int mod  = count % 10;

        // Below 10 rows, everything past the first 3 is removed. With fewer than 3 rows, mod is
        // negative and the loop below removes nothing; e.g. count 2 gives mod -1, and the loop
        // start 1 is below the bound 3.
        if(page == 0) mod = count - 3;
        else if(mod == 0){ origin.addAll(origin.size(), tmp); return; }

        // Removes from the end backwards, so the indices still to be removed stay valid.
        for(int i=count-1; i>=count-mod; i--) {
            origin.remove(i);
        }
        origin.addAll(origin.size(), tmp);
    }

    /**
     * Holds the row's child views, found once when the row is inflated and reused on later binds
     * through the view's tag.
     */
    class CommentViewHolder {
        TextView nameView;
        ImageView headView;
        TextView dateView;
        TextView contentView;
        ImageView renzhenView;
        ImageView levelView;
        ListView replyList;

        private Object tag; // 标记ListView是否已添加底部视图

        public CommentViewHolder(View convertView) {
            nameView = (TextView) convertView.findViewById(R.id.h2_showbill_details_item_name);
            headView = (ImageView) convertView.findViewById(R.id.h2_showbill_details_item_head);
            dateView = (TextView) convertView.findViewById(R.id.h2_showbill_details_item_date);
            contentView = (TextView) convertView.findViewById(R.id.h2_showbill_details_item_content);
            renzhenView = (ImageView) convertView.findViewById(R.id.h2_showbill_details_item_renzhen);
            levelView = (ImageView) convertView.findViewById(R.id.h2_showbill_details_item_level);
            replyList = (ListView) convertView.findViewById(R.id.h2_showbill_details_item_lv);
        }

        public Object getTag() {
            return tag;
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }
    }

    /**
     * Replaces any earlier listener; null stops the reply callbacks.
     */
    public void setListener(OnCmtItemClickListener listener) {
        this.listener = listener;
    }

    /** ListView子项的点击事件接口 */
    public interface OnCmtItemClickListener {
        /**
         * cmt and position identify the comment, and subPosition is the tapped reply's index in
         * that comment's list.
         */
        public void onCmtItemClick(H2ShowBillDetailsCmtEntity cmt, int position, int subPosition);
    }
}
