/*
 * Holds one economic-calendar row, such as an indicator with its previous, expected and actual
 * values, all kept as strings exactly as the server sent them. fromJson fills every field, and
 * each field also has a getter and a setter.
 */
package com.belrilix.raltafen.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 财经日历使用
 * 
 * 
 */
public class CalendarEntity implements IEntity {
	/* 指标发布时间 */
	private String economic_date;
	/* 国别 */
	private String country;
	/* 指标名称 */
	private String index_name;
	/* 重要性 */
	private String star;
	/* 前值 */
	private String previous;
	/* 预期 */
	private String predicted;
	/* 公布 */
	private String actual;
	/* 更新时间 */
	private String addtime;

	/**
	 * Reads the eight keys in declaration order; getString requires each of them, so a missing key
	 * stops the copy there and leaves that field and the ones after it unchanged.
	 */
	@Override
	public void fromJson(JSONObject json) {
		try {
			this.economic_date = json.getString("economic_date");
			this.country = json.getString("country");
			this.index_name = json.getString("index_name");
			// star is stored as text, so any numeric use of the importance level needs parsing by
			// the caller.
			this.star = json.getString("star");
			this.previous = json.getString("previous");
			this.predicted = json.getString("predicted");
			this.actual = json.getString("actual");
			this.addtime = json.getString("addtime");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getEconomic_date() {
		return economic_date;
	}

	public void setEconomic_date(String economic_date) {
		this.economic_date = economic_date;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getIndex_name() {
		return index_name;
	}

	public void setIndex_name(String index_name) {
		this.index_name = index_name;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getPrevious() {
		return previous;
	}

	public void setPrevious(String previous) {
		this.previous = previous;
	}

	public String getPredicted() {
		return predicted;
	}

	public void setPredicted(String predicted) {
		this.predicted = predicted;
	}

	public String getActual() {
		return actual;
	}

	public void setActual(String actual) {
		this.actual = actual;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

}
