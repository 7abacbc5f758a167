/*
 * Keeps a local database of recommended apps in step with a SOAP web service and with the APK
 * files in the storage directory. Construction builds the three DAOs and scans the APK directory
 * into a static name list. syncAppList matches server entries against those names by caid or
 * dataId plus version, inserts rows that are missing, keeps download records in line, and then
 * prunes stale records. updateAllApps walks both top-level categories and writes higher server
 * versions into existing rows, either as pending or as current. getTypeAppInfos builds a static
 * cached list that getCategoryPage pages through, and fetchAndSyncPage clears that cache after
 * each sync.
 */
package cn.evledex.mmcommon.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmassistantphone.adapter.AppExpandableListAdapter;
import cn.evledex.mmcommon.dao2.AppTypeDao;
import cn.evledex.mmcommon.dao2.DownloadRecordDAO2;
import cn.evledex.mmcommon.dao2.PreloadAppInfoDAO2;
import cn.evledex.mmcommon.model.AppInfo;
import cn.evledex.mmcommon.model.AppType;
import cn.evledex.mmcommon.model.CategoryPagedInfo;
import cn.evledex.mmcommon.model.TypeAppInfo;
import cn.evledex.mmcommon.storage.StoragePaths;

import cn.evledex.mmcommon.util.FileUtil;
import com.talrilio.util.log.Logger;
import com.talrilio.util.pinyin.SpellUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * @Description 对推荐应用进行管理，调用程序通过此类获取应用 分类、列表等信息
 *              当需要获取具体应用列表时，本类会进行缓存。
 */

public class AppDataManager {

	/**
	 * Download-record table, whose d_app_id column holds _id values of the preload app table.
	 */
	private DownloadRecordDAO2 freeRecordDao;
	/**
	 * Static, so every instance shares it and any new instance's scan replaces it. Holds APK file
	 * names without ".apk", read by syncAppList.
	 */
	private static List<String> localApkNames;
	private Context context;
	/**
	 * Static cache filled by getTypeAppInfos; null means the next call rereads the database.
	 */
	static List<TypeAppInfo> cachedAppInfos;

	/**
	 * The constructor rescans the APK directory, so the shared name list reflects the files
	 * present at the moment this instance was created.
	 */
	public AppDataManager(Context con) {
		context = con;
		
		appTypeDao = new AppTypeDao(context);
		appInfoDao = new PreloadAppInfoDAO2(context);
		freeRecordDao = new DownloadRecordDAO2(context);
		loadLocalApks();
	}

	/**
	 * Returns two nulls when the name is empty or has no "_". Otherwise it splits on every "_", so
	 * "88_1.5" gives ["88", "1.5"]; callers read only the first two parts.
	 */
	private String[] splitNameVersion(String fileNameWithoutExt) {
		String[] s = new String[2];
		if (TextUtils.isEmpty(fileNameWithoutExt)
				|| (fileNameWithoutExt.indexOf("_") == -1)) {
			return s;
		}
		return fileNameWithoutExt.split("_");
	}

	/**
	 * Callers must call this after changing app rows; otherwise getTypeAppInfos keeps returning
	 * the old list.
	 */
	public static void clearCache() {
		cachedAppInfos = null;
	}

	/**
	 * 列出本地的apk名称
	 */
	private List<String> scanLocalApkNames() {
		// Only regular files with an extension that reads ".apk" when lowercased are listed. A
		// name without "_" is renamed on disk to carry "_old", so "foo.apk" becomes "foo_old.apk"
		// and is listed as "foo_old". Every listed name then has the caid_version shape.
		List<String> appNames = new ArrayList<String>();
		File dir = new File(StoragePaths.apkDir);
		// listFiles returns null when the directory is missing or unreadable; the result is then
		// an empty list.
		File[] fileNames = dir.listFiles();
		if (fileNames != null) {
			for (int i = 0; i < fileNames.length; i++) {
				if (!fileNames[i].isDirectory()) {
					String fName = fileNames[i].getName();
					int extPos = fName.lastIndexOf(".");
					if (extPos != -1) {
						String ext = fName.substring(extPos);
						String appName = fName.substring(0, extPos);
						if (!TextUtils.isEmpty(ext)
								&& ".apk".equals(ext.toLowerCase())) {
							/* 文件名无效的情况在这里处理 */
							if (appName.indexOf("_") == -1) {// 没有_
								// 重命名(此时的versionname则为0)
								String oldFile = StoragePaths.apkDir + "/"
										+ fName;
								String newFile = StoragePaths.apkDir
										+ "/"
										+ fName.replace(".apk",
												"_old.apk");
								FileUtil.rename(oldFile, newFile);
								appNames.add(appName + "_old");
								Logger.debug("AppDataManager", "call rename fName = " + fileNames[i]);
							} else {// 其他情况都添加到列表
								appNames.add(appName);
							}
						}
					}
				}
			}
			return appNames;
		} else {
			return appNames;
		}
	}
	
	/**
	 * Builds a comma list of every preload row id and deletes download records whose d_app_id is
	 * not in it; rows 3 and 7 give "NOT IN (3,7)". With no preload rows the buffer stays empty and
	 * nothing is deleted. Any exception is logged and swallowed.
	 */
	private void deleteStaleFreeRecords() {
		try {
			List<AppInfo> appInfoList = appInfoDao.query();
			StringBuffer sb = new StringBuffer();
			for (AppInfo record : appInfoList) {
				sb.append(record.getId()).append(",");
			}
			if (sb.length() > 0) {
				sb.deleteCharAt(sb.length() - 1);
				String sql = "DELETE FROM "
						+ freeRecordDao.getTable().tableName + " WHERE "
						+ "d_app_id" + " NOT IN (" + sb + ")";
				freeRecordDao.getTemplate().excuteUpdate(sql);
			}
		} catch (Exception e) {
			Logger.error("AppDataManager", "deleteFreeRecord failed");
			e.printStackTrace();
		}
	}
	
	/**
	 * 标记软件已经下载
	 */
	public AppInfo markApkDownloaded(int id) {
		// Looks the row up by _id and promotes a pending new version to the current one, falling
		// back to the current version when none is pending. It clears the pending version, sets
		// the path to caid_version.apk and sets pa_apk_exist to 2. The returned object was read
		// before the update. Null is returned when no row matches or when anything throws.
		try {
			List<AppInfo> appInfos = appInfoDao.query("_id", id + "");
			if (appInfos.size() > 0) {
				AppInfo info = appInfos.get(0);
				String newVersion;
				if (info.getNewVersionName() != null
						&& !info.getNewVersionName().equals("")) {
					newVersion = info.getNewVersionName();
				} else {
					newVersion = info.getVersionName();
				}
				// Example: caid "88" with pending "2.1" stores version "2.1" and path
				// "88_2.1.apk".
				appInfoDao.getTemplate().excuteUpdate(
						String.format("update "
								+ appInfoDao.getTable().tableName + " set %s = '%s', %s = '%s', %s = '%s',%s = '%s' where _id = %d",
								"pa_version_name", escapeSql(newVersion), "pa_new_version_name", "",
								"pa_apk_path", escapeSql(info.getCaid() + "_" + newVersion + ".apk"),
								"pa_apk_exist", 2, id));
				return info;
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取某一分类分页
	 */
	public CategoryPagedInfo getCategoryPage(String oneLevel, String twoLevel,
			int pageSize, int curPage) {
		// Filters the cached list by top-level category and type name, so the cache must be
		// current for new rows to appear.
		CategoryPagedInfo pageInfo = new CategoryPagedInfo();
		List<TypeAppInfo> lstAllApp = getTypeAppInfos();
		List<TypeAppInfo> lstApp = new ArrayList<TypeAppInfo>();
		for (TypeAppInfo obj : lstAllApp) {
			if (obj.oneLevel.equals(oneLevel)
					&& obj.getType().equals(twoLevel)) {
				lstApp.add(obj);
			}
		}
		// totalPage is size / pageSize + 1. With 24 items and pageSize 12 that gives 3 pages, the
		// last one empty, and 0 items still give 1 page. pageSize must be positive, because zero
		// throws ArithmeticException.
		int totalPage = lstApp.size() / pageSize + 1;
		if (curPage <= 0) {
			curPage = 1;
		}
		if (curPage > totalPage) {
			curPage = totalPage;
		}
		int start = pageSize * (curPage - 1);
		int end = pageSize * curPage;
		
		end = (end > lstApp.size()) ? lstApp.size() : end;
		start = (start > lstApp.size()) ? (totalPage - 1) * pageSize : start;
		List<TypeAppInfo> lstResult = lstApp.subList(start, end);

		pageInfo.totalPage = totalPage;
		pageInfo.curPage = curPage;
		pageInfo.data = lstResult;
		return pageInfo;
	}

	/**
	 * 获得某一级别下的所有分类
	 */
	public List<AppType> fetchAppTypes(String oneLevel)
			throws IOException, XmlPullParserException {
		// Sends oneLevel to the type service with a 30-second timeout. For each child of the
		// response, property 0 becomes the id and property 3 becomes the type name. A null
		// response gives an empty list, and IO or XML errors propagate to the caller.
		List<AppType> lstResult = new ArrayList<AppType>();
		String serviceNameSpace = "http://service-ns.example/";
		String method = "GetAppTypeForAndroid";
		String serviceURL = "http://webservice.example/Webservice/ZebraWS.asmx";

		SoapObject soapObject = new SoapObject(serviceNameSpace, method);
		soapObject.addProperty("oneLevel", oneLevel);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		envelope.bodyOut = soapObject;
		// ksoap2's dotNet flag formats the request for a .NET web service.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(soapObject);

		HttpTransportSE httpTransportSE = new HttpTransportSE(serviceURL, 30000);
		httpTransportSE.call(serviceNameSpace + method, envelope);
		SoapObject object2 = (SoapObject) envelope.getResponse();

		if (object2 != null) {
			for (int i = 0; i < object2.getPropertyCount(); i++) {
				SoapObject categorySop = ((SoapObject) object2.getProperty(i));
				AppType categoryObj = new AppType();
				categoryObj.setId(categorySop.getProperty(0).toString());
				categoryObj.setTypeName(categorySop.getProperty(3).toString());
				lstResult.add(categoryObj);
			}
			return lstResult;
		} else {
			return lstResult;
		}

	}

	/**
	 * 获得某一分类中的应用列表
	 * 
	 * @throws IOException
	 * @throws XmlPullParserException
	 * @param oneLevel
	 *            一级分类
	 * @param twoLevel
	 *            二级分类id
	 * @param curPage
	 *            页码
	 */
	public List<AppInfo> fetchAppList(String oneLevel, String twoLevel,
			int curPage) throws IOException, XmlPullParserException {

		Log.d("AppDataManager", String.format(
				"oneLevel %s twoLevel %s curPage %d", oneLevel, twoLevel,
				curPage));

		// Each child is read by property name, and the relative logo and download paths get fixed
		// host prefixes. APPSIZE and DTIMES are parsed as long, so a non-numeric value throws
		// NumberFormatException out of the method. Entries with size 0 or less are dropped.
		List<AppInfo> lstApp = new ArrayList<AppInfo>();
		String serviceNameSpace = "http://service-ns.example/";
		String method = "GetAppListForAndroid";
		String serviceURL = "http://webservice.example/Webservice/ZebraWS.asmx";

		SoapObject soapObject = new SoapObject(serviceNameSpace, method);
		soapObject.addProperty("oneLevel", oneLevel);
		soapObject.addProperty("twoLevel", twoLevel);
		soapObject.addProperty("curPage", String.valueOf(curPage)); /* 页码 */
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		envelope.bodyOut = soapObject;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(soapObject);

		HttpTransportSE httpTransportSE = new HttpTransportSE(serviceURL, 30000);
		httpTransportSE.call(serviceNameSpace + method, envelope);
		SoapObject response = (SoapObject) envelope.getResponse();

		if (response != null) {
			for (int i = 0; i < response.getPropertyCount(); i++) {
				SoapObject categorySop = ((SoapObject) response.getProperty(i));
				AppInfo appInfo = new AppInfo();
				appInfo.setAppName(categorySop.getProperty("APPNAME")
						.toString());
				appInfo.setIconUrl("http://webservice.example/MobileAss/resources"
						+ categorySop.getProperty("CALOGO").toString());
				appInfo.setDownloadUrl("http://downloads.example:8080"
						+ categorySop.getProperty("URL").toString());
				appInfo.setVersionName(categorySop.getProperty("CAVERSION")
						.toString());
				appInfo.setType(categorySop.getProperty("SCATNAME").toString());
				appInfo.setFileSize(Long.parseLong(categorySop.getProperty(
						"APPSIZE").toString()));
				appInfo.setCaid(categorySop.getProperty("CAID").toString());
				appInfo.setDataId(categorySop.getProperty("DATAID").toString());
				appInfo.setPackageName(categorySop.getProperty("BAONAME")
						.toString());
				appInfo.setDtimes(Long.parseLong(categorySop.getProperty(
						"DTIMES").toString()));

				/* 文件大小0的软件则不予录入 */
				if (appInfo.getFileSize() > 0) {
					lstApp.add(appInfo);
				} else {
					Log.d("AppDataManager", "app " + appInfo.getAppName()
							+ " file size is 0,ignore");
				}

				Log.d("AppDataManager", categorySop.toString());
			}
			return lstApp;
		} else {
			return lstApp;
		}
	}

	/**
	 * 加载本地所有APK软件的名称
	 */
	public void loadLocalApks() {
		// Public so callers can rescan after files change on disk; the result replaces the static
		// list for all instances.
		localApkNames = scanLocalApkNames();
	}

	/**
	 * 将服务器返回的软件列表与数据库中的进行同步 caid替换dataid作为唯一标识
	 */
	public void syncAppList(List<AppInfo> lstApp, String oneLevel,
			String twoLevel) {

		// Decides each app's state in three steps. Take caid "88", dataId "501" and version "2.0".
		// A local "88_2.0" counts as finished, with path "88_2.0.apk". A local "501_2.0" is
		// renamed to "88_2.0.apk". Otherwise a local file with the same caid but any version is
		// looked for.
		for (AppInfo app : lstApp) {

			String caid = app.getCaid();
			String versionName = app.getVersionName();
			String dataId = app.getDataId();

			String apkNameByCaid = caid + "_" + app.getVersionName();
			String apkNameByDataId = dataId + "_" + app.getVersionName();
			String localApkPath = "";

			// hasFinished, versionName, newVersion and localApkPath are written into the inserted
			// row and decide whether a download record is synced.
			boolean hasFinished = false;
			String newVersion = "";

			if (localApkNames.contains(apkNameByCaid)) {// 本地文件已经下载完毕时且版本号等于最新版版本号的时候 (caid方式找到)
				hasFinished = true;
				newVersion = "";

				localApkPath = apkNameByCaid + ".apk";
				Logger.debug("AppDataManager", "localApkPath = " + localApkPath);

			} else if (localApkNames.contains(apkNameByDataId)) {// 本地文件已经下载完毕时且版本号等于最新版版本号的时候
																// .
																// (dataid方式找到)
				hasFinished = true;
				newVersion = "";

				String oldFilePath = apkNameByDataId + ".apk";
				String newFilePath = apkNameByCaid + ".apk";
				Log.i("AppDataManager", "rename=" + oldFilePath + " To "
						+ newFilePath);
				FileUtil.rename(StoragePaths.apkDir + "/" + oldFilePath,
						StoragePaths.apkDir + "/" + newFilePath);

				localApkPath = apkNameByCaid + ".apk";
			} else {
				/* caid算法匹配 */

				for (String localApkName : localApkNames) {
					// The first local name whose caid part matches wins, because of the break.
					// Local "88_1.5" against server "2.0" gives 15 < 20. The row then keeps 1.5 as
					// current with 2.0 pending and path "88_1.5.apk". Local "88_3.0" stores the
					// server version with no path, yet still counts as finished.
					String[] results = splitNameVersion(localApkName);
					if (!TextUtils.isEmpty(results[0])) {
						if (results[0].equals(caid)) {
							int localVersionCode = parseVersionCode(results[1]);
							int serverVersionCode = parseVersionCode(app
									.getVersionName());
							if (serverVersionCode > localVersionCode) {// 本地包版本号小于服务器返回的版本号
								hasFinished = true;
								newVersion = app.getVersionName();
								versionName = results[1];
								apkNameByCaid = localApkName;
								localApkPath = apkNameByCaid + ".apk";
							} else {// 服务器返回的包版本号不高于本地包版本号
								hasFinished = true;
								newVersion = "";
								versionName = app.getVersionName();
								localApkPath = "";
							}
							break;
						}
					}
				}
			}
			
			// 同步
			PreloadAppInfoDAO2 dao = appInfoDao;
			// A row is inserted only when no row has this dataId in pa_new_data_id. Existing rows
			// keep their values, but their download record is still synced below.
			List<AppInfo> queryResult = dao.query(
					"pa_new_data_id", app.getDataId());

			boolean isExist = (queryResult.size() > 0) ? true : false;
			if (isExist) {
				Log.d("AppDataManager", "app " + app.getAppName()
						+ " exist,do not insert ");
			} else {
				Log.d("AppDataManager", "insert app " + app.getAppName()
						+ " packageName=" + app.getPackageName() + " caid="
						+ app.getCaid() + " dataId=" + app.getDataId());

				// Positional value array. Its last entries are the pinyin initials plus the full
				// pinyin of the name joined by a comma, followed by the download count.
				dao.insert(new String[] { app.getAppName(),
						app.getPackageName(), versionName,
						String.valueOf(app.getVersionCode()), app.getType(),
						localApkPath, String.valueOf(app.getFileSize()), "",
						app.getIconUrl(), app.getDownloadUrl(), newVersion,
						String.valueOf(hasFinished ? 1 : 0), app.getCaid(),
						app.getDataId(), oneLevel, twoLevel,
						SpellUtils.getFirst(app.getAppName()) + ","
								+ SpellUtils.getFull(app.getAppName()),
						app.getDtimes() + "" });
			}
			// Download records are kept only for apps found on disk. After the loop, records
			// pointing at rows that no longer exist are removed.
			if(hasFinished) {
				syncFreeRecord(app.getDataId(), localApkPath);
			}
		}
		
		deleteStaleFreeRecords();
	}
	
	/**
	 * Finds the row by dataId. If a download record exists, its path is updated from the row's own
	 * path; otherwise a record is inserted with the path worked out in syncAppList. An empty query
	 * makes get(0) throw, and that is caught and printed along with any other error.
	 */
	private void syncFreeRecord(String dId, String localApkPath) {
		try {
			List<AppInfo> appInfoList = appInfoDao.query(
					"pa_new_data_id", dId);
			AppInfo appInfo = appInfoList.get(0);
			List<?> list = freeRecordDao.queryByColumn(
					"d_app_id", appInfo.getId());
			if (list.size() > 0) {
				freeRecordDao.updateApkPath(appInfo.getId(),
						appInfo.getPath());
			} else {
				Log.d("AppDataManager", "----Main insert "
						+ appInfo.toString());
				freeRecordDao
						.insertIfNotExist(localApkPath, appInfo.getId());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将版本号转换成int类型
	 */
	public int parseVersionCode(String versionName) {

		// Each dot-separated part is weighted by a power of ten counted from the end, so "1.2.3"
		// gives 100 + 20 + 3 = 123. A part that is not all digits adds nothing, so "2.0b" gives
		// 20. Null or empty gives 0.
		int versionCode = 0;
		if (!TextUtils.isEmpty(versionName)) {
			String[] versionParts = versionName.split("\\.");

			int power = versionParts.length - 1;
			for (int i = 0; i <= power; i++) {
				if (TextUtils.isDigitsOnly(versionParts[i])) {
					versionCode += Integer.parseInt(versionParts[i].toString()
							.trim()) * (int) Math.pow(10, power - i);
				}
			}

		}
		return versionCode;
	}

	/**
	 * 触发对服务器所有应用的请求，并更新数据库中已有应用的版本信息
	 * 
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public void updateAllApps() throws IOException, XmlPullParserException {

		// Walks level "2" then level "1". Any IO or XML error ends the whole walk, leaving updates
		// already made in place.
		List<String> levelList = new ArrayList<String>();
		levelList.add("2");
		levelList.add("1");
		/* 遍历一级分类 */
		for (String oneLevel : levelList) {

			/* 遍历分类 */
			List<AppType> typeList = fetchAppTypes(oneLevel);
			for (AppType type : typeList) {

				String layer = oneLevel;
				String id = type.getId();
				String typeName = type.getTypeName();

				// Local rows are matched by type name, not by type id, because pa_type stores the
				// name.
				List<AppInfo> localAppInfo = appInfoDao
						.queryWhere(String.format("%s = '%s'",
								"pa_type", escapeSql(typeName)));

				/* 遍历页码 */

				int pageNo = 1;
				// The page count comes from local rows of this type, at 12 per page, so 13 rows
				// give 2 pages. A type with no rows sends no request.
				int totalPage = (int) Math.ceil(localAppInfo.size() / 12.0f);
				Log.d("AppDataManager", String.format(
						"type %s has %d page", typeName, totalPage));
				// Each page is a separate network call to fetchAppList with the type's id.
				while (pageNo <= totalPage) {
					List<AppInfo> apps = fetchAppList(layer, id, pageNo);
					pageNo++;

					/* 遍历服务器推荐软件 */
					for (AppInfo appSrv : apps) {
						/* 遍历本地软件,比较版本 */
						for (AppInfo appLoc : localAppInfo) {

							// Versions are compared dot-separated part by part. Rows with
							// pa_apk_exist above 0 get the server version as pending, and others
							// have it written as current.
							if (appSrv.getPackageName() != null
									&& appSrv.getPackageName().equals(
											appLoc.getPackageName())
									&& AppExpandableListAdapter.compareVersionNames(
											appSrv.getVersionName(), appLoc.getVersionName()) > 0) {

								/* [服务器]软件版本比[本地]高 */

								if (appLoc.getApkExist() > 0) {
									// 已下载
									updateNewVersion(appLoc.getId(),
											appSrv.getAppName(),
											appSrv.getDownloadUrl(),
											appSrv.getIconUrl(),
											appSrv.getVersionName(),
											appSrv.getCaid());
								} else {
									// 未下载
									updateAppVersion(appLoc.getId(),
											appSrv.getAppName(),
											appSrv.getDownloadUrl(),
											appSrv.getIconUrl(),
											appSrv.getVersionName(),
											appSrv.getCaid());
								}
							}
						}
					}
				}

			}

		}

	}

	/**
	 * 当发现本地某软件有新版本时，将数据库中此软件的数据更新
	 * 
	 * @param id
	 * @param appName
	 * @param url
	 * @param logoUrl
	 * @param version
	 * @param newDataId
	 */
	private void updateNewVersion(int id, String appName, String url,
			String logoUrl, String version, String newDataId) {
		// Leaves pa_version_name alone and stores the server version only as pending. The caller
		// passes the server caid, which is written into pa_data_id.
		PreloadAppInfoDAO2 dao = appInfoDao;
		dao.getTemplate().excuteUpdate(
				String.format("update " + dao.getTable().tableName
						+ " set %s = '%s', %s = '%s', %s = '%s', %s = '%s',%s = '%s' where _id = %d",
						"pa_app_name", escapeSql(appName),
						"pa_download_url", escapeSql(url),
						"pa_icon_url", escapeSql(logoUrl),
						"pa_new_version_name", escapeSql(version),
						"pa_data_id", escapeSql(newDataId), id));
	}

	/**
	 * Same update as updateNewVersion, except that the server version overwrites pa_version_name
	 * directly, with nothing left pending.
	 */
	private void updateAppVersion(int localId, String appName, String url,
			String logoUrl, String version, String newDataId) {
		PreloadAppInfoDAO2 dao = appInfoDao;
		dao.getTemplate().excuteUpdate(
				String.format("update " + dao.getTable().tableName
						+ " set %s = '%s', %s = '%s', %s = '%s', %s = '%s',%s = '%s' where _id = %d",
						"pa_app_name", escapeSql(appName),
						"pa_download_url", escapeSql(url),
						"pa_icon_url", escapeSql(logoUrl),
						"pa_version_name", escapeSql(version),
						"pa_data_id", escapeSql(newDataId), localId));
	}

	/**
	 * 转义SQL字符串字面量中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubles single quotes so a value can sit inside a quoted literal, so "it's" becomes
		// "it''s". Null passes through, and String.format then prints it as "null".
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 重置最新版本号、apk路径和文件存在状态
	 * 
	 * @param localId
	 *            对应数据库中资源的id
	 */
	public void resetApkState(int localId) {
		// Clears the pending version and the path and sets pa_apk_exist to 0. That row then drops
		// out of getTypeAppInfos, which skips '0', once the cache is cleared.
		PreloadAppInfoDAO2 dao = appInfoDao;
		String sql = String
				.format("UPDATE "
						+ dao.getTable().tableName
						+ " SET %s = '%s', %s = '%s',%s = %d WHERE %s = %d;",
						"pa_new_version_name", "",
						"pa_apk_path", "",
						"pa_apk_exist", 0,
						"_id", localId);
		dao.getTemplate().excuteUpdate(sql);
	}

	/******************* Dao **********************/
	
	private AppTypeDao appTypeDao;
	/**
	 * Declared here but set in the constructor; every database method reads it.
	 */
	private PreloadAppInfoDAO2 appInfoDao;

	/**
	 * 触发对服务器分类推荐的请求，并更新到数据库中
	 * 
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public void fetchAndSyncPage(String oneLevel, String twoLevel, int nextPage) throws IOException, XmlPullParserException {
		// The order matters: fetch, sync, and then clear the cache so the next read sees new rows.
		// The stored load page advances only when the page had entries, so an empty page leaves it
		// unchanged.
		List<AppInfo> lstApp = fetchAppList(oneLevel, twoLevel, nextPage);
		syncAppList(lstApp, oneLevel, twoLevel);
		clearCache();
		if (lstApp.size() > 0) {
			appTypeDao.updateLoadPage(twoLevel, nextPage);
		}
	}


	/**
	 * 获取有新版本的软件
	 */
	public List<AppInfo> getNewVersionApps() {
		// Returns rows with a pending version, one per package name because of GROUP BY.
		List<AppInfo> appInfos = appInfoDao.queryWhere(
				"pa_new_version_name <> '' GROUP BY pa_package_name");
		return appInfos;
	}

	public List<TypeAppInfo> getTypeAppInfos() {
		// Returns the shared cache when present. Otherwise it maps each type name to its top-level
		// category and reads rows whose pa_apk_exist is not '0', newest download count first.
		if (cachedAppInfos != null) {
			return cachedAppInfos;
		}
		
		List<TypeAppInfo> result = null;
		try {
			AppTypeDao appTypeDao = this.appTypeDao;
			List<AppType> appTypes = appTypeDao.query();
			Map<String, String> mapTypes = new HashMap<String, String>();

			for (AppType t : appTypes) {
				mapTypes.put(t.getTypeName(), t.getOneLevel());
			}

			PreloadAppInfoDAO2 appInfoDao = this.appInfoDao;
			List<AppInfo> appInfos = appInfoDao.queryWhere("pa_apk_exist <> '0' order by pa_dtimes desc");
			
			result = new ArrayList<TypeAppInfo>();
			// The cache points at the list while it is still being filled, so it is set before the
			// loop finishes.
			cachedAppInfos = result;
			for (AppInfo appInfo : appInfos) {
				// Each row gets the current user id, which requires the application context to be
				// MMAssistantApplication. It also gets a flag for whether its file, found through
				// a path built from its data id, exists.
				appInfo.setUserId(((MMAssistantApplication)context.getApplicationContext()).getUserID());

				boolean isExist = FileUtil.isExist(appInfo.buildPathbyDataId());
				
				TypeAppInfo tAppInfo = new TypeAppInfo(appInfo, mapTypes.get(appInfo.getType()), isExist);
				result.add(tAppInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = new ArrayList<TypeAppInfo>();
		}

		return result;
	}

	/**
	 * 将最新的Apptype信息录入到数据库中
	 * 
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public void refreshAppTypes() throws IOException, XmlPullParserException {

		// Empties the type table before fetching, so if a fetch throws partway through, the table
		// holds only the types inserted up to that point.
		List<String> levelList = new ArrayList<String>();
		levelList.add("2");
		levelList.add("1");
		appTypeDao.clearTable();
		for (String level : levelList) {

			/* 遍历分类 */
			List<AppType> typeList = fetchAppTypes(level);
			for (AppType type : typeList) {
				String layer = level;
				String id = type.getId();
				String name = type.getTypeName();

				// 添加到数据库
				AppTypeDao dao = appTypeDao;
				// Stores the type name, its top-level category, its server id and a trailing 0 for
				// each type.
				dao.insert(new String[] { name, layer, id, String.valueOf(0) });
			}
		}
	}
}
