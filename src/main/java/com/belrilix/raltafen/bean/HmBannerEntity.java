/*
 * Parses the home banner list from the "list" array of a JSON object, building one ListBean per
 * element; each ListBean reads its picture and link strings.
 */
package com.belrilix.raltafen.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页轮播图
 */
public class HmBannerEntity implements IEntity {
	private List<ListBean> list = new ArrayList<ListBean>();

	public List<ListBean> getList() {
		return list;
	}

	@Override
	public void fromJson(JSONObject json) {
		// The first failing element ends the loop with only a printed stack trace, so beans added
		// before it are kept. Calling fromJson again appends to the list instead of replacing it.
		try {
			JSONArray jsonArray = json.getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				ListBean bean = new ListBean();
				bean.fromJson(jsonArray.getJSONObject(i));
				list.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static class ListBean implements IEntity {
		/* 图片地址 */
		private String pic;
		/* 点击跳转地址 */
		private String url;

		@Override
		public void fromJson(JSONObject json) {
			try {
				this.pic = json.getString("pic");
				this.url = json.getString("url");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public String getPic() {
			return pic;
		}

		public String getUrl() {
			return url;
		}
	}
}
