/*
 * Read-only holder for a quote table whose rows are lists of string cells.
 */
package com.belrilix.raltafen.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 行情表, 由JsonUtil按字段名解析: "list" 下每行是一组字符串
 */
public class HGMarker implements Serializable {
	private List<List<String>> list;

	public List<List<String>> getList() {
		return list;
	}
}
