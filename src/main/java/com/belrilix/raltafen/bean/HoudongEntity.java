/*
 * Fills an activity list item from a JSON object by reading five string keys.
 */
package com.belrilix.raltafen.bean;

import org.json.JSONObject;

/**
 * 活动列表项
 */
public class HoudongEntity implements IEntity {
	private String title;
	/* 开始日期 */
	private String sdate;
	/* 结束日期 */
	private String edate;
	/* 缩略图 */
	private String thumb;
	/* 活动页面路径 */
	private String url;

	@Override
	public void fromJson(JSONObject json) {
		// Keys are read in order, and a missing one makes getString throw. The fields after it
		// then stay null, and the exception is only printed.
		try {
			this.title = json.getString("title");
			this.sdate = json.getString("sdate");
			this.edate = json.getString("edate");
			this.thumb = json.getString("thumb");
			this.url = json.getString("url");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getTitle() {
		return title;
	}

	public String getSdate() {
		return sdate;
	}

	public String getEdate() {
		return edate;
	}

	public String getThumb() {
		return thumb;
	}

	public String getUrl() {
		return url;
	}
}
