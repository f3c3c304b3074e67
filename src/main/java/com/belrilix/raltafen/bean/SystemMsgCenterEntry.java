/*
 * Fills a system message item from a JSON object by reading three string keys in order.
 */
package com.belrilix.raltafen.bean;

import org.json.JSONObject;

/**
 * 系统消息 (交易消息/开市提醒) 列表项
 */
public class SystemMsgCenterEntry implements IEntity {
	/* 分类名称 */
	private String catname;
	private String addtime;
	/* 消息内容 */
	private String msg;

	@Override
	public void fromJson(JSONObject json) {
		// A missing key throws inside the try, leaving that field and the ones after it null; the
		// exception is only printed.
		try {
			this.catname = json.getString("catname");
			this.addtime = json.getString("addtime");
			this.msg = json.getString("msg");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getCatname() {
		return catname;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getMsg() {
		return msg;
	}
}
