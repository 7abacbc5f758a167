/*
 * Holds the fields of one service call and serializes them as a query string built with e_2, or as
 * that string's UTF-8 bytes. Callers set class name, method name, param, keep-alive and sync flags
 * through setters. dataServ, hasFile, range and fileName keep their defaults in the shown code.
 */
package cn.evledex.mmcommon.request;

import com.a.a.b_2;
import com.a.a.d_2;
import com.a.a.e_2;

import java.io.UnsupportedEncodingException;

/**
 * Service请求封装类
 */
public class ServiceRequest {
	private static final String TAG = ServiceRequest.class.getSimpleName();
	private String className;
	private String methodName;
	private b_2 param;
	private String dataServ = "";
	private int keepAlived = 0; // 是否保持TCP长连接(0/1)
	private int syncReqTask = 1; // 是否同步线程请求(0/1),默认值为1
	private int hasFile = 0; // 是否有文件(0/1), 默认值为0;
	private int extraFlag = 0; // 保留字段
	private int range = 0; // 文件范围起始位置,默认值为0;
	private String fileName = "";

	public ServiceRequest() {

	}

	/**
	 * 将ServiceRequest对象转化为Query String(查询字符串)
	 */
	public String toQueryString() {
		// Nine keys go in, in this order, and extraFlag is not sent. If d_2 is thrown, the empty
		// string is returned instead of a partial result.
		String ret = "";
		e_2 builder = new e_2();
		try {
			builder.a("classname", className);
			builder.a("method", methodName);
			builder.a("param", param);
			builder.a("dataserv", dataServ);
			builder.a("keepalived", Integer.valueOf(keepAlived));
			builder.a("issyncreqtask", Integer.valueOf(syncReqTask));
			builder.a("hasfile", Integer.valueOf(hasFile));
			builder.a("range", Integer.valueOf(range));
			builder.a("filename", fileName);
			ret = builder.toString();
		} catch (d_2 e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 设置是否保持长连接
	 */
	public void setKeepAlived(int keepAlived) {
		this.keepAlived = keepAlived;
	}

	public void setParam(b_2 param) {
		this.param = param;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	/**
	 * 是否同步请求，默认同步
	 */
	public void setSyncReqTask(int syncReqTask) {
		this.syncReqTask = syncReqTask;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public byte[] toBytes() {
		byte[] bytes = null;
		try {
			// Returns null only if the "utf8" charset name is unsupported.
			bytes = this.toQueryString().getBytes("utf8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return bytes;
	}

	@Override
	public String toString() {
		// A null param prints as "[]"; this text uses a different format from toQueryString.
		String paramStr = (param != null) ? param.toString() : "[]";
		return "classname : " + className + " method : " + methodName
				+ " param : " + paramStr + " keepalived : " + keepAlived
				+ " issyncreqtask " + syncReqTask + " hasfile : " + hasFile
				+ " range : " + range + " filename : " + fileName;
	}
}
