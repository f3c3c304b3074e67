/*
 * Holds one advertising image entry; fromJson fills it from a JSON object, and every field also
 * has a getter and a setter, so entries can be built or edited without JSON.
 */
package com.belrilix.raltafen.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载广告图片实体类Bean
 * 
 * 
 */

public class LoopEntity implements IEntity {
	/* 广告id */
	private String id;

	/* 广告标题 */
	private String title;

	/* 展示地址 */
	private String showurl;

	/* 广告类型 */
	private String ntype;

	/* 发布日期 */
	private String pdate;

	/* 添加日期 */
	private String addtime;

	@Override
	public void fromJson(JSONObject json) {
		// Keys are read in declaration order; the first missing key stops the copy, leaving that
		// field and the later ones unchanged, and the exception is only printed.
		try {
			this.id = json.getString("id");
			this.title = json.getString("title");
			this.showurl = json.getString("showurl");
			this.ntype = json.getString("ntype");
			this.pdate = json.getString("pdate");
			this.addtime = json.getString("addtime");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getShowurl() {
		return showurl;
	}

	public void setShowurl(String showurl) {
		this.showurl = showurl;
	}

	public String getNtype() {
		return ntype;
	}

	public void setNtype(String ntype) {
		this.ntype = ntype;
	}

	public String getPdate() {
		return pdate;
	}

	public void setPdate(String pdate) {
		this.pdate = pdate;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

}
