/*
 * Holds an error code, a message and an access token from a JSON reply, filled by fromJson and
 * exposed through getters.
 */
package com.belrilix.raltafen.bean;

import org.json.JSONObject;

/**
 * 
 * 
 * 微信-绑定账户
 * 
 * 
 */

public class HmSettingEntity implements IEntity {
	private int errcode;

	private String errmsg;

	private String access_token;

	@Override
	public void fromJson(JSONObject json) {
		try {
			// errcode is read first; if that read fails, errcode stays 0 and both strings stay
			// null.
			this.errcode = json.getInt("errcode");
			this.errmsg = json.getString("errmsg");
			this.access_token = json.getString("access_token");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getErrcode() {
		return errcode;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public String getAccess_token() {
		return access_token;
	}

}
