/*
 * Holds one market-opinion post: fromJson copies its text fields and image list from a JSON
 * object, and getters expose them. Only level, hits, replies, likes and iflike have setters, so
 * only those counts and flags can change after parsing; every other field changes only through
 * fromJson.
 */
package com.belrilix.raltafen.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 行情观点使用
 * 
 * 
 */
public class BillShowEntity implements IEntity {
	private String bid;

	/* 用户名称 */
	private String member;

	/* 会员等级 */
	private String level;

	/* 是否置顶 */
	private String top;

	/* 用户头像地址 */
	private String upic;

	/* 内容 */
	private String text;

	/* 点赞数 */
	private String likes;

	/* 本条分享总回复数量 */
	private String replies;

	/* 发布时间 */
	private String addtime;

	/* 加V认证 */
	private String certification;

	/* 是否点赞 */
	private String iflike;

	/* 浏览量 */
	private String hits;

	/* 图片地址列表 */
	private List<String> pic;

	@Override
	public void fromJson(JSONObject json) {
		// Every field except pic is a plain string copy; a missing key aborts the rest of the
		// copy, and the exception is printed, not thrown.
		try {
			this.bid = json.getString("bid");
			this.member = json.getString("member");
			this.upic = json.getString("upic");
			this.text = json.getString("text");
			this.likes = json.getString("likes");
			this.replies = json.getString("replies");
			this.addtime = json.getString("addtime");
			this.certification = json.getString("certification");
			this.iflike = json.getString("iflike");
			this.hits = json.getString("hits");
			this.level = json.getString("level");
			// pic is read before top, so a missing or non-array pic leaves top unset; pic itself
			// keeps its old value until the array is found.
			JSONArray jsonArray = json.getJSONArray("pic");
			// A new list on each call means parsing again replaces the image list instead of
			// adding to it.
			this.pic = new ArrayList<String>();
			for (int i = 0; i < jsonArray.length(); i++) {
				this.pic.add(jsonArray.getString(i));
			}
			this.top = json.getString("top");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getBid() {
		return bid;
	}

	public String getMember() {
		return member;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getTop() {
		return top;
	}

	public String getUpic() {
		return upic;
	}

	public String getText() {
		return text;
	}

	public String getLikes() {
		return likes;
	}

	public String getReplies() {
		return replies;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getCertification() {
		return certification;
	}

	public String getHits() {
		return hits;
	}

	public void setHits(String hits) {
		this.hits = hits;
	}

	public String getIflike() {
		return iflike;
	}

	public void setReplies(String replies) {
		this.replies = replies;
	}

	public void setLikes(String likes) {
		this.likes = likes;
	}

	public List<String> getPic() {
		return pic;
	}

	public void setIflike(String iflike) {
		this.iflike = iflike;
	}
}
