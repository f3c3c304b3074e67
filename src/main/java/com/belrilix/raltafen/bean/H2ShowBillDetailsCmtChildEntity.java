/*
 * Holds one second-level reply under an opinion comment in public fields, all copied as strings
 * from one JSON object.
 */
package com.belrilix.raltafen.bean;

import org.json.JSONObject;

/**
 * 
 * @Title:H2ShowBillDetailsCmtChildEntity
 * @Description:观点评论的二级评论
 */
public class H2ShowBillDetailsCmtChildEntity implements IEntity {
	public String id;

	public String send_id;

	public String receiver_id;

	public String comment_id;

	public String message_id;

	public String content;

	public String add_time;

	public String sendMember;

	public String sendPic;

	public String receiverMember;

	public String receiverPic;

	/**
	 * H2ShowBillDetailsCmtEntity.fromJson calls this for each element of its message array;
	 * because errors are caught here, a reply with a missing key is still added to the parent,
	 * partly filled.
	 */
	@Override
	public void fromJson(JSONObject object) {
		try {
			id = object.getString("id");
			send_id = object.getString("send_id");
			receiver_id = object.getString("receiver_id");
			comment_id = object.getString("comment_id");
			message_id = object.getString("message_id");
			content = object.getString("content");
			add_time = object.getString("add_time");
			sendMember = object.getString("sendMember");
			sendPic = object.getString("sendPic");
			receiverMember = object.getString("receiverMember");
			receiverPic = object.getString("receiverPic");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
