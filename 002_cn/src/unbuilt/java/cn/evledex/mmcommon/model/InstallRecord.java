/*
 * Holds one install record as string columns, each with a getter and a setter, and prints them
 * through toString. Every column starts as an empty string, so an unset getter returns "" rather
 * than null.
 */
package cn.evledex.mmcommon.model;

public class InstallRecord {
	/**
	 * The id, though described as auto-increment, is stored as a String like every other column,
	 * so comparing two ids compares text: "10" sorts before "9".
	 */
	private String column_id="";// 自增id
	private String column_work_id="";// 工号
	private String column_imei="";// 手机串号
	private String column_mac="";// mac地址
	private String column_app_name="";// app 名字
	private String column_page_name="";// 进入app 的页面名称
	/**
	 * Install time is kept as plain text in whatever format the caller writes; the class does not
	 * parse or check it.
	 */
	private String column_inst_time="";// 安装时间
	private String column_serial="";// 区域id
	private String column_app_type="";// App 的大分类
	private String column_phone_brand="";// 手机品牌
	private String column_phone_model="";// 手机型号
	private String column_phone_number="";// 手机号
	/**
	 * Checks on this flag must compare text, for example "0".equals(getColumn_upload()), because
	 * the "" default is not "0".
	 */
	private String column_upload="";// 是否上传到服务器，上传后赋值0
	private String column_app_version="";// app版本号
	private String column_mm_version="";//手机彩云版本号
	private String column_resource_id="";//资源表id
    /**
     * Area code and username have accessors but are left out of toString.
     */
    private String column_area_code="";//区域编码
	public String getColumn_area_code() {
		return column_area_code;
	}

	public void setColumn_area_code(String column_area_code) {
		this.column_area_code = column_area_code;
	}

	/**
	 * This getter and setter sit above the column_username field they use; a method body may read
	 * a field declared later in the class.
	 */
	public String getColumn_username() {
		return column_username;
	}

	public void setColumn_username(String column_username) {
		this.column_username = column_username;
	}

	private String column_username="";//操作用户名
	
public String getColumn_upload() {
		return column_upload;
	}

	public void setColumn_upload(String column_upload) {
		this.column_upload = column_upload;
	}

public String getColumn_id() {
		return column_id;
	}

	/**
	 * Setters store their argument as given, with no trimming or check, so passing null replaces
	 * the "" default with null.
	 */
	public void setColumn_id(String column_id) {
		this.column_id = column_id;
	}

	public String getColumn_work_id() {
		return column_work_id;
	}

	public void setColumn_work_id(String column_work_id) {
		this.column_work_id = column_work_id;
	}

	public String getColumn_imei() {
		return column_imei;
	}

	public void setColumn_imei(String column_imei) {
		this.column_imei = column_imei;
	}

	public String getColumn_mac() {
		return column_mac;
	}

	public void setColumn_mac(String column_mac) {
		this.column_mac = column_mac;
	}

	public String getColumn_app_name() {
		return column_app_name;
	}

	public void setColumn_app_name(String column_app_name) {
		this.column_app_name = column_app_name;
	}

	public String getColumn_page_name() {
		return column_page_name;
	}

	public void setColumn_page_name(String column_page_name) {
		this.column_page_name = column_page_name;
	}

	public String getColumn_inst_time() {
		return column_inst_time;
	}

	public void setColumn_inst_time(String column_inst_time) {
		this.column_inst_time = column_inst_time;
	}

	public String getColumn_serial() {
		return column_serial;
	}

	public void setColumn_serial(String column_serial) {
		this.column_serial = column_serial;
	}

	public String getColumn_app_type() {
		return column_app_type;
	}

	public void setColumn_app_type(String column_app_type) {
		this.column_app_type = column_app_type;
	}

	public String getColumn_phone_brand() {
		return column_phone_brand;
	}

	public void setColumn_phone_brand(String column_phone_brand) {
		this.column_phone_brand = column_phone_brand;
	}

	public String getColumn_phone_model() {
		return column_phone_model;
	}

	public void setColumn_phone_model(String column_phone_model) {
		this.column_phone_model = column_phone_model;
	}

	public String getColumn_phone_number() {
		return column_phone_number;
	}

	public void setColumn_phone_number(String column_phone_number) {
		this.column_phone_number = column_phone_number;
	}
	public String getColumn_app_version() {
		return column_app_version;
	}

	public void setColumn_app_version(String column_app_version) {
		this.column_app_version = column_app_version;
	}

	public String getColumn_mm_version() {
		return column_mm_version;
	}

	public void setColumn_mm_version(String column_mm_version) {
		this.column_mm_version = column_mm_version;
	}

	public String getColumn_resource_id() {
		return column_resource_id;
	}

	public void setColumn_resource_id(String column_resource_id) {
		this.column_resource_id = column_resource_id;
	}

	/**
	 * Prints columns in declaration order as name='value', from column_id through
	 * column_resource_id; a fresh record prints every value as ''.
	 */
	@Override
	public String toString() {
		return "InstallRecord{" +
				"column_id='" + column_id + '\'' +
				", column_work_id='" + column_work_id + '\'' +
				", column_imei='" + column_imei + '\'' +
				", column_mac='" + column_mac + '\'' +
				", column_app_name='" + column_app_name + '\'' +
				", column_page_name='" + column_page_name + '\'' +
				", column_inst_time='" + column_inst_time + '\'' +
				", column_serial='" + column_serial + '\'' +
				", column_app_type='" + column_app_type + '\'' +
				", column_phone_brand='" + column_phone_brand + '\'' +
				", column_phone_model='" + column_phone_model + '\'' +
				", column_phone_number='" + column_phone_number + '\'' +
				", column_upload='" + column_upload + '\'' +
				", column_app_version='" + column_app_version + '\'' +
				", column_mm_version='" + column_mm_version + '\'' +
				", column_resource_id='" + column_resource_id + '\'' +
				'}';
	}
}
