/*
 * Holds one message item for the market-day section, with title, summary, author and reply count
 * as strings, filled by fromJson and read only through getters.
 */
package com.belrilix.raltafen.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 开市日背包 消息
 * 
 * 
 */
public class MessegeEntity implements IEntity {

	private String id;

	private String ntype;

	private String title;

	private String roundup;

	private String author;

	private String replies;

	private String pdate;

	private String addtime;

	private String authorpic;

	@Override
	public void fromJson(JSONObject json) {
		// Every key is required; a missing one ends the copy and leaves the fields after it unset,
		// so authorpic, read last, is the first to be lost.
		try {
			this.id = json.getString("id");
			this.ntype = json.getString("ntype");
			this.title = json.getString("title");
			this.roundup = json.getString("roundup");
			this.author = json.getString("author");
			this.replies = json.getString("replies");
			this.pdate = json.getString("pdate");
			this.addtime = json.getString("addtime");
			this.authorpic = json.getString("authorpic");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getAuthorpic() {
		return authorpic;
	}

	public String getId() {
		return id;
	}

	public String getNtype() {
		return ntype;
	}

	public String getTitle() {
		return title;
	}

	public String getRoundup() {
		return roundup;
	}

	public String getAuthor() {
		return author;
	}

	public String getReplies() {
		return replies;
	}

	public String getPdate() {
		return pdate;
	}

	public String getAddtime() {
		return addtime;
	}

}
