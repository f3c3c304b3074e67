/*
 * Holds a comment-list response: an error code and message, the total as a string, and the comment
 * rows, each with author, text, time and avatar; everything is read-only.
 */
package com.belrilix.raltafen.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 资讯评论列表, 由JsonUtil按字段名解析
 */
public class CommentsEntity implements Serializable {
	private int errcode;
	private String errmsg;
	/* 评论总数 */
	private String nums;
	/**
	 * clist stays null when it is never filled, so check it before iterating. nums is text and
	 * must be parsed to get a count.
	 */
	private List<ClistBean> clist;

	public int getErrcode() {
		return errcode;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public String getNums() {
		return nums;
	}

	public List<ClistBean> getClist() {
		return clist;
	}

	public static class ClistBean implements Serializable {
		/* 评论人 */
		private String member;
		private String info;
		private String addtime;
		/* 头像 */
		private String pic;

		public String getMember() {
			return member;
		}

		public String getInfo() {
			return info;
		}

		public String getAddtime() {
			return addtime;
		}

		public String getPic() {
			return pic;
		}
	}
}
