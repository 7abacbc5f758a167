/*
 * Holds one row of the reflect table, with a table name and a class name filled by ReflectDAO's
 * row mapper, plus a separate Id field.
 */
package SQLite3;

public class ReflectInfo {

	private static final long serialVersionUID = 1L;
	private String Id;
	private String TBName;
	private String ClsName;
	public String getTBName() {
		return TBName;
	}
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public void setTBName(String tBName) {
		TBName = tBName;
	}
	public String getClsName() {
		return ClsName;
	}
	public void setClsName(String clsName) {
		ClsName = clsName;
	}
}
