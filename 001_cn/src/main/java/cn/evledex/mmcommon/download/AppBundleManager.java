/*
 * Keeps a per-user local copy of marketing bundles and the apps in them, filled from a SOAP web
 * service and read back from the bundle, relation and preloaded-app tables. Bundles are split by
 * parent id into those under the bundle "1-2" and all others; in the delete and query methods type
 * "2" selects the former and type "1" the latter. refreshBundles clears one category and stores
 * the fetched bundle menu. refreshBundleApps then fetches one bundle's apps, records
 * user-bundle-app relations and syncs app details through AppDataManager. getBundleAppInfos joins
 * these tables into display rows and caches them per category in static lists until clearCache
 * runs.
 */
package cn.evledex.mmcommon.download;

import android.content.Context;
import android.database.DatabaseUtils;
import android.util.Log;

import cn.evledex.mmcommon.common.ApkFileHelper;
import cn.evledex.mmcommon.dao2.AppBundleDao;
import cn.evledex.mmcommon.dao2.AppTypeDao;
import cn.evledex.mmcommon.dao2.BundleRelationDao;
import cn.evledex.mmcommon.dao2.PreloadAppInfoDAO2;
import cn.evledex.mmcommon.model.AppBundle;
import cn.evledex.mmcommon.model.AppInfo;
import cn.evledex.mmcommon.model.AppType;
import cn.evledex.mmcommon.model.BundleAppInfo;
import cn.evledex.mmcommon.model.BundleRelation;

import com.talrilio.util.text.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class AppBundleManager {
	private AppTypeDao appTypeDao;
	private AppBundleDao bundleDao;
	private BundleRelationDao bundleRelationDao;
	private PreloadAppInfoDAO2 appInfoDao;
	/**
	 * Loaded lazily by findAppType and reloaded by each refreshBundles; after a failed query it is
	 * an empty list, so every lookup returns null.
	 */
	private List<AppType> appTypes;
	private AppDataManager appCache;

	/**
	 * Results of getBundleAppInfos for types "1" and "2"; static, so they are shared by all
	 * instances, and a null or empty list makes the next call query the database.
	 */
	static List<BundleAppInfo> cachedBundlesOne;
	static List<BundleAppInfo> cachedBundlesTwo;

	public AppBundleManager(Context context) {
		appTypeDao = new AppTypeDao(context);
		bundleDao = new AppBundleDao(context);
		bundleRelationDao = new BundleRelationDao(context);
		appInfoDao = new PreloadAppInfoDAO2(context);

		appCache = new AppDataManager(context);
	}

	/**
	 * Called by refreshBundleApps after new relations are stored, so the next getBundleAppInfos
	 * rebuilds its lists.
	 */
	public static void clearCache() {
		cachedBundlesOne = null;
		cachedBundlesTwo = null;
	}

	/**
	 * 删除指定类型营销包所关联的应用数据
	 * (类型 "1" 为父包不是 "1-2" 的营销包, 其它类型为父包是 "1-2" 的营销包)
	 */
	private void deleteBundleRelations(String type) {
		try {
			String where;
			// Any type other than "1" selects bundles under "1-2". Rows are removed from the
			// preloaded app table by matching each related app id against either its new or its
			// old data id. Relations and bundles are removed afterwards by deleteUserBundles.
			if (!type.equals("1")) {
				where = " ab_parent_id = '1-2'";
			} else {
				where = " ab_parent_id <> '1-2'";
			}

			List<AppBundle> exclBundles = bundleDao.queryBundles(where);

			StringBuffer excludeIds = new StringBuffer();
			for (AppBundle bundle : exclBundles) {
				excludeIds.append(
						DatabaseUtils.sqlEscapeString(bundle.getBundleId()))
						.append(",");
			}
			// Ids are quoted and comma-joined, e.g. bundles A and B give 'A','B', and the trailing
			// comma is dropped to form the IN list; with no bundles the method returns without
			// deleting anything.
			String excludeIdStr = excludeIds.toString();
			if (StringUtils.isEmpty(excludeIdStr)) {
				return;
			}
			where = " ab_bundle_id IN ("
					+ excludeIds.deleteCharAt(excludeIdStr.length() - 1) + ")";
			List<BundleRelation> relations = bundleRelationDao
					.queryRelations(where);
			// No user filter is applied, so apps related to these bundles through any user's
			// relation rows are deleted.
			for (BundleRelation relation : relations) {
				String appId = DatabaseUtils.sqlEscapeString(relation.ab_app_id);
				where = "pa_new_data_id=" + appId + " OR pa_data_id=" + appId;
				appInfoDao.deleteWhere(where);
			}
		} catch (Exception e) {
			// Failures are only logged, so refreshBundles carries on with its remaining steps.
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first type whose name equals typeName exactly, or null when none matches.
	 */
	private AppType findAppType(String typeName) {
		if (appTypes == null) {
			try {
				appTypes = appTypeDao.query();
			} catch (Exception e) {
				appTypes = new ArrayList<AppType>();
				e.printStackTrace();
			}
		}
		for (AppType type : appTypes) {
			if (type.getTypeName().equals(typeName))
				return type;
		}
		return null;
	}

	/**
	 * 删除该用户指定类型的所有营销包数据
	 */
	private void deleteUserBundles(String userId, String type) {
		// Relations are deleted before bundles because the relation delete selects its bundle ids
		// through a subquery on table_app_bundle.
		String quotedUserId = DatabaseUtils.sqlEscapeString(userId);
		// For type "1" the bundle "1-2" and its children are kept; for any other type "1-2" and
		// its children are the ones removed.
		if (type.equals("1")) {
			String sql = String
					.format("delete from table_app_bundle_relation where ab_user_id = %s and ab_bundle_id in (select ab_bundle_id from table_app_bundle where ab_parent_id <> '%s')",
							quotedUserId, "1-2");
			bundleDao.getTemplate().excuteUpdate(sql);
			sql = String
					.format("delete from table_app_bundle where ab_user_id = %s and (ab_bundle_id <> '%s' and ab_parent_id <> '%s')",
							quotedUserId, "1-2", "1-2");
			bundleDao.getTemplate().excuteUpdate(sql);
		} else {
			String sql = String
					.format("delete from table_app_bundle_relation where ab_user_id = %s and ab_bundle_id in (select ab_bundle_id from table_app_bundle where ab_parent_id = '%s')",
							quotedUserId, "1-2");
			bundleDao.getTemplate().excuteUpdate(sql);
			sql = String
					.format("delete from table_app_bundle where ab_user_id = %s and (ab_bundle_id = '%s' or ab_parent_id = '%s')",
							quotedUserId, "1-2", "1-2");
			bundleDao.getTemplate().excuteUpdate(sql);
		}
	}

	/**
	 * 抓取营销包列表
	 * 
	 * @param userId
	 * @param type
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	private List<AppBundle> fetchBundleMenu(String userId, String type)
			throws IOException, XmlPullParserException {

		// Stays empty when the response body is null.
		List<AppBundle> bundles = new ArrayList<AppBundle>();

		// 生成调用WebService方法的SOAP请求信息,该信息由 SoapObject 对象指定
		// 命名空间
		String NAMESPACE = "http://webservice.example/";
		// 调用的方法名称
		String methodName = "GetPackageMenuForAndroid";
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		// 设置需调用WebService接口需要传入的两个参数userId、type
		request.addProperty("userId", userId);
		request.addProperty("type", type);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		envelope.bodyOut = request;
		// Makes ksoap2 encode the request in the form .NET asmx services expect.
		envelope.dotNet = true;
		// 设置envelope.bodyOut为要发送的Soap对象request
		envelope.setOutputSoapObject(request);
		// 服务器路径webserice
		String url = "http://portal.example/Webservice/ZebraWS.asmx";

		HttpTransportSE transport = new HttpTransportSE(url, 30 * 1000);// 超时30s
		// 调用
		String soap_action = NAMESPACE + methodName;

		transport.call(soap_action, envelope);
		// The response is read as a list of rows, each a SoapObject with named fields.
		SoapObject result = (SoapObject) envelope.getResponse();

		Log.d("AppBundleManager", "type = " + type);
		if (result != null) {
			Log.d("AppBundleManager", result.toString());
			int count = result.getPropertyCount();
			for (int n = 0; n < count; n++) {
				SoapObject soapObj = (SoapObject) result.getProperty(n);
				AppBundle bundle = new AppBundle();
				bundle.setBundleId(soapObj.getProperty("PACKID").toString());
				bundle.setBundleName(soapObj.getProperty("PACKNAME").toString());
				bundle.setParentId(soapObj.getProperty("PID").toString());
				bundle.setIcon("http://portal.example/MobileAss/resources"
						+ soapObj.getProperty("ADPIC").toString());

				bundles.add(bundle);
			}
		}
		return bundles;
	}

	/**
	 * 抓取营销包列表
	 * 
	 * @param userId
	 * @param type
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public synchronized void refreshBundles(String userId, String type)
			throws IOException, XmlPullParserException {
		// Old app rows go first, while the bundle table still lists this category's bundles, then
		// the old relations and bundles, then the new bundles are inserted.
		try {
			deleteBundleRelations(type);
			deleteUserBundles(userId, type);

			appCache.clearCache();

			try {
				// Reloads the type list so that findAppType, used by later refreshBundleApps
				// calls, sees current data.
				appTypes = appTypeDao.query();
			} catch (Exception e) {
				appTypes = new ArrayList<AppType>();
				e.printStackTrace();
			}

			List<AppBundle> bundles = fetchBundleMenu(userId, type);
			for (AppBundle bundle : bundles) {
				// For type "2" only the bundle "1-2" and its direct children are stored, e.g. PID
				// "1-2" is kept and PID "3" is skipped; for any other type every fetched bundle is
				// stored.
				if (!type.equals("2") || bundle.getBundleId().equals("1-2")
						|| bundle.getParentId().equals("1-2")) {
					String[] values = { userId, bundle.getBundleId(),
							bundle.getParentId(), bundle.getBundleName(),
							bundle.getIcon() };

					bundleDao.insert(values);
				}
			}
		} catch (Exception e) {
			// On any failure the category is deleted again so that no partial menu remains, and
			// the exception is then rethrown to the caller.
			deleteUserBundles(userId, type);

			throw e;
		}
	}

	/**
	 * 刷新营销包内的应用
	 * 
	 * @param userId
	 * @param bundleId
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public void refreshBundleApps(String userId, String bundleId)
			throws IOException, XmlPullParserException {
		// Unlike refreshBundles, nothing is deleted first, so apps already related to the bundle
		// stay related.
		String NAMESPACE = "http://webservice.example/";
		// 调用的方法名称
		String methodName = "GetPackageAppForAndroid";
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		// 设置需调用WebService接口需要传入的参数packId
		request.addProperty("packId", bundleId);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		// 设置envelope.bodyOut为要发送的Soap对象request
		envelope.setOutputSoapObject(request);
		// 服务器路径webserice
		String url = "http://portal.example/Webservice/ZebraWS.asmx";

		HttpTransportSE transport = new HttpTransportSE(url, 30 * 1000);// 超时30s
		// 调用
		String soap_action = NAMESPACE + methodName;

		transport.call(soap_action, envelope);
		SoapObject result = (SoapObject) envelope.getResponse();
		if (result != null) {
			Log.d("AppBundleManager", "bundle id " + bundleId);
			Log.d("AppBundleManager", result.toString());
			int count = result.getPropertyCount();
			for (int n = 0; n < count; n++) {
				SoapObject soapObj = (SoapObject) result.getProperty(n);
				AppInfo appInfo = new AppInfo();
				appInfo.setAppName(soapObj.getProperty("APPNAME").toString());
				appInfo.setIconUrl("http://portal.example/MobileAss/resources"
						+ soapObj.getProperty("CALOGO").toString());
				appInfo.setDownloadUrl("http://apk.example:8080"
						+ soapObj.getProperty("URL").toString());
				appInfo.setVersionName(soapObj.getProperty("CAVERSION")
						.toString());
				appInfo.setType(soapObj.getProperty("SCATNAME").toString());
				// A non-numeric APPSIZE makes parseLong throw NumberFormatException, which ends
				// the loop and skips clearCache.
				appInfo.setFileSize(Long.parseLong(soapObj.getProperty(
						"APPSIZE").toString()));
				appInfo.setCaid(soapObj.getProperty("CAID").toString());
				appInfo.setDataId(soapObj.getProperty("DATAID").toString());
				appInfo.setPackageName(soapObj.getProperty("BAONAME")
						.toString());

				// Apps whose category name is not in the local type table get neither a relation
				// row nor an app row.
				AppType type = findAppType(appInfo.getType());
				if (type == null) {
					Log.d("AppBundleManager", "type " + appInfo.getType()
							+ " not exist");
					continue;
				}
				Log.i(" appbundlemanager ", "=-=insert uid=" + userId + " bid="
						+ bundleId + "  appid=" + appInfo.getDataId());
				bundleRelationDao.insertIfAbsent(new String[] { userId,
						bundleId, appInfo.getDataId() });

				// Each app is synced on its own, under the one-level and two-level values of its
				// type.
				appCache.syncAppList(Arrays.asList(appInfo), type.getOneLevel(),
						type.getTwoLevel());
			}

			// Reached only when the service answered, so the static lists are dropped once the new
			// relations exist.
			clearCache();
		}
	}

	/**
	 * 获取指定营销包下的子营销包
	 * 
	 * @param userId
	 * @param parentId
	 * @return
	 */
	public List<AppBundle> getSubBundles(String userId, String parentId) {
		try {
			// On a query failure the error is logged and an empty list is returned.
			String where = String.format("%s=%s and %s=%s",
					"ab_parent_id", DatabaseUtils.sqlEscapeString(parentId),
					"ab_user_id", DatabaseUtils.sqlEscapeString(userId));
			return bundleDao.queryBundles(where);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<AppBundle>();
	}

	public List<AppInfo> getAppsInBundle(String userId, String bundleId) {
		List<AppInfo> apps = new ArrayList<AppInfo>();
		// The GROUP BY collapses duplicate relation rows, so each app id appears once.
		String where = String.format(" %s = %s and %s = %s"
				+ " GROUP BY %s, %s, %s",
				"ab_bundle_id", DatabaseUtils.sqlEscapeString(bundleId),
				"ab_user_id", DatabaseUtils.sqlEscapeString(userId),
				"ab_bundle_id",
				"ab_user_id", "ab_app_id");
		try {
			List<BundleRelation> relations = bundleRelationDao
					.queryRelations(where);

			StringBuffer ids = new StringBuffer();
			for (BundleRelation relation : relations) {
				ids.append(DatabaseUtils.sqlEscapeString(relation.ab_app_id))
						.append(",");
			}
			if (ids.length() > 0) {
				// The trailing comma is dropped, and the same id list is matched against both the
				// new and the old data id columns. With no relations the result stays an empty
				// list.
				String idList = ids.substring(0, ids.toString().length() - 1);
				String query = "pa_new_data_id IN (" + idList
						+ ") OR pa_data_id IN (" + idList + ")";
				apps = appInfoDao.queryWhere(query);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return apps;
	}

	/**
	 * 获取用户所有营销包应用列表
	 * 
	 * @param userId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<BundleAppInfo> getBundleAppInfos(String userId, String type) {
		// An empty cached list counts as missing, so a category with no apps is queried again on
		// every call; types other than "1" and "2" are never cached.
		if (type.equals("1")) {
			if (cachedBundlesOne != null && cachedBundlesOne.size() > 0) {
				return cachedBundlesOne;
			}
		} else if (type.equals("2")) {
			if (cachedBundlesTwo != null && cachedBundlesTwo.size() > 0) {
				return cachedBundlesTwo;
			}
		}

		// Type "2" selects bundles whose parent is "1-2"; any other type selects the rest.
		String condition = "<>";
		if (type.equals("2")) {
			condition = "=";
		}
		String quotedUserId = DatabaseUtils.sqlEscapeString(userId);
		// Only apps whose pa_apk_exist is not '0' and whose new data id is related to a bundle of
		// this category are loaded.
		String query = String
				.format("pa_apk_exist <> '0' and pa_new_data_id in (select a.ab_app_id from table_app_bundle_relation a left join table_app_bundle b on a.ab_bundle_id = b.ab_bundle_id where a.ab_user_id = %s and b.ab_parent_id %s '%s' GROUP BY a.ab_user_id, a.ab_bundle_id, a.ab_app_id)",
						quotedUserId, condition, "1-2");
		List<AppInfo> apps = appInfoDao.queryWhere(query);

		List<BundleAppInfo> bundleApps = new ArrayList<BundleAppInfo>();
		try {
			Map<String, String[]> bundleNames = new HashMap<String, String[]>();
			// Maps each of the user's bundle ids to its own name and its parent's name. The inner
			// join leaves out bundles whose parent row is absent, and those bundles are skipped
			// below.
			query = "select a.ab_bundle_id, a.ab_bundle_name, b.ab_bundle_name"
					+ " from table_app_bundle a join table_app_bundle b on a.ab_parent_id = b.ab_bundle_id"
					+ " where a.ab_user_id = " + quotedUserId;
			for (String[] values : appInfoDao.getTemplate().excute(query).rows) {
				bundleNames.put(values[0], new String[] { values[1], values[2] });
			}
			Map<String, ArrayList<String>> appBundleIds = new HashMap<String, ArrayList<String>>();
			// Builds a map from app id to its bundle ids, so an app in two bundles yields two
			// display rows.
			query = String
					.format("select a.ab_app_id, a.ab_bundle_id from table_app_bundle_relation a left join table_app_bundle b on a.ab_bundle_id = b.ab_bundle_id where a.ab_user_id = %s and b.ab_parent_id %s '%s'"
							+ " GROUP BY a.ab_user_id, a.ab_bundle_id, a.ab_app_id",
							quotedUserId,
							condition,
							"1-2");
			for (String[] values : appInfoDao.getTemplate().excute(query).rows) {
				ArrayList<String> bundles = appBundleIds.get(values[0]);
				if (bundles == null) {
					bundles = new ArrayList<String>();
				}
				bundles.add(values[1]);
				appBundleIds.put(values[0], bundles);
			}

			for (AppInfo app : apps) {
				app.setUserId(userId);
				List<String> bundleIds = appBundleIds.get(app.getDataId());
				for (String bundleId : bundleIds) {
					String[] names = bundleNames.get(bundleId);
					if (names == null) {
						continue;
					}
					Log.i("==", bundleId + "  " + names[0] + "  " + names[1]);
					// Each app and bundle pair gets its own row, flagged with whether the file at
					// the app's data-id path is valid.
					boolean exist = ApkFileHelper.isValidFile(app
							.buildPathbyDataId());
					BundleAppInfo bundleApp = new BundleAppInfo(app, names[0],
							names[1], exist);
					bundleApps.add(bundleApp);
				}
			}
		} catch (Exception e) {
			// Rows built so far are returned and nothing is cached.
			e.printStackTrace();
			return bundleApps;
		}
		if (type.equals("1")) {
			cachedBundlesOne = bundleApps;
		} else if (type.equals("2")) {
			cachedBundlesTwo = bundleApps;
		}
		Log.d("AppBundleManager", "type " + type + " " + bundleApps.toString());
		return bundleApps;
	}
}
