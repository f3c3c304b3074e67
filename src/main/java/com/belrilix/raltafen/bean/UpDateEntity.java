/*
 * Reads an update-check response into public fields in the order errcode, errmsg, tips, vername,
 * size. A missing key stops reading at that point, so the later strings stay null and errcode
 * stays 0 if it never arrives.
 */
package com.belrilix.raltafen.bean;

import org.json.JSONObject;

public class UpDateEntity implements IEntity {
    public int errcode;
    public String errmsg;
    public String tips;
    public String vername;
    public String size;

    @Override
    public void fromJson(JSONObject json) {
        try {
            errcode = json.getInt("errcode");
            errmsg = json.getString("errmsg");
            tips = json.getString("tips");
            vername = json.getString("vername");
            size = json.getString("size");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
