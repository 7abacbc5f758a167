/*
 * Writes download or install records as comma-separated text to a file under the external storage
 * root, encoded as GB2312. Each exporter writes a fixed header, then one line per record, then
 * flushes and closes the stream. I/O errors are printed and swallowed, and an empty file name
 * makes the call do nothing.
 */
package cn.evledex.mmcommon.common;

import android.os.Environment;
import android.text.TextUtils;

import cn.evledex.mmcommon.model.AppInfo;
import cn.evledex.mmcommon.model.DownloadRecord;
import cn.evledex.mmcommon.model.InstallRecord;

import com.talrilio.util.time.DateTimeUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 下载记录/安装记录导出类
 */
public class RecordExporter {

	/**
	 * 下载记录导出，导出格式为Excel兼容逗号分隔格式
	 */
	public static void exportDownloadRecords(ArrayList<DownloadRecord> list,
			Hashtable<DownloadRecord, AppInfo> map, String fileName) {
		if (!TextUtils.isEmpty(fileName)) {
			// The name is resolved against the external storage root, and any existing file there
			// is overwritten.
			File sdDir = Environment.getExternalStorageDirectory();
			File file = new File(sdDir, fileName);
			DataOutputStream output = null;
			String header = "应用名称,版本号,大小,完成时间" + "\n";
			try {
				// Header and rows are encoded as GB2312; getBytes replaces characters that have no
				// mapping with the charset's substitute byte.
				byte[] headerBytes = header.getBytes("GB2312");
				output = new DataOutputStream(new FileOutputStream(file));
				output.write(headerBytes);
				// A null list still produces a file containing only the header.
				if (list != null) {
					DateTimeUtil dateFormatter = DateTimeUtil.getInstance();
					for (DownloadRecord record : list) {
						// Every record needs an entry in the map. A missing one throws
						// NullPointerException, which the IOException handler does not catch.
						AppInfo appInfo = map.get(record);
						String appName = appInfo.getAppName();
						String version = appInfo.getVersionName();
						String sizeStr = ApkFileHelper.formatFileSize(appInfo
								.getFileSize());
						// The finish time's getTime() value is formatted by the shared
						// DateTimeUtil instance.
						String dateStr = dateFormatter.format(record
								.getFinishTime().getTime());
						StringBuffer buffer = new StringBuffer("");
						// Fields are joined without quoting, so a comma inside an app name or
						// version shifts the later columns.
						buffer.append(appName).append(",").append(version)
								.append(",").append(sizeStr).append(",")
								.append(dateStr).append("\n");
						output.write(buffer.toString().getBytes("GB2312"));
					}
				}
				output.flush();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Closing in finally releases the file even when a write fails partway.
				if (output != null) {
					try {
						output.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 安装记录导出，导出格式为Excel兼容逗号分隔格式
	 */
	public static void exportInstallRecords(List<InstallRecord> list, String fileName) {
		if (!TextUtils.isEmpty(fileName)) {
			File sdDir = Environment.getExternalStorageDirectory();
			File file = new File(sdDir, fileName);
			DataOutputStream output = null;
			final String header = "工号/姓名,安装时间,应用名称,手机品牌,手机型号,IMEI号,MAC地址,手机号码,IMSI号,应用类型" + "\n";
			try {
				byte[] headerBytes = header.getBytes("GB2312");
				output = new DataOutputStream(new FileOutputStream(file));
				output.write(headerBytes);
				if (list != null) {
					for (InstallRecord record : list) {
						StringBuffer buffer = new StringBuffer("");
						// Ten columns follow the header's order, and a null value prints as "null"
						// through StringBuffer.append.
						buffer.append(record.getColumn_work_id()).append(",")
								.append(record.getColumn_inst_time())
								.append(",")
								.append(record.getColumn_app_name())
								.append(",")
								.append(record.getColumn_phone_brand())
								.append(",")
								.append(record.getColumn_phone_model())
								.append(",")
								.append(record.getColumn_imei())
								.append(",")
								.append(record.getColumn_mac())
								.append(",")
								.append(record.getColumn_phone_number())
								.append(",")
								.append(record.getColumn_serial())
								.append(",")
								.append(record.getColumn_app_type())
								.append("\n");
						output.write(buffer.toString().getBytes("GB2312"));
					}
				}
				output.flush();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (output != null) {
					try {
						output.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
