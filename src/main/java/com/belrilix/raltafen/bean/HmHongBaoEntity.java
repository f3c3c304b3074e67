/*
 * Holds a list of ListBean rows parsed from the list array of a JSON object; each row copies its
 * own fields, and the outer object only collects the rows. getList hands out the live list and
 * setList replaces it.
 */
package com.belrilix.raltafen.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 预约转账
 * 
 * 
 */
public class HmHongBaoEntity implements IEntity {
	/**
	 * Starts as an empty list, so getList returns a non-null list even before fromJson runs.
	 */
	private List<ListBean> list = new ArrayList<ListBean>();

	public List<ListBean> getList() {
		return list;
	}

	public void setList(List<ListBean> list) {
		this.list = list;
	}

	@Override
	public void fromJson(JSONObject json) {
		try {
			// Rows are appended to whatever list is currently held, without clearing it first, so
			// calling fromJson twice on one object keeps both sets of rows.
			JSONArray jsonArray = json.getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				ListBean cBean = new ListBean();
				// ListBean.fromJson catches its own errors, so a row with a missing key is still
				// added, partly filled; only a non-object element stops the loop, keeping the rows
				// before it.
				cBean.fromJson(jsonArray.getJSONObject(i));
				list.add(cBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static nested, so rows can be created without an outer HmHongBaoEntity.
	 */
	public static class ListBean implements IEntity {
		/*
		 * 多次跳转id
		 */
		private String hid;
		private String bid;
		private String aid;
		private String addtime;
		private String status;
		private String title;
		private String txtj;
		private String amount;
		private String deposit1;
		private String tradenum;
		private String sdate;
		private String edate;
		private String ishave;
		private String tips;
		private String rtype;

		@Override
		public void fromJson(JSONObject jsonObject) {
			try {
				// All fifteen keys are required strings; the first missing one ends the copy and
				// the later fields stay null.
				this.hid = jsonObject.getString("hid");
				this.bid = jsonObject.getString("bid");
				this.aid = jsonObject.getString("aid");
				this.addtime = jsonObject.getString("addtime");
				this.status = jsonObject.getString("status");
				this.title = jsonObject.getString("title");
				this.txtj = jsonObject.getString("txtj");
				this.amount = jsonObject.getString("amount");
				this.deposit1 = jsonObject.getString("deposit1");
				this.tradenum = jsonObject.getString("tradenum");
				this.sdate = jsonObject.getString("sdate");
				this.edate = jsonObject.getString("edate");
				this.ishave = jsonObject.getString("ishave");
				this.tips = jsonObject.getString("tips");
				this.rtype = jsonObject.getString("rtype");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public String getHid() {
			return hid;
		}

		public String getBid() {
			return bid;
		}

		public String getAid() {
			return aid;
		}

		public String getAddtime() {
			return addtime;
		}

		public String getStatus() {
			return status;
		}

		public String getTitle() {
			return title;
		}

		public String getTxtj() {
			return txtj;
		}

		public String getAmount() {
			return amount;
		}

		public String getDeposit1() {
			return deposit1;
		}

		public String getTradenum() {
			return tradenum;
		}

		public String getSdate() {
			return sdate;
		}

		public String getEdate() {
			return edate;
		}

		public String getIshave() {
			return ishave;
		}

		public String getTips() {
			return tips;
		}

		public String getRtype() {
			return rtype;
		}

	}

}
