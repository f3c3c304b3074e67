/*
 * Shows the unread count, the latest message text and a relative time for three message categories
 * on one screen: trade, market-open reminder and @-me. It opens PersonMessageDetails for a
 * category when its row is tapped. onInit binds the views and hides the three rows until data
 * arrives. handleSuccess parses the GET response into messageItems and, on success, shows the rows
 * and fills each through attachStateView and bindSummary. Items are matched to rows by position in
 * the server list: item 1 is trade, item 2 reminders and item 0 @-me. A rejected or unparsable
 * response, or one with too few items, hides the rows again.
 */
package com.belrilix.raltafen.home.presenter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.bean.PsMessageEntity;
import com.belrilix.raltafen.config.ApiUrls;
import com.belrilix.raltafen.net.request.PostRequestView;
import com.belrilix.raltafen.net.request.RequestData;
import com.belrilix.raltafen.ui.activity.person.PersonMessageDetails;
import com.raltafen.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 消息中心
 */
public class MessageCenterPresenter extends PostRequestView implements View.OnClickListener {
    /**
     * Shown instead of the latest message when the server sends the literal text "null" for it.
     */
    private final String emptyHint = "暂无该类消息";
    /*交易消息*/
    private TextView transContent;
    private TextView transCount;
    private TextView transDate;
    private RelativeLayout transContainer;

    /*开市提醒*/
    private TextView remindContent;
    private TextView remindCount;
    private TextView remindDate;
    private RelativeLayout remindContainer;

    /*@我消息*/
    private TextView atContent;
    private TextView atCount;
    private TextView atDate;
    private RelativeLayout atContainer;

    /**
     * Holds the items of the last successful response in server order; attachStateView reads fixed
     * indexes 0 to 2 from it.
     */
    private List<PsMessageEntity.MessageItem> messageItems = new ArrayList<>();

    public MessageCenterPresenter(Context context, ViewGroup container) {
        super(context, container);
    }

    @Override
    protected void onInit() {
        transContent = (TextView) container.findViewById(R.id.person_message_tran_content);
        transCount = (TextView) container.findViewById(R.id.person_message_tran_count);
        transDate = (TextView) container.findViewById(R.id.person_message_tran_date);

        remindContent = (TextView) container.findViewById(R.id.person_message_remind_content);
        remindCount = (TextView) container.findViewById(R.id.person_message_remind_count);
        remindDate = (TextView) container.findViewById(R.id.person_message_remind_date);

        atContent = (TextView) container.findViewById(R.id.person_message_at_content);
        atCount = (TextView) container.findViewById(R.id.person_message_at_count);
        atDate = (TextView) container.findViewById(R.id.person_message_at_date);

        transContainer = (RelativeLayout) container.findViewById(R.id.person_message_tran_container);
        remindContainer = (RelativeLayout) container.findViewById(R.id.person_message_remind_container);
        atContainer = (RelativeLayout) container.findViewById(R.id.person_message_at_container);

        transContainer.setOnClickListener(this);
        remindContainer.setOnClickListener(this);
        atContainer.setOnClickListener(this);

        // Rows start hidden, so no placeholder content shows before the first response.
        setContentVisible(true);
    }

    @Override
    protected void handleSuccess(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int errcode = jsonObject.getInt("errcode");
            String errmsg = jsonObject.getString("errmsg");
            // A response counts as failed only when both tests hold; for example errcode 3 with
            // errmsg "ok" still goes on to parsing.
            if (errcode != 0 && !errmsg.equalsIgnoreCase("ok")) {
                setContentVisible(true);
            } else {
                PsMessageEntity entity = new PsMessageEntity();
                entity.fromJson(jsonObject);
                //加载成功
                if (messageItems.size() > 0) {
                    messageItems.clear();
                }
                // A null entity.list makes addAll throw NullPointerException, which the catch
                // below turns into hidden rows.
                messageItems.addAll(entity.list);
                setContentVisible(false);
                // Rows are shown before they are filled; if filling throws, the catch hides them
                // again.
                attachStateView();
            }
        } catch (Exception e) {
            e.printStackTrace();
            setContentVisible(true);
        }
    }

    /**
     * Needs at least three items; with fewer, get throws IndexOutOfBoundsException, which
     * handleSuccess catches by hiding the rows.
     */
    public void attachStateView() throws NullPointerException {
        PsMessageEntity.MessageItem messageItem_trans = messageItems.get(1);
        PsMessageEntity.MessageItem messageItem_remind = messageItems.get(2);
        PsMessageEntity.MessageItem messageItem_at = messageItems.get(0);

        //交易消息
        bindSummary(messageItem_trans, transCount, transContent, transDate);
        //开市通知
        bindSummary(messageItem_remind, remindCount, remindContent, remindDate);
        //at我消息
        bindSummary(messageItem_at, atCount, atContent, atDate);
    }

    /**
     * Fills one row's badge, text and time. msg and addTime must be non-null, because the literal
     * string "null" marks a missing value here and equals is called on both directly.
     */
    public void bindSummary(PsMessageEntity.MessageItem messageItem, TextView count, TextView content, TextView time) {
        int messageCount = messageItem.count;
        PsMessageEntity.MessageItem.MessageItemItem messageItemItem = messageItem.last;

        //消息未读数量
        if (messageCount != 0) {
            //不为0, 但View依然是Gone的, 更改其Visibility
            if (count.getVisibility() == View.GONE) {
                count.setVisibility(View.VISIBLE);
            }
            // Caps the badge text: 150 unread shows "99+", 7 shows "7".
            if (messageCount > 99) {
                count.setText("99+");
            } else {
                count.setText("" + messageCount);
            }
        } else {
            if (count.getVisibility() == View.VISIBLE) {
                count.setVisibility(View.GONE);
            }
        }
        //设置消息内容
        if (!messageItemItem.msg.equals("null")) {
            if (messageItemItem.msg.equals("msg")){
                content.setText(messageItemItem.content);
            }else {
                content.setText(messageItemItem.msg);
            }
        }else {
            content.setText(emptyHint);
        }

        //设置更新时间
        if (!messageItemItem.addTime.equals("null")) {
            if (time.getVisibility() == View.GONE) {
                time.setVisibility(View.VISIBLE);
            }
            // For items whose msg is "msg", the displayed time comes from add_time rather than
            // addTime.
            if (messageItemItem.msg.equals("msg")){
                time.setText(AppUtil.formatRelativeTime(messageItemItem.add_time));
            }else {
                time.setText(AppUtil.formatRelativeTime(messageItemItem.addTime));
            }
        } else {
            // With no time present, the time view is hidden only while the badge is showing;
            // otherwise it keeps its last visibility.
            if (count.getVisibility() == View.VISIBLE) {
                //未读消息不为0
                time.setVisibility(View.GONE);
            }
        }
    }

    /**
     * true hides all three rows and false shows them, each with a matching base view state.
     */
    public void setContentVisible(boolean hide) {
        if (hide) {
            transContainer.setVisibility(View.GONE);
            remindContainer.setVisibility(View.GONE);
            atContainer.setVisibility(View.GONE);
            setViewState(2);
        } else {
            transContainer.setVisibility(View.VISIBLE);
            remindContainer.setVisibility(View.VISIBLE);
            atContainer.setVisibility(View.VISIBLE);
            setViewState(-1);
        }
    }

    @Override
    public boolean showStateView() {
        return true;
    }

    @Override
    protected RequestData createRequestInfo() {
        // A single GET carrying the user's token; getCurrentUser() must not be null here.
        return new RequestData()
                .url(ApiUrls.pushHintUrl(RaltaFenApplication.getCurrentUser().getToken()))
                .method("GET");
    }

    /**
     * 隐藏未读数量
     */
    public void hideBadge(TextView textView) {
        // Only a local change: the next successful load shows the badge again if the server still
        // reports unread messages.
        if (textView.getVisibility() == View.VISIBLE) {
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.person_message_tran_container:
                // Each case hides its own row's badge before opening PersonMessageDetails with
                // that row's category constant.
                hideBadge(transCount);

                Intent intent = new Intent(context, PersonMessageDetails.class);
                intent.putExtra("category", PersonMessageDetails.TRAN_CAT);
                context.startActivity(intent);
                break;
            case R.id.person_message_remind_container:
                hideBadge(remindCount);

                intent = new Intent(context, PersonMessageDetails.class);
                intent.putExtra("category", PersonMessageDetails.REMIND_CAT);
                context.startActivity(intent);
                break;
            case R.id.person_message_at_container:
                hideBadge(atCount);

                intent = new Intent(context, PersonMessageDetails.class);
                intent.putExtra("category", PersonMessageDetails.AT_CAT);
                context.startActivity(intent);
                break;
            default:
                break;
        }
    }
}
