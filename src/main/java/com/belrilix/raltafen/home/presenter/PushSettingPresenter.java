/*
 * Lets the user switch five push-notification settings on and off and mirrors each accepted change
 * into the cached current user. At construction the checkboxes are filled from the cached UserBean
 * when the network is up and a user is signed in; only after that is this class attached as their
 * listener. Each toggle puts one key with "1" or "0" into pendingParams, records the box and key,
 * disables all boxes and POSTs the map as JSON. On success the matching cached field is set from
 * the box's state. On failure or error the boxes are reset from the cache, with ignoreChange set
 * so the reset does not post again.
 */
package com.belrilix.raltafen.home.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.bean.HmSettingEntity;
import com.belrilix.raltafen.bean.UserBean;
import com.belrilix.raltafen.config.ApiUrls;
import com.belrilix.raltafen.net.request.PostRequestView;
import com.belrilix.raltafen.net.request.RequestData;
import com.raltafen.util.NetworkUtils;
import com.raltafen.util.ToastUtils;
import com.belrilix.raltafen.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PushSettingPresenter extends PostRequestView implements CompoundButton.OnCheckedChangeListener
{
    /** 宿主了 */
    private Activity activity;
    /** 容器 */
    private LinearLayout checkboxContainer;
    /** 交易提醒 */
    private CheckBox tranCheckBox;
    /** 开市通知 */
    private CheckBox openingCheckBox;
    /** 行情提醒 */
    private CheckBox marketCheckBox;
    /** 圈子提醒 */
    private CheckBox circlesCheckBox;
    /** 资讯提醒 */
    private CheckBox ringCheckBox;

    /** 加载的菊花球 */
    private LoadingDialog loadingDialog;

    /** 正在处理的CehckBox */
    private CheckBox currentCheckBox;

    /**
     * Stored in the cached user: a field equal to "1" checks its box, and any other value leaves
     * it unchecked.
     */
    private final String valueOn = "1";
    private final String valueOff = "0";

    /** 正在处理的键 */
    private String currentKey = null;
    /** 上传的参数 */
    private Map<String, String> pendingParams = new HashMap<>();
    /** 是否使能onCheckedChanged方法 */
    private boolean ignoreChange = false;

    public PushSettingPresenter(Activity activity)
    {
        super(activity);
        this.activity = activity;
        bindViews();
        setupViews();
        loadingDialog = new LoadingDialog(this.activity, "加载中...");
    }

    private void bindViews()
    {
        checkboxContainer = (LinearLayout) activity.findViewById(R.id.person_setting_checkbox_container);
        tranCheckBox = (CheckBox) activity.findViewById(R.id.person_setting_tran_checkbox);
        openingCheckBox = (CheckBox) activity.findViewById(R.id.person_setting_opening_checkbox);
        marketCheckBox = (CheckBox) activity.findViewById(R.id.person_setting_merket_checkbox);
        circlesCheckBox = (CheckBox) activity.findViewById(R.id.person_setting_clric_checkbox);
        ringCheckBox = (CheckBox) activity.findViewById(R.id.person_setting_ring_checkbox);
    }

    private void setupViews()
    {
        /*判断网络*/
        if (!NetworkUtils.isNetworkAvailable(activity) || RaltaFenApplication.getCurrentUser() == null)
        {
            checkboxContainer.setVisibility(View.GONE);
        } else
        {
            checkboxContainer.setVisibility(View.VISIBLE);
            //更新界面上的CheckBox
            syncCheckBoxes();
        }

        // Attached after syncCheckBoxes so that filling the boxes at start does not fire uploads.
        tranCheckBox.setOnCheckedChangeListener(this);
        openingCheckBox.setOnCheckedChangeListener(this);
        marketCheckBox.setOnCheckedChangeListener(this);
        circlesCheckBox.setOnCheckedChangeListener(this);
        ringCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    protected void handleSuccess(String response)
    {
        // Boxes are re-enabled before parsing so the user can try again whatever the result.
        loadingDialog.dismiss();
        setBoxesEnabled(true);
        // An empty response shows no toast and leaves the boxes as they are, with no reset.
        if (!TextUtils.isEmpty(response)) //判断返回值不为空
        {
            JSONObject jsonObject = null;
            HmSettingEntity settingEntity = null;
            /*HmSettingEntity实体类*/
            try
            {
                jsonObject = new JSONObject(response);
                int errcode = jsonObject.getInt("errcode");
                // A non-zero errcode leaves settingEntity null, and so does a JSONException thrown
                // before it is created; both lead to the failure branch below.
                if (errcode == 0)
                {
                    settingEntity = new HmSettingEntity();
                    settingEntity.fromJson(jsonObject);
                } else settingEntity = null;
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            // getErrcode() must also return 0 for the cache to be updated and the success toast
            // shown.
            if (settingEntity != null && settingEntity.getErrcode() == 0)
            {
                //上传成功,否则,上传失败
                //更改缓存值
                if (RaltaFenApplication.getCurrentUser() != null)
                {
                    // The key picks the cached field and the stored value follows the box's
                    // current state; for example, unchecking the trade box stores "0" through
                    // setTranPush.
                    if (currentKey.equals("trade_push"))
                    {
                        if (currentCheckBox.isChecked())
                        {
                            RaltaFenApplication.getCurrentUser().setTranPush(valueOn);
                        } else
                        {
                            RaltaFenApplication.getCurrentUser().setTranPush(valueOff);
                        }
                    } else if (currentKey.equals("opening_push"))
                    {
                        if (currentCheckBox.isChecked())
                        {
                            RaltaFenApplication.getCurrentUser().setOpeningPush(valueOn);
                        } else
                        {
                            RaltaFenApplication.getCurrentUser().setOpeningPush(valueOff);
                        }
                    } else if (currentKey.equals("circles_push"))
                    {
                        if (currentCheckBox.isChecked())
                        {
                            RaltaFenApplication.getCurrentUser().setCirlesPush(valueOn);
                        } else
                        {
                            RaltaFenApplication.getCurrentUser().setCirlesPush(valueOff);
                        }
                    } else if (currentKey.equals("market_push"))
                    {
                        if (currentCheckBox.isChecked())
                        {
                            RaltaFenApplication.getCurrentUser().setMerketPush(valueOn);
                        } else
                        {
                            RaltaFenApplication.getCurrentUser().setMerketPush(valueOff);
                        }
                    } else if (currentKey.equals("info_ring_push"))
                    {
                        if (currentCheckBox.isChecked())
                        {
                            RaltaFenApplication.getCurrentUser().setRingPush(valueOn);
                        } else
                        {
                            RaltaFenApplication.getCurrentUser().setRingPush(valueOff);
                        }
                    }
                }
                // Shown even when no user is cached and nothing was written.
                ToastUtils.showShort("设置成功");
            } else
            {
                //上传失败
                ToastUtils.showShort("设置失败");
                // Set before syncCheckBoxes so that the box flipped back to its cached value does
                // not start a new upload.
                ignoreChange = true;
                syncCheckBoxes();
            }
        }
    }

    @Override
    protected RequestData createRequestInfo()
    {
        // attachStateView passes its own URL and JSON body to postRequest.
        return new RequestData().url("").method("POST").body("");
    }

    public void attachStateView()
    {
        // Uploads only while the block is visible, that is, when a user was signed in and the
        // network was up at construction; otherwise a toggle changes only the box.
        if (checkboxContainer.getVisibility() == View.VISIBLE)
        {
            // Disabling every box stops the user from starting a second change until handleSuccess
            // or onError re-enables them.
            setBoxesEnabled(false);
            postRequest(ApiUrls.updateSettingUrl(RaltaFenApplication.getCurrentUser().getToken()), buildParamsJson());
        }
    }

    /**
     * 组装请求Json
     */
    private String buildParamsJson()
    {
        String params = null;
        try
        {
            // Example: after unchecking the market box, pendingParams is {market_push=0} and the
            // body is {"market_push":"0"}; if building fails, null is returned and posted as the
            // body.
            params = new JSONObject(pendingParams).toString();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public void onError(Exception e)
    {
        super.onError(e);
        // This flag works the same way as in handleSuccess: the reset below must not post again.
        ignoreChange = true;
        loadingDialog.dismiss();
        setBoxesEnabled(true);
        ToastUtils.showShort("设置失败");
        //还原CheckBox
        syncCheckBoxes();
    }

    private void setBoxesEnabled(boolean enabled)
    {
        tranCheckBox.setEnabled(enabled);
        openingCheckBox.setEnabled(enabled);
        marketCheckBox.setEnabled(enabled);
        circlesCheckBox.setEnabled(enabled);
        ringCheckBox.setEnabled(enabled);
    }

    private void syncCheckBoxes()
    {
        // Needs a cached user whose five push fields are non-null, since equals is called on each
        // directly.
        UserBean userBean = RaltaFenApplication.getCurrentUser();
        if (userBean.getTranPush().equals(valueOn))
        {
            tranCheckBox.setChecked(true);
        } else
        {
            tranCheckBox.setChecked(false);
        }
        if (userBean.getOpeningPush().equals(valueOn))
        {
            openingCheckBox.setChecked(true);
        } else
        {
            openingCheckBox.setChecked(false);
        }
        if (userBean.getMerketPush().equals(valueOn))
        {
            marketCheckBox.setChecked(true);
        } else
        {
            marketCheckBox.setChecked(false);
        }
        if (userBean.getCirlesPush().equals(valueOn))
        {
            circlesCheckBox.setChecked(true);
        } else
        {
            circlesCheckBox.setChecked(false);
        }
        if (userBean.getRingPush().equals(valueOn))
        {
            ringCheckBox.setChecked(true);
        } else
        {
            ringCheckBox.setChecked(false);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // The flag is cleared by the first callback that sees it, so it covers one setChecked
        // change; CompoundButton only calls back when the checked state actually changes.
        if(ignoreChange){
            ignoreChange = false;
            return;
        }
        if (pendingParams.size() > 0)
        {
            pendingParams.clear();
        }
        switch (buttonView.getId())
        {
            case R.id.person_setting_tran_checkbox:
                // Each case records its box and key for handleSuccess, puts "1" when checked or
                // "0" when unchecked, then uploads.
                currentCheckBox = tranCheckBox;
                if (!isChecked)
                {
                    //关闭
                    pendingParams.put("trade_push", "0");
                } else
                {
                    //打开
                    pendingParams.put("trade_push", "1");
                }
                currentKey = "trade_push";
                attachStateView();
                break;
            case R.id.person_setting_opening_checkbox:
                currentCheckBox = openingCheckBox;
                if (!isChecked)
                {
                    //关闭
                    pendingParams.put("opening_push", "0");
                } else
                {
                    //打开
                    pendingParams.put("opening_push", "1");
                }
                currentKey = "opening_push";
                attachStateView();
                break;
            case R.id.person_setting_merket_checkbox:
                currentCheckBox = marketCheckBox;
                if (!isChecked)
                {
                    //关闭
                    pendingParams.put("market_push", "0");
                } else
                {
                    //打开
                    pendingParams.put("market_push", "1");
                }
                currentKey = "market_push";
                attachStateView();
                break;
            case R.id.person_setting_clric_checkbox:
                currentCheckBox = circlesCheckBox;
                if (!isChecked)
                {
                    //关闭
                    pendingParams.put("circles_push", "0");
                } else
                {
                    //打开
                    pendingParams.put("circles_push", "1");
                }
                currentKey = "circles_push";
                attachStateView();
                break;
            case R.id.person_setting_ring_checkbox:
                currentCheckBox = ringCheckBox;
                if (!isChecked)
                {
                    //关闭
                    pendingParams.put("info_ring_push", "0");
                } else
                {
                    //打开
                    pendingParams.put("info_ring_push", "1");
                }
                currentKey = "info_ring_push";
                attachStateView();
                break;
            default:
                break;
        }
    }

}
