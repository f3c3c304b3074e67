/*
 * Shows one news article with its paginated comments, lets the user post a comment or reply to
 * one, and asks a logged-in user with no nickname to set one. initData reads the "bean" extra and
 * sends two GETs, one for the article and one for the first comment page. Every response goes
 * through a callback from createCallback: its type picks the parser ("1" article, "2" comment
 * list, "3" post result), and its mode picks how a comment page merges into the shared comments
 * list. The fields page, lastLoadCount and loading carry paging state between those callbacks, the
 * footer click in onItemClick and the send button.
 */
package com.belrilix.raltafen.ui.activity.home;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.adapter.CommentsAdapter;
import com.belrilix.raltafen.bean.AnalystEntity;
import com.belrilix.raltafen.bean.CommentContentEntity;
import com.belrilix.raltafen.bean.CommentsEntity;
import com.belrilix.raltafen.bean.MessegeEntity;
import com.belrilix.raltafen.config.ApiUrls;
import com.belrilix.raltafen.config.FormatUtils;
import com.belrilix.raltafen.ui.activity.BaseActivity;
import com.raltafen.util.AppUtil;
import com.raltafen.util.ImageLoader;
import com.raltafen.util.JsonUtil;
import com.raltafen.util.ToastUtils;
import com.belrilix.raltafen.widget.CommonListView;
import com.belrilix.raltafen.widget.LoadingDialog;
import com.belrilix.raltafen.widget.dialog.InputDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeMessegeDetailsActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private ImageView backImage, headImage;
    private TextView nameText, dateText, titleText, contentText, commentsCountText;
    private EditText commentEdit;
    private Button sendButton;
    /**
     * Set in initData from the intent. Its id keys every article and comment request, and its
     * author fills the name field.
     */
    private MessegeEntity messageEntity;

    private RelativeLayout emptyView;

    private LoadingDialog loadingDialog;
    private CommonListView commentListView;
    private CommentsAdapter commentAdapter;
    /**
     * Backing list shared with CommentsAdapter. Callbacks change it in place and then call
     * notifyDataSetChanged, so it must stay the same instance.
     */
    private List<CommentsEntity.ClistBean> comments = new ArrayList<>();

    private TextView footerView;

    /**
     * Number of the last comment page requested, starting at 1. A footer tap pre-increments it,
     * and a failed footer load steps it back.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * Mode used by footer taps, where the page is appended and loading is cleared. Mode 2 replaces
     * the trailing partial page instead, and any other value (0) rebuilds the list.
     */
    private final int refreshType = 1;
    private final int loadMoreType = 2;
    /**
     * True while a footer request is in flight, so repeated footer taps send at most one request.
     */
    private boolean loading = false;
    /**
     * Size of the trailing partial page in comments, or 0 when the last page loaded was full; for
     * example, 27 comments at 20 per page gives 7.
     */
    private int lastLoadCount = 0;

    @Override
    protected void setupContentView(Bundle savedInstanceState) {
        setContentView(R.layout.home_content_messege_details_layout);
        View decorView = getWindow().getDecorView();
        // ask a logged-in user without a nickname to set one
        decorView.findViewById(android.R.id.content).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null member counts as empty, so both a missing and an empty nickname open
                    // the dialog; exceptions from the check or the dialog are only printed.
                    if (RaltaFenApplication.getLoginUser() != null && TextUtils.isEmpty(
                            (RaltaFenApplication.getLoginUser().getMember() == null)
                                    ? "" : RaltaFenApplication.getLoginUser().getMember())) {
                        showNicknameDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 3000);

        // Shown until a response arrives, since both callbacks built by createCallback dismiss it
        // on success or error.
        loadingDialog = new LoadingDialog(this, getResources().getString(R.string.common_loding_string));
        loadingDialog.show();
    }

    @Override
    protected void initViews() {
        backImage = (ImageView) findViewById(R.id.actionbar_back_image);
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(this);
        TextView title_text = (TextView) findViewById(R.id.actionbar_title_center_text);
        title_text.setVisibility(View.VISIBLE);
        title_text.setText("详情");

        headImage = (ImageView) findViewById(R.id.home_content_msg_detail_head);
        nameText = (TextView) findViewById(R.id.home_content_msg_detail_name);
        dateText = (TextView) findViewById(R.id.home_content_msg_detail_date);
        contentText = (TextView) findViewById(R.id.home_content_msg_detail_content);
        titleText = (TextView) findViewById(R.id.home_content_msg_detail_content_title);

        commentsCountText = (TextView) findViewById(R.id.home_content_msg_detail_comments_count);
        commentEdit = (EditText) findViewById(R.id.home_content_msg_detail_edittext);
        emptyView = (RelativeLayout) findViewById(R.id.home_content_msg_detail_shafa);
        sendButton = (Button) findViewById(R.id.home_content_msg_detail_send);
        sendButton.setOnClickListener(this);

        commentListView = (CommonListView) findViewById(R.id.home_content_msg_detail_listview);
        commentAdapter = new CommentsAdapter(comments, this);
        commentListView.setOnItemClickListener(this);
        // The footer becomes the list row after the last comment, which is why onItemClick treats
        // position == comments.size() as a footer tap.
        addLoadMoreFooter();
        commentListView.setAdapter(commentAdapter);
    }

    private void addLoadMoreFooter() {
        footerView = new TextView(this);
        footerView.setBackgroundColor(getResources().getColor(R.color.common_gray_bg));
        footerView.setText("点击加载更多");
        footerView.setGravity(Gravity.CENTER);
        footerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        footerView.setTextColor(getResources().getColor(R.color.common_text_color2));
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.dp_px_180));
        footerView.setLayoutParams(params);
        // Stays hidden until a mode-0 load returns at least a full page.
        footerView.setVisibility(View.GONE);
        commentListView.addFooterView(footerView);
    }

    @Override
    protected void initData() {
        // getExtras() is dereferenced directly, so the launching intent must carry extras; a null
        // "bean" skips every request and the avatar.
        messageEntity = (MessegeEntity) getIntent().getExtras().getSerializable("bean");
        if (messageEntity != null) {
            // Article request; type "1" ignores the mode argument.
            OkHttpUtils.get()
                    .url(ApiUrls.analystUrl(messageEntity.getId()))
                    .tag(this)
                    .build()
                    .execute(createCallback("1", 0));
            // The first comment page loads with the article (mode 0 replaces the whole list).
            OkHttpUtils.get()
                    .url(ApiUrls.commentListUrl(messageEntity.getId(), page, pageSize))
                    .tag(this)
                    .build()
                    .execute(createCallback("2", 0));

            // The avatar comes from the passed entity, not from the article response.
            ImageLoader.getInstance().loadAvatar(context, messageEntity.getAuthorpic(), headImage);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_content_msg_detail_send:
                // When no one is logged in, the typed text is discarded along with the toast.
                if (RaltaFenApplication.getLoginUser() == null) {
                    Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                    commentEdit.setText("");
                    return;
                }
                // The text is trimmed, so input made only of whitespace counts as empty.
                String content = commentEdit.getText().toString().trim();
                if (TextUtils.isEmpty(content) && content.equals("")) {
                    Toast.makeText(this, "请输入内容!", Toast.LENGTH_SHORT).show();
                    commentEdit.setText("");
                    return;
                }
                // The box is cleared before sending; if the post fails, onError only shows a
                // toast.
                commentEdit.setText("");
                CommentContentEntity comment = new CommentContentEntity();
                comment.setItemid(messageEntity.getId());
                comment.setInfo(content);
                comment.setModel("news");
                String contentJson = JsonUtil.toJson(comment);
                // The user's token goes in the URL. The reply is handled as type "3", which may
                // reload the current comment page.
                OkHttpUtils.postString().url(ApiUrls.commentAddUrl(RaltaFenApplication.getLoginUser().getToken())).content(contentJson)
                        .mediaType(MediaType.parse("application/json; charset=utf-8"))
                        .build()
                        .execute(createCallback("3", 0));
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(sendButton.getWindowToken(), 0);
                break;
            case R.id.actionbar_back_image:
                finishActivity();
                break;
        }

    }

    /**
     * Both arguments are captured per request, so every call carries its own parser choice and
     * merge mode into the shared handler.
     */
    private StringCallback createCallback(final String type, final int refreshMode) {
        return new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                handleResponse(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Any failure dismisses the loading dialog. Only a footer load resets loading and
                // rolls page back, so the next tap asks for the same page again; for example, a
                // failed page 3 goes back to 2.
                loadingDialog.dismiss();
                if (type == "3") {
                    Toast.makeText(HomeMessegeDetailsActivity.this, "发送失败！", Toast.LENGTH_SHORT).show();
                }
                if (refreshMode == refreshType) {
                    loading = false;
                    if (page > 1) {
                        page--;
                    }
                }
            }

            public void handleResponse(String response, int id) {
                loadingDialog.dismiss();
                switch (type) {
                    case "1":
                        // Article fields are bound only when errmsg is "ok"; a body that parses to
                        // null is ignored.
                        AnalystEntity entity = JsonUtil.fromJson(response, AnalystEntity.class);
                        if (entity != null) {
                            if (entity.getErrmsg().equalsIgnoreCase("ok")) {
                                bindArticle(entity);
                            }
                        }
                        break;
                    case "2":
                        // A null parse or an errmsg other than "ok" leaves comments and the
                        // adapter untouched.
                        CommentsEntity centity = JsonUtil.fromJson(response, CommentsEntity.class);
                        if (centity == null) {
                            break;
                        }
                        if (centity.getErrmsg().equalsIgnoreCase("ok")) {
                            if (refreshMode == refreshType) {
                                loading = false;
                                if (centity.getClist() != null && centity.getClist().size() > 0) {
                                    // lastLoadCount records a short page: 20 items give 0, 7 items
                                    // give 7. This mode leaves the footer text and the count label
                                    // unchanged, and an empty page changes nothing.
                                    if (centity.getClist().size() % pageSize != 0) {
                                        lastLoadCount = centity.getClist().size();
                                    } else {
                                        lastLoadCount = 0;
                                    }
                                    comments.addAll(comments.size(), centity.getClist());
                                }
                            } else if (refreshMode == loadMoreType) {
                                if (centity.getClist() != null && centity.getClist().size() > 0) {
                                    // drop the partial page loaded before, it comes again in this response
                                    if (lastLoadCount != 0) {
                                        // For example, 27 comments with lastLoadCount 7 give count
                                        // 20, so indices 26 down to 20 are removed. Then the
                                        // reloaded page, say of 8 items, is appended, giving 28
                                        // comments and lastLoadCount 8. Removing from the end
                                        // keeps the lower indices valid.
                                        int size = comments.size();
                                        int count = size - lastLoadCount;
                                        for (int i = size - 1; i >= count; i--) {
                                            comments.remove(i);
                                        }
                                    }
                                    // A full page restores the load-more text, and a short one
                                    // shows the no-more text from resources.
                                    if (centity.getClist().size() % pageSize == 0) {
                                        lastLoadCount = 0;
                                        footerView.setText("点击加载更多");
                                    } else {
                                        lastLoadCount = centity.getClist().size();
                                        footerView.setText(getResources().getString(R.string.foorterview_nodata));
                                    }
                                    // The label shows the server total nums, not comments.size(),
                                    // and 0 when nums is null.
                                    commentsCountText.setText("(" + (centity.getNums() == null ? 0 : centity.getNums()) + ")");
                                    comments.addAll(comments.size(), centity.getClist());
                                }
                            } else {
                                // A non-empty page replaces whatever was listed before and hides
                                // the empty view.
                                if (centity.getClist() != null && centity.getClist().size() > 0) {
                                    if (comments != null && comments.size() > 0) {
                                        comments.clear();
                                    }
                                    emptyView.setVisibility(View.GONE);
                                    commentsCountText.setText("(" + (centity.getNums() == null ? 0 : centity.getNums()) + ")");
                                    comments.addAll(centity.getClist());
                                    // A partial first page is remembered, as the other modes do.
                                    lastLoadCount = comments.size() % pageSize;
                                    // The footer appears only when a full page came back, for
                                    // example 20 of 20; with 12 there is no next page to offer.
                                    if (comments.size() >= pageSize) {
                                        footerView.setVisibility(View.VISIBLE);
                                    } else {
                                        footerView.setVisibility(View.GONE);
                                    }
                                } else {
                                    commentsCountText.setText("(0)");
                                    emptyView.setVisibility(View.VISIBLE);
                                    // break skips notifyDataSetChanged because comments was not
                                    // changed on this path.
                                    break;
                                }
                            }
                            commentAdapter.notifyDataSetChanged();
                        }
                        break;
                    case "3":
                        // The reload happens only when the last page was partial, because only
                        // then can the new comment fit on the current page. It uses loadMoreType
                        // so the stale partial page is replaced instead of duplicated.
                        // An empty list reloads as a whole (mode 0), which also hides the empty view.
                        if (lastLoadCount != 0 || comments.isEmpty()) {
                            // It reuses page, so the reload asks for the page loaded last, for
                            // example page 2 after one footer tap.
                            OkHttpUtils.get()
                                    .url(ApiUrls.commentListUrl(messageEntity.getId(), page, pageSize))
                                    .tag(HomeMessegeDetailsActivity.this)
                                    .build()
                                    .execute(createCallback("2", comments.isEmpty() ? 0 : loadMoreType));
                        }
                        break;
                }
            }
        };
    }

    /**
     * Called only after errmsg was "ok", and it reads getResult() without a null check; the author
     * name comes from the intent entity.
     */
    private void bindArticle(AnalystEntity entity) {
        titleText.setText(entity.getResult().getTitle());
        contentText.setText(entity.getResult().getInfo());
        dateText.setText(FormatUtils.formatTime(entity.getResult().getAddtime()));
        nameText.setText(messageEntity.getAuthor());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored until at least one comment is loaded.
        if (comments == null || comments.size() <= 0) {
            return;
        }

        // A position equal to the list size is the footer row below the last comment.
        if (comments.size() == position) {
            if (!loading) {
                // count is the number of comments expected after `page` full pages. For example,
                // page 2 gives 40. With 39 loaded, 39 < 40, so the footer says there is nothing
                // more and no request is sent.
                int count = pageSize + pageSize * (page - 1);
                if (comments.size() < count) {
                    footerView.setText("无更多内容");
                } else {
                    // loading is set before the request and cleared either by the refreshType
                    // response branch or by onError.
                    loading = true;
                    OkHttpUtils.get()
                            .url(ApiUrls.commentListUrl(messageEntity.getId(), ++page, pageSize))
                            .tag(this)
                            .build()
                            .execute(createCallback("2", refreshType));
                }
            }
        } else {
            // Tapping a comment starts a reply: the box becomes "@member " with the cursor at the
            // end. The trimmed text is compared with "@member", so tapping the same comment again
            // keeps the prefilled text, while any other typed text is replaced.
            String author = comments.get(position).getMember();
            if (!TextUtils.isEmpty(author) && !("@" + author).equals(commentEdit.getText().toString().trim())) {
                commentEdit.setText("@" + author + " ");
                Editable etext = commentEdit.getText();
                Selection.setSelection(etext, etext.length());
            }
        }
    }

    /**
     * Confirm passes the text to updateNickname, and both confirm and cancel close the dialog.
     */
    private void showNicknameDialog() {
        final InputDialog dialog = new InputDialog(this);
        dialog.show();
        dialog.setInputListener(new InputDialog.InputListener() {
            @Override
            public void onConfirm(String text) {
                updateNickname(text);
                dialog.cancel();
            }

            @Override
            public void onCancel() {
                dialog.cancel();
            }
        });
    }

    /**
     * Empty input is ignored, and names containing * are rejected locally before any request is
     * sent.
     */
    private void updateNickname(final String nickname) {
        if (TextUtils.isEmpty(nickname)) {
            return;
        }

        if (nickname.contains("*")) {
            ToastUtils.showShort("不能包含*号");
            return;
        }

        // Reads the login user's token; the dialog that leads here opens only when a login user
        // exists.
        String url = ApiUrls.saveNicknameUrl(RaltaFenApplication.getLoginUser().getToken());

        JSONObject json = new JSONObject();
        try {
            json.put("nickname", nickname);

            OkHttpUtils.postString().url(url).content(json.toString())
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            handleResponse(response, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtils.showShort("网络链接失败");
                        }

                        public void handleResponse(String response, int id) {
                            try {
                                JSONObject object = new JSONObject(response);
                                // errcode arrives as a JSON string and is parsed to int. Code 0
                                // also stores the new name on the login user and persists it under
                                // "infokey", while 15052 shows the success toast without changing
                                // local data.
                                int errCode = Integer.parseInt(object.getString("errcode"));
                                switch (errCode) {
                                    case 0:
                                        RaltaFenApplication.getLoginUser().setMember(nickname);
                                        AppUtil.saveObject(RaltaFenApplication.getLoginUser(), "infokey");
                                        ToastUtils.showShort("修改昵称成功");
                                        break;
                                    case 15052:
                                        ToastUtils.showShort("修改昵称成功");
                                        break;
                                    default:
                                        ToastUtils.showShort("修改昵称失败");
                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the requests built with tag(this) before teardown, so their callbacks no longer
        // run against this activity's views.
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }
}
