/*
 * Holds one news item with ids, title, summary, image and time, filled by fromJson and read
 * through getters.
 */
package com.belrilix.raltafen.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 大额资金出没使用
 * 
 * 
 */
public class InformationEntity implements IEntity {
	/* 新闻ID */
	private String id;
	/* 快讯ID */
	private String lid;
	/* 标题 */
	private String title;
	/* 内容 */
	private String roundup;
	/* 添加时间 */
	private String addtime;
	/* 图片 */
	private String image;

	@Override
	public void fromJson(JSONObject jsonObject) {
		// image is read before addtime, unlike the field order, so a missing image leaves addtime
		// null as well; errors are printed, not thrown.
		try {
			this.id = jsonObject.getString("id");
			this.lid = jsonObject.getString("lid");
			this.title = jsonObject.getString("title");
			this.roundup = jsonObject.getString("roundup");
			this.image = jsonObject.getString("image");
			this.addtime = jsonObject.getString("addtime");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getId() {
		return id;
	}

	public String getLid() {
		return lid;
	}

	public String getTitle() {
		return title;
	}

	public String getRoundup() {
		return roundup;
	}

	public String getImage() {
		return image;
	}

	public String getAddtime() {
		return addtime;
	}

}
