/*
 * Holds an analyst article response: an error code and message, plus a nested result with title,
 * body text and add time. All of it is read-only through getters, with no setters or constructor.
 */
package com.belrilix.raltafen.bean;

import java.io.Serializable;

/**
 * 分析师文章详情, 由JsonUtil按字段名解析
 */
public class AnalystEntity implements Serializable {
	private int errcode;
	private String errmsg;
	private ResultBean result;

	public int getErrcode() {
		return errcode;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public ResultBean getResult() {
		return result;
	}

	public static class ResultBean implements Serializable {
		private String title;
		/* 正文 */
		private String info;
		private String addtime;

		public String getTitle() {
			return title;
		}

		public String getInfo() {
			return info;
		}

		public String getAddtime() {
			return addtime;
		}
	}
}
