/*
 * Contract for beans filled from a JSONObject, and Serializable so implementers can be serialized.
 */
package com.belrilix.raltafen.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 构造实体Bean的接口
 * 
 * 
 */
public interface IEntity extends Serializable {
	public final static int CODE = 0;
	public final static String OK = "ok";

	public void fromJson(JSONObject json);
}
