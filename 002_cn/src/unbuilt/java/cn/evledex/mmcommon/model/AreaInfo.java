/*
 * Holds one area record, made of an id, a name, a code and a superior code, and marks those four
 * fields with Gson's @Expose; toJson hands the whole object to JSONUtils. Equality and hashing
 * follow Id alone, so instances key sets and maps by Id, while toString and value give
 * comma-joined text forms.
 */
package cn.evledex.mmcommon.model;

import com.google.gson.annotations.Expose;
import com.talrilio.util.json.JSONUtils;

import java.io.Serializable;

public class AreaInfo implements Serializable{

	private static final long serialVersionUID = 1L;

	@Expose
	private String Id;// 区域Id
	@Expose
	private String Name;// 区域名称
	@Expose
	private String Code;// 区域代码
	@Expose
	private String SuperiorCode;// 上级区域代码
	private int index;
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getCode() {
		return Code;
	}

	public void setCode(String code) {
		Code = code;
	}

	public String getSuperiorCode() {
		return SuperiorCode;
	}

	public void setSuperiorCode(String superiorCode) {
		SuperiorCode = superiorCode;
	}

	/**
	 * 实体类转换成json
	 */
	public String toJson() {
		JSONUtils<AreaInfo> jsonUtils = new JSONUtils<AreaInfo>();
		String json = jsonUtils.toString(this);
		return json;
	}

	@Override
	public boolean equals(Object object) {
		if(object != null && object instanceof AreaInfo){
			AreaInfo areaInfo=(AreaInfo) object;
			// Equality uses only Id; two null Ids count as equal.
			return Id == null ? areaInfo.getId() == null : Id.equals(areaInfo.getId());
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Hashing only Id keeps it consistent with equals, and a null Id hashes to 0.
		return Id == null ? 0 : Id.hashCode();
	}
   @Override
public String toString() {
	StringBuilder sb = new StringBuilder();
	// A null field is appended as the text "null", so a null Id with Name "A" gives "null,A,…".
	sb.append(Id);
	sb.append(",");
	sb.append(Name);
	sb.append(",");
	sb.append(Code);
	sb.append(",");
	sb.append(SuperiorCode);
	String value = sb.toString();
	return value;
}
   /**
    * Like toString but without Id and with index last, e.g. "Name,Code,Sup,3".
    */
   public String value(){
	   StringBuilder sb = new StringBuilder();
	   sb.append(Name);
		sb.append(",");
		sb.append(Code);
		sb.append(",");
		sb.append(SuperiorCode);
		sb.append(",");
		// An index that was never set is appended as 0, the int field default.
		sb.append(index);
		return sb.toString();
   }
   
}
