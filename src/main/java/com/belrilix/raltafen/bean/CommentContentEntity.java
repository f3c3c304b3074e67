/*
 * Carries the string fields of a comment or reply to be submitted, each set and read through a
 * plain getter and setter pair. Nothing here checks that the reply fields are set together, and
 * any field left unset stays null.
 */
package com.belrilix.raltafen.bean;

import java.io.Serializable;

/**
 * 发表评论/回复的内容, 由JsonUtil按字段名转成提交的json
 */
public class CommentContentEntity implements Serializable {
	/* 被评论的资讯或晒单id */
	private String itemid;
	private String info;
	/* news 或 showbill */
	private String model;
	/* 回复时: 一级评论id */
	private String commentId;
	/* 回复时: 被回复的回复id */
	private String messageId;
	/* 回复时: 被回复人id */
	private String receiverId;
	/* 回复时: 被回复人名称 */
	private String receiverMember;

	public String getItemid() {
		return itemid;
	}

	/**
	 * Each setter stores the value as given, so null and empty strings are accepted alike.
	 */
	public void setItemid(String itemid) {
		this.itemid = itemid;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public String getReceiverMember() {
		return receiverMember;
	}

	public void setReceiverMember(String receiverMember) {
		this.receiverMember = receiverMember;
	}
}
