/*
 * Holds the two strings of a like to submit, the target id and its model, set and read through
 * plain getters and setters.
 */
package com.belrilix.raltafen.bean;

import java.io.Serializable;

/**
 * 点赞提交的内容, 由JsonUtil按字段名转成json
 */
public class LikesEntity implements Serializable {
	/* 被点赞的晒单id */
	private String itemid;
	/* showbill */
	private String model;

	public String getItemid() {
		return itemid;
	}

	public void setItemid(String itemid) {
		this.itemid = itemid;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}
}
