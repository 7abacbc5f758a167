/*
 * Renames downloaded APK files from a data-id prefix to the caid a SOAP service maps it to.
 * syncCaids lists the .apk names in a directory and sends their prefixes as one comma-separated
 * GetCaidsByDataIds request. For each returned DataId/Caid pair it renames the matching file under
 * StoragePaths.apkDir, then clears the preload app table. The int result shows how the call ended:
 * 0x101 when there are no APKs, 0x100 after the response is processed, and 0x102 on any exception.
 */
package cn.evledex.mmassistantphone.qrcode;

import android.content.Context;
import android.util.Log;

import cn.evledex.mmcommon.common.ApkFileHelper;
import cn.evledex.mmcommon.common.AppPrefs;
import cn.evledex.mmcommon.dao2.PreloadAppInfoDAO2;
import cn.evledex.mmcommon.storage.StoragePaths;

import com.talrilio.util.log.Logger;
import com.talrilio.util.text.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class CaidFetcher {

	private static final String TAG = AppPrefs.class.getName();

	public static int syncCaids(Context context, String appDownloadDir) {
		List<String> apkFileNames = listApkFiles(appDownloadDir);
		// Returns before opening the DAO or making any network call.
		if (apkFileNames.size() <= 0) {
			Log.i(TAG, "path=" + appDownloadDir + "没有apk文件");
			return 0x00000101;
		}
		PreloadAppInfoDAO2 dao = new PreloadAppInfoDAO2(context);
		try {
			SoapObject rpc = new SoapObject("http://soap-service.example/",
					"GetCaidsByDataIds");
			// 加入请求参数
			rpc.addProperty("dataIds", buildDataIds(apkFileNames));
			// 创建SoapSerializationEnvelope对象，同时指定soap版本号
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = rpc;
			// 设置是否调用的是.Net开发的WebService
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht = new HttpTransportSE(AppPrefs.serviceUrl);
			// The SOAP action is the namespace joined with the method name; the endpoint comes
			// from AppPrefs.serviceUrl.
			ht.call("http://soap-service.example/" + "GetCaidsByDataIds", envelope);
			SoapObject so = (SoapObject) envelope.getResponse();
			// A null response skips the loop, but the table is still cleared and 0x100 returned.
			for (int i = 0; so != null && i < so.getPropertyCount(); i++) {
				SoapObject property = (SoapObject) so.getProperty(i);
				String caid = property.getPropertyAsString("Caid");
				String dataId = property.getPropertyAsString("DataId");
				if (StringUtils.isEmpty(caid) || StringUtils.isEmpty(dataId)) {
					Logger.error(TAG, "错误,有空属性 dataId=" + dataId + ",caid=" + caid);
					continue;
				}
				// The rename result is ignored, so a pair with no matching file changes nothing.
				CaidFetcher.renameApkFile(apkFileNames, dataId, caid);
			}
			dao.clearTable();
			return 0x00000100;
		} catch (IOException e) {
			Logger.error(TAG, e.toString(), true);
		} catch (XmlPullParserException e) {
			Logger.error(TAG, e.toString(), true);
		} catch (Exception e) {
			Logger.error(TAG, e.toString(), true);
		}
		return 0x00000102;
	}

	/**
	 * Builds the dataIds argument from the text before each name's first underscore. Example:
	 * 123_game.apk, 7_tool.apk and readme.apk give "123". 7 is dropped because it is a single
	 * digit, and readme.apk has no underscore. When nothing is kept, the result is an empty
	 * string.
	 */
	private static String buildDataIds(List<String> apkFileNames) {
		StringBuffer b = new StringBuffer();
		for (String string : apkFileNames) {
			if (string.contains("_")) {
				String head = string.subSequence(0, string.indexOf("_"))
						.toString();
				// Pattern.matches tests the whole prefix, so only one-character digit prefixes are
				// excluded; 45 passes.
				if (!Pattern.matches("[0-9]", head)) {
					b.append(head).append(",");
				}
			}
		}
		// Strips the trailing comma when at least one prefix was appended.
		return b.substring(0, b.length() > 0 ? b.length() - 1 : b.length());
	}

	/**
	 * Keeps names ending in lowercase .apk; other files in the directory are ignored.
	 */
	private static List<String> listApkFiles(String appDownloadDir) {
		String[] fileNamesInDownloadDir = ApkFileHelper
				.listFiles(appDownloadDir);
		List<String> apkFileNames = new ArrayList<String>();
		for (String string : fileNamesInDownloadDir) {
			if (string.endsWith(".apk")) {
				apkFileNames.add(string);
			}
		}
		return apkFileNames;
	}

	/**
	 * Renames only the first file whose name starts with dataId plus an underscore, keeping
	 * everything from the first underscore on. For example, 123_game.apk with caid C9 becomes
	 * C9_game.apk. Returns false when no name matches.
	 */
	private static boolean renameApkFile(List<String> originFileNames,
			String dataId, String caid) {
		for (String fileName : originFileNames) {
			boolean b = fileName.startsWith(dataId + "_");
			if (b) {
				String rem = fileName.substring(fileName.indexOf("_"));
				return ApkFileHelper.renamePath(
						StoragePaths.apkDir + "/" + fileName,
						StoragePaths.apkDir + "/" + caid + rem);
			}
		}
		return false;
	}
}
