/*
 * Models one JSON message envelope with a sequence number, a type string, a parameter map, a
 * result code and a content string. All fields are marked for Gson and reached through plain
 * getters and setters.
 */
package cn.evledex.mmcommon.model;

import java.util.HashMap;

public class MMJsonObject {
	public static final String NAME = "mm.json";
	
	@com.google.gson.annotations.Expose
	private int seq;//序列号
	@com.google.gson.annotations.Expose
	private String type;//操作类型
	/**
	 * The map is raw, so its keys and values carry no declared types and readers must cast them.
	 */
	@com.google.gson.annotations.Expose
	private HashMap params;//重要参数
	@com.google.gson.annotations.Expose
	private int code;// 0：成功 其他：失败
	@com.google.gson.annotations.Expose
	private String content;// 结果,字符类型
	
	public MMJsonObject() {
	}

	public int getCode() {
		return code;
	}

	public String getContent() {
		return content;
	}

	public HashMap getParams() {
		return params;
	}

	public int getSeq() {
		return seq;
	}

	public String getType() {
		return type;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setParams(HashMap params) {
		this.params = params;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public void setType(String type) {
		this.type = type;
	}
}
