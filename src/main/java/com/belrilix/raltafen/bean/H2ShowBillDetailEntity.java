/*
 * Holds the detail of one opinion post in public fields with no accessors; fromJson fills them
 * from a JSON object, including the list of image addresses.
 */
package com.belrilix.raltafen.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @Title:H2ShowBillDetailEntity
 * @Description:观点详情信息
 */
public class H2ShowBillDetailEntity implements IEntity {
	public String id;
	/*
	 * 观点详细信息
	 */
	public String info;
	/*
	 * 用户id
	 */
	public String uid;

	public String jmember;

	public String addtime;
	// 点赞人
	public String likes;

	// 点击
	public String hits;

	// 评论人数
	public String replies;

	// 用户图片
	public String upic;

	// 用户认证信息
	public String certification;
	// 用户名称
	public String member;

	// 是否点过赞
	public String iflike;

	// 图片
	public List<String> pic = new ArrayList<String>();

	@Override
	public void fromJson(JSONObject object) {
		try {
			id = object.getString("id");
			info = object.getString("info");
			uid = object.getString("uid");
			jmember = object.getString("jmember");
			addtime = object.getString("addtime");
			likes = object.getString("likes");
			hits = object.getString("hits");
			replies = object.getString("replies");
			upic = object.getString("upic");
			certification = object.getString("certification");
			member = object.getString("member");
			iflike = object.getString("iflike");
			JSONArray jsonArray = object.getJSONArray("pic");
			// pic is created with the object and emptied here only after the pic array was found,
			// so parsing the same object again replaces the images rather than adding to them.
			if (pic.size() > 0) {
				pic.clear();
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				// The cast throws if an element is not a string; the broad catch below then leaves
				// pic holding only the elements before it.
				pic.add((String) jsonArray.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
