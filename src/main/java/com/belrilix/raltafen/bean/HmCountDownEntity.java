/*
 * Holds one countdown item read from a JSON object, including stime, nowtime and status as raw
 * strings, exposed only through getters.
 */
package com.belrilix.raltafen.bean;

import org.json.JSONObject;

/**
 * 
 * 预约转账多次跳转实体类
 * 
 * 
 */
public class HmCountDownEntity implements IEntity {
	private String id;

	private String title;

	private String linkurl;

	private String info;

	private String pic;

	private String stime;

	private String stext;

	private String addtime;

	private String status;

	private String nowtime;

	@Override
	public void fromJson(JSONObject json) {
		// All ten keys are required; the broad catch means even a null argument is only printed,
		// leaving the fields unset.
		try {
			this.id = json.getString("id");
			this.title = json.getString("title");
			this.linkurl = json.getString("linkurl");
			this.info = json.getString("info");
			this.pic = json.getString("pic");
			this.stime = json.getString("stime");
			this.stext = json.getString("stext");
			this.addtime = json.getString("addtime");
			this.status = json.getString("status");
			// nowtime is read last, so it stays unset whenever any earlier key is missing.
			this.nowtime = json.getString("nowtime");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getLinkurl() {
		return linkurl;
	}

	public String getInfo() {
		return info;
	}

	public String getPic() {
		return pic;
	}

	public String getStime() {
		return stime;
	}

	public String getStext() {
		return stext;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getStatus() {
		return status;
	}

	public String getNowtime() {
		return nowtime;
	}

}
