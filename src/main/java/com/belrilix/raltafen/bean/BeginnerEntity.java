/*
 * Holds one beginner-lesson list item, copied from a JSON object by fromJson and read back only
 * through getters.
 */
package com.belrilix.raltafen.bean;

import org.json.JSONException;
import org.json.JSONObject;

// 新手课堂使用的Bean
public class BeginnerEntity implements IEntity {
	private String title;
	private String id;
	private String catid;
	private String catname;

	@Override
	public void fromJson(JSONObject json) {
		// Keys are copied in order; the first missing key stops the copy and the error is only
		// printed, so the fields after it stay null.
		try {
			this.title = json.getString("title");
			this.id = json.getString("id");
			this.catid = json.getString("catid");
			this.catname = json.getString("catname");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getTitle() {
		return title;
	}

	public String getId() {
		return id;
	}

	public String getCatid() {
		return catid;
	}

	public String getCatname() {
		return catname;
	}

}
