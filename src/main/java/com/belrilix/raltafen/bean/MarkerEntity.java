/*
 * Parses a quote table from a JSON "list" array of arrays into nested string lists, one inner list
 * per row, keeping both row and cell order.
 */
package com.belrilix.raltafen.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 行情表: "list" 下每行是一组字符串
 */
public class MarkerEntity implements IEntity {
	private List<List<String>> list = new ArrayList<List<String>>();

	public List<List<String>> getList() {
		return list;
	}

	@Override
	public void fromJson(JSONObject json) {
		// A bad row ends parsing with a printed stack trace, and the rows parsed before it stay in
		// the list.
		try {
			JSONArray rows = json.getJSONArray("list");
			for (int i = 0; i < rows.length(); i++) {
				JSONArray row = rows.getJSONArray(i);
				List<String> items = new ArrayList<String>();
				for (int j = 0; j < row.length(); j++) {
					items.add(row.getString(j));
				}
				list.add(items);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
