/*
 * Lets the signed-in user edit their nickname and save it to the server. initViews prefills the
 * edit box from the application's current user, and the save text in the action bar calls
 * submitNick. submitNick rejects any nickname that contains an asterisk; otherwise it posts a JSON
 * body with a single nickname field to a URL built from the user's token. The asynchronous
 * callback reads errcode from the reply. On 0 it updates the user object and persists it, then
 * closes the screen; on 15052 it reports success and closes without changing the local copy; on
 * any other code it shows a failure message and stays open.
 */
package com.belrilix.raltafen.ui.activity.person;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.bean.UserBean;
import com.belrilix.raltafen.config.ApiUrls;
import com.belrilix.raltafen.ui.activity.BaseActivity;
import com.raltafen.util.AppUtil;
import com.raltafen.util.ToastUtils;
import com.belrilix.raltafen.widget.LoadingDialog2;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类 <code>PersonNickActivity</code>个人修改昵称界面
 *
 */
public class PersonNickActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Page name sent to the statistics service when onPause ends the page view.
     */
    private static final String TAG = PersonNickActivity.class.getSimpleName();
    /**
     * The current user, captured in initViews and null when nobody is signed in; submitNick then
     * returns without doing anything. The same object is changed and saved after a successful
     * update.
     */
    private UserBean user;
    private EditText nickEdit;
    /**
     * A new loading dialog is assigned on every submission, and whichever callback runs dismisses
     * it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void setupContentView(Bundle savedInstanceState) {
        setContentView(R.layout.person_nick_activity);
        initActionBar();
    }

    @Override
    protected void initViews() {
        nickEdit = (EditText) findViewById(R.id.nick_edit);
        user = RaltaFenApplication.getCurrentUser();
        if (user != null) {
            // getMember holds the nickname; the success path writes the edited text back through
            // setMember.
            nickEdit.setText(user.getMember());
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_image:
                finishActivity();
                break;
            case R.id.actionbar_title_optional_add_tv:
                submitNick();
                break;
            default:
                break;
        }
    }

    private void submitNick() {
        // An empty string passes the checks below and is sent unchanged.
        String nickString = nickEdit.getText().toString();
        if (user == null) {
            return;
        }
        // The asterisk is the only local check; length and other characters are left to the
        // server.
        if (nickString.contains("*")) {
            ToastUtils.showShort("不能包含*号");
        } else {
            // The token travels in the URL, not in the JSON body.
            String url = ApiUrls.saveNicknameUrl(user.getToken());
            JSONObject json = new JSONObject();

            progressDialog = new LoadingDialog2(this);
            progressDialog.show();
            try {
                json.put("nickname", nickString);

                OkHttpUtils.postString().url(url).content(json.toString())
                        .mediaType(MediaType.parse("application/json; charset=utf-8")).build()
                        .execute(new StringCallback() {
                            @Override
                            public void onResponse(String response, int id) {
                                handleResponse(response, id);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // On a transport failure the screen stays open, so the user can
                                // press save again.
                                ToastUtils.showShort("网络链接失败");
                                progressDialog.dismiss();
                            }

                            public void handleResponse(String response, int id) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // getString also accepts a numeric JSON value and returns it
                                    // as text, so errcode may arrive as a number or a string.
                                    int errcode = Integer.parseInt(jsonObject.getString("errcode"));
                                    switch (errcode) {
                                        case 0:
                                            // Takes the text in the edit box at the time of the
                                            // reply, not the value that was sent, then persists
                                            // the whole user object under the key infokey.
                                            user.setMember(nickEdit.getText().toString());
                                            AppUtil.saveObject(user, "infokey");
                                            ToastUtils.showShort("修改昵称成功");
                                            finishActivity();
                                            break;
                                        // Shows the same success message, but neither the
                                        // in-memory user nor the saved copy gets the new nickname.
                                        case 15052:
                                            ToastUtils.showShort("修改昵称成功");
                                            finishActivity();
                                            break;
                                        default:
                                            ToastUtils.showShort("修改昵称失败");
                                            break;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Runs after every handled code and after a JSON parse failure, so
                                // the dialog closes in each of those cases; for codes 0 and 15052
                                // the activity has already been asked to finish.
                                progressDialog.dismiss();
                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initActionBar() {
        ImageView back = (ImageView) findViewById(R.id.actionbar_back_image);
        TextView title = (TextView) findViewById(R.id.actionbar_title_center_text);
        TextView submitView = (TextView) findViewById(R.id.actionbar_title_optional_add_tv);

        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        submitView.setVisibility(View.VISIBLE);

        title.setText("修改昵称");
        submitView.setText("保存");

        back.setOnClickListener(this);
        submitView.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        StatService.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        StatService.onPause(this);
        // Also ends the page view under TAG; the other screens here only pause the session.
        StatService.onPageEnd(this, TAG);
        super.onPause();
    }

}
