/*
 * Serializable area record whose id, name, code and superior code carry @Expose, plus a local
 * index that does not. Equality compares ids only, and toString and value render fields as
 * comma-joined text.
 */
package cn.evledex.mmcommon.model;

import com.talrilio.util.json.JsonParser;

import java.io.Serializable;

public class AreaInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	@com.google.gson.annotations.Expose
	private String Id;

	@com.google.gson.annotations.Expose
	private String Name;

	@com.google.gson.annotations.Expose
	private String Code;

	@com.google.gson.annotations.Expose
	private String SuperiorCode;

	private int index;

	/**
	 * Null or non-AreaInfo arguments give false; otherwise two null ids count as equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o != null) {
			if (o instanceof AreaInfo) {
				AreaInfo info = (AreaInfo) o;
				return this.Id == null ? info.getId() == null : this.Id.equals(info.getId());
			}
			return false;
		} else {
			return false;
		}
	}

	public String getCode() {
		return Code;
	}

	public String getId() {
		return Id;
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return Name;
	}

	public String getSuperiorCode() {
		return SuperiorCode;
	}

	public void setCode(String code) {
		Code = code;
	}

	public void setId(String id) {
		Id = id;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setName(String name) {
		Name = name;
	}


	public void setSuperiorCode(String superiorCode) {
		SuperiorCode = superiorCode;
	}

	public String toJson() {
		return new JsonParser<AreaInfo>().toJson(this);
	}


	/**
	 * Joins Id, Name, Code and SuperiorCode with commas; null fields appear as the text "null".
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(Id).append(",").append(Name).append(",");
		sb.append(Code).append(",").append(SuperiorCode);
		return sb.toString();
	}

	/**
	 * Drops Id and appends index: Name "Xi", Code "110", SuperiorCode "100", index 3 give
	 * "Xi,110,100,3"; a comma inside a field makes the split ambiguous.
	 */
	public String value() {
		StringBuffer sb = new StringBuffer();
		sb.append(Name).append(",");
		sb.append(Code).append(",").append(SuperiorCode);
		sb.append(",").append(index);
		return sb.toString();
	}
}
