/*
 * Holds one comment on an opinion post together with its second-level replies; fromJson copies the
 * comment's own fields and builds one H2ShowBillDetailsCmtChildEntity per element of the message
 * array.
 */
package com.belrilix.raltafen.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @Title:H2ShowBillDetailsCmtEntity
 * @Description:观点评论信息
 */
public class H2ShowBillDetailsCmtEntity implements IEntity {
	public String id;

	public String info;

	public String uid;

	public String addtime;

	public String itemid;

	public String level;

	/**
	 * hasMore is kept as the server's text and is not interpreted here.
	 */
	public String hasMore;

	// 二级评论
	public List<H2ShowBillDetailsCmtChildEntity> messages = new ArrayList<H2ShowBillDetailsCmtChildEntity>();

	// 用户名称
	public String member;
	// 用户头像
	public String pic;
	// 用户认证信息
	public String certification;

	@Override
	public void fromJson(JSONObject object) {
		try {
			id = object.getString("id");
			info = object.getString("info");
			uid = object.getString("uid");
			addtime = object.getString("addtime");
			itemid = object.getString("itemid");
			hasMore = object.getString("hasMore");
			member = object.getString("member");
			pic = object.getString("pic");
			certification = object.getString("certification");
			level = object.getString("level");

			// message may arrive as a string instead of an array; in that case messages is left as
			// it was, which is empty for a new object. A missing message key throws here and also
			// skips the replies.
			if (!(object.get("message") instanceof String)) {
				if (messages.size() > 0) {
					messages.clear();
				}
				JSONArray jsonArray2 = object.getJSONArray("message");
				for (int i = 0; i < jsonArray2.length(); i++) {
					H2ShowBillDetailsCmtChildEntity entity = new H2ShowBillDetailsCmtChildEntity();
					entity.fromJson(jsonArray2.getJSONObject(i));
					messages.add(entity);

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
