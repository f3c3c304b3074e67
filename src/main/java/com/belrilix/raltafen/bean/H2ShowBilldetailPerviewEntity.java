/*
 * Holds one short preview record, with a user id, name, picture and time, in public string fields
 * filled by fromJson.
 */
package com.belrilix.raltafen.bean;

import org.json.JSONObject;

/**
 * 
 * @Title:H2ShowBilldetailPerviewEntity
 */
public class H2ShowBilldetailPerviewEntity implements IEntity {

	/*
	 * 用户id
	 */
	public String uid;
	// 时间戳
	public String addtime;
	// 字符串类型的id
	public String vid;

	public String id;
	// 用户名称
	public String member;

	// 图片
	public String pic;

	@Override
	public void fromJson(JSONObject object) {

		// The first missing key stops the copy; the fields after it stay null and the error is
		// only printed.
		try {
			uid = object.getString("uid");
			addtime = object.getString("addtime");
			vid = object.getString("vid");
			id = object.getString("id");
			member = object.getString("member");
			pic = object.getString("pic");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
