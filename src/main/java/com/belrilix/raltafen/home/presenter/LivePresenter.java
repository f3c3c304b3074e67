/*
 * Asks the live endpoint whether a broadcast is on and swaps the given ImageView's icon to match.
 * handleSuccess reads only the errmsg field: "unlive" sets the idle icon and any other value sets
 * the living icon. An empty reply, or JSON that fails to parse or lacks errmsg, leaves the icon as
 * it was.
 */
package com.belrilix.raltafen.home.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.config.ApiUrls;
import com.belrilix.raltafen.net.request.PostRequestView;
import com.belrilix.raltafen.net.request.RequestData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内容描述:直播状态获取
 */
public class LivePresenter extends PostRequestView {
    /**
     * The errmsg value that means nothing is live; any other value counts as live.
     */
    private final String unliveValue = "unlive";
    private ImageView imageView;
    public LivePresenter(Context context, ImageView imageView) {
        super(context);
        this.imageView = imageView;
    }

    @Override
    protected void handleSuccess(String result) {
        if (TextUtils.isEmpty(result)){
            return;
        }
        try {
            JSONObject object = new JSONObject(result);
            String errMsg = object.getString("errmsg");
            if (result != null) {
                if (errMsg.equals(unliveValue)){
                    imageView.setImageResource(R.mipmap.h2_access_shipin);
                }
                else{
                    imageView.setImageResource(R.mipmap.h2_access_shipin_living);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected RequestData createRequestInfo() {
        return new RequestData().setUrl(ApiUrls.isLiveUrl()).setMethod("GET");
    }
}
