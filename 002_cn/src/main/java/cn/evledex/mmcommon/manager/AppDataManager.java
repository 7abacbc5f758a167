/*
 * Keeps a local SQLite copy of an app-store catalogue in step with a SOAP web service and with APK
 * files found on the device's shared storage. The getAppType and getAppList methods fetch
 * categories and paged app lists from the service. saveApp and its callers merge those lists with
 * the preset APK names scanned from the local folder, then insert rows and download records
 * through the DAOs. update re-fetches the pages already stored and marks newer versions. The read
 * methods serve upgradable, missing-APK and present-APK lists; the last is cached in a static list
 * that every save clears.
 */
package cn.evledex.mmcommon.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.evledex.mmcommon.dao.AppTypeDAO;
import cn.evledex.mmcommon.dao.DownloadRecordDAO;
import cn.evledex.mmcommon.dao.PreloadAppInfoDAO;
import cn.evledex.mmcommon.model.AppInfo;
import cn.evledex.mmcommon.model.AppType;
import cn.evledex.mmcommon.model.CategoryPagedInfo;
import cn.evledex.mmcommon.model.TypeAppInfo;

import cn.evledex.mmcommon.util.FileUtil;
import com.talrilio.util.log.DebugLog;
import com.talrilio.util.pinyin.SpellUtils;
import com.talrilio.util.text.StringUtils;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 应用管理器，发起对应用的检查和数据获取操作
 */
public class AppDataManager
{
    public static final String TAG = "AppDataManager";
    /**
     * Category rows; each holds a name, a top-level id and a second-level id.
     */
    private AppTypeDAO mAppTypeDAO;
    /**
     * Per-app rows (version, APK path, existence flag, download data); most queries and raw
     * updates here go through this DAO's table.
     */
    private PreloadAppInfoDAO mPreloadAppInfoDAO;
    /**
     * Download records, linked to app rows by their _id.
     */
    private DownloadRecordDAO mDownloadRecordDAO;

    /**
     * Base names (without ".apk") of the APK files in the local folder. The list is static, so the
     * constructor and init refresh it for all instances.
     */
    private static List<String> mPresetApkNames;
    /**
     * Cache of present-APK rows behind getExistApksApp(); it is null until first built and reset
     * to null by clearCache().
     */
    static List<TypeAppInfo> typeAppList;

    /**
     * Builds the three DAOs and scans the local APK folder at once, so saveApp can match presets
     * even if init() is never called.
     */
    public AppDataManager(Context context)
    {
        mAppTypeDAO = new AppTypeDAO(context);
        mPreloadAppInfoDAO = new PreloadAppInfoDAO(context);
        mDownloadRecordDAO = new DownloadRecordDAO(context);

        getPresetApkNames();
    }

    /**
     * Despite its name, this returns nothing; it only re-scans the folder into the static preset
     * list, which may rename files along the way.
     */
    public void getPresetApkNames()
    {
        mPresetApkNames = getLocalPresetApk();
    }

    /**
     * 初始化应用市场，清除所有数据，重新插入
     */
    public void init() throws Exception
    {
        // clear database
        mAppTypeDAO.deleteAll();
        // Both tables are emptied before the fetch, so a failure in getAppType below leaves them
        // empty.
        mPreloadAppInfoDAO.deleteAll();

        // Re-scan so files added since construction count as presets in the saves below.
        getPresetApkNames();

        // Top-level ids are processed in this fixed order, "2" before "1".
        String oneLevelArray[] = new String[]{"2", "1"};

        for (String oneLevel : oneLevelArray)
        {
            List<AppType> appTypeList = getAppType(oneLevel);
            for (AppType appType : appTypeList)
            {
                String twoLevel = appType.getId();
                String typeName = appType.getTypeName();
                // The last value "0" is written for every new category row; getAppListAndSave
                // later advances it through updateLoadPage.
                mAppTypeDAO.insert(new String[] { typeName, oneLevel, twoLevel, "0" });

                //get initial data
                try
                {
                    // Only page 1 of each category is loaded here. A failure is printed and
                    // skipped, so one bad category does not stop the rest.
                    getAppListAndSave(oneLevel, twoLevel, 1);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 根据现有数据表中的应用，进行是否升级检查，设置升级状态
     *
     * @throws Exception
     */
    public void update() throws Exception
    {
        //刷新已加载分类数据中的应用
        String oneLevelArray[] = new String[]
            {"2", "1"};

        // Unlike init, nothing is cleared and the preset list is not re-scanned; only rows already
        // stored are compared.
        for (String oneLevel : oneLevelArray)
        {
            List<AppType> appTypeList = getAppType(oneLevel);
            for (AppType appType : appTypeList)
            {
                String twoLevel = appType.getId();
                String typeName = appType.getTypeName();
                // Rows are matched by the category's name (pa_type), which getAppList fills from
                // SCATNAME, not by its id.
                List<AppInfo> dbList = mPreloadAppInfoDAO.query(String.format("%s = '%s'",
                        "pa_type", escapeSql(typeName)));

                // The page count assumes 12 apps per service page. For example, 25 stored rows
                // give ceil(25/12f) = 3, so pages 1 to 3 are re-fetched; 0 rows give 0 pages and
                // no request.
                int page = (int) Math.ceil(dbList.size() / 12f);
                Log.d(TAG, String.format("type %s has %d page", typeName, page));
                //upgrade one type
                for (int i = 0; i < page; i++)
                {
                    List<AppInfo> remoteList = getAppList(oneLevel, twoLevel, 1 + i);
                    for (AppInfo remoteInfo : remoteList)
                    {
                        for (AppInfo dbInfo : dbList)
                        {
                            // Each remote app is compared with every stored row, so the cost is
                            // remote count times stored count per page. A null remote package name
                            // never matches.
                            if (remoteInfo.getPackageName() != null && remoteInfo.getPackageName().equals(dbInfo.getPackageName()))
                            {
                                //upgrade condition is true
                                if (compareVersion(remoteInfo.getVersionName(), dbInfo.getVersionName()) > 0)
                                {
                                    // Rows with an APK on disk keep their current version and get
                                    // the new one as a pending upgrade. Rows without an APK are
                                    // simply overwritten with the new version.
                                    if (dbInfo.getApkExist() > 0)
                                    {
                                        setAppUpgradable(dbInfo.getId(), remoteInfo.getAppName(), remoteInfo.getDownloadUrl(), remoteInfo.getIconUrl(), remoteInfo.getVersionName(), remoteInfo.getCaid());
                                    } else
                                    {
                                        //directly update app infomation, for those app which are not exist
                                        updateAppInfo(dbInfo.getId(), remoteInfo.getAppName(), remoteInfo.getDownloadUrl(), remoteInfo.getIconUrl(), remoteInfo.getVersionName(), remoteInfo.getCaid());
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }
    }

    public List<AppInfo> getUpgradableApp()
    {
        // A non-empty pa_new_version_name marks a pending upgrade; GROUP BY returns one row per
        // package even if several rows share it.
        return mPreloadAppInfoDAO.query("pa_new_version_name <> '' GROUP BY pa_package_name");
    }

    public List<AppInfo> getWithoutApksApp()
    {
        List<AppInfo> retVal;
        try
        {
            // Rows whose APK is absent ('0'), with the highest pa_dtimes first.
            String andItemDesc = "pa_apk_exist = '0' order by pa_dtimes desc";
            retVal = mPreloadAppInfoDAO.query(andItemDesc);
        } catch (Exception e)
        {
            e.printStackTrace();
            // Any query error gives an empty list instead of an exception.
            retVal = new ArrayList<AppInfo>();
        }

        return retVal;
    }

    /**
     * Static, so it drops the shared cache for every instance; the next getExistApksApp() rebuilds
     * it from the database.
     */
    public static void clearCache()
    {
        typeAppList = null;
    }

    public List<TypeAppInfo> getExistApksApp()
    {
        List<TypeAppInfo> retVal;
        // The cached list object itself is returned, so callers see the same instance until
        // clearCache().
        if (typeAppList != null)
        {
            retVal = typeAppList;
        } else
        {
            try
            {
                List<AppType> typeList = mAppTypeDAO.query();
                Map<String, String> typeToOneLevel = new HashMap<String, String>();
                for (AppType type : typeList)
                {
                    // Maps category name to top-level id. Duplicate names keep the last top-level
                    // id read.
                    typeToOneLevel.put(type.getTypeName(), type.getOneLevel());
                }

                // Any non-zero flag counts as present: 1 from saveApp and 2 from
                // setAppToNewVersion.
                String andItemDesc = "pa_apk_exist <> '0' order by pa_dtimes desc";
                List<AppInfo> appList = mPreloadAppInfoDAO.query(andItemDesc);

                typeAppList = new ArrayList<TypeAppInfo>();

                for (AppInfo info : appList)
                {
                    // An app whose type is missing from the map gets a null top-level id.
                    TypeAppInfo typeAppInfo = new TypeAppInfo(info, typeToOneLevel.get(info.getType()), false);
                    typeAppList.add(typeAppInfo);
                }

                retVal = typeAppList;
            } catch (Exception e)
            {
                e.printStackTrace();
                // On failure the cache stays as far as it was built, while this call returns an
                // empty list.
                retVal = new ArrayList<TypeAppInfo>();
            }
        }

        return retVal;
    }

    /**
     * Filters the cached present-APK list by both levels, then cuts one page. pagesize must be
     * positive; zero makes the division throw ArithmeticException.
     */
    public CategoryPagedInfo getExistApksApp(String oneLevel, String twoLevel, int pagesize, int pageNo)
    {
        CategoryPagedInfo info = new CategoryPagedInfo();
        List<TypeAppInfo> all = getExistApksApp();
        List<TypeAppInfo> ret = new ArrayList<TypeAppInfo>();

        for (TypeAppInfo ai : all)
        {
            // The second level is compared with getType(), the value the list was filled with in
            // getAppList.
            if (ai.oneLevel.equals(oneLevel) && ai.getType().equals(twoLevel))
            {
                ret.add(ai);
            }
        }
        // Ceiling division with a floor of 1. For example, 25 matches with pagesize 10 give
        // (25+9)/10 = 3 pages, and 0 matches still give 1 page.
        int totalPage = Math.max(1, (ret.size() + pagesize - 1) / pagesize);
        int start, end;
        // pageNo is clamped into 1..totalPage. With 25 matches, pagesize 10 and pageNo 5, it
        // becomes 3, so start 20, end 30 trimmed to 25: five items. With 0 matches the result is
        // an empty subList(0, 0).
        if (pageNo <= 0)
        {
            pageNo = 1;
        }
        if (pageNo > totalPage)
        {
            pageNo = totalPage;
        }
        start = pagesize * (pageNo - 1);
        end = pagesize * pageNo;
        if (end > ret.size())
        {
            end = ret.size();
        }
        if (start > ret.size())
        {
            start = pagesize * (totalPage - 1);
        }

        info.totalPage = totalPage;
        info.curPage = pageNo;
        // subList is a view backed by the filtered list, not a copy.
        info.data = ret.subList(start, end);

        return info;
    }

    /**
     * 转义SQL字符串中的单引号
     */
    private static String escapeSql(String value)
    {
        // Doubles each single quote so the value can sit inside '...' in the hand-built SQL below;
        // null passes through.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 按分段比较版本号，数字段按数值比较
     */
    private static int compareVersion(String a, String b)
    {
        // Versions are split on dots and compared segment by segment. A missing segment counts as
        // "0", so "1.0" equals "1".
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++)
        {
            String sa = i < pa.length ? pa[i] : "0";
            String sb = i < pb.length ? pb[i] : "0";
            int c;
            // Two all-digit segments compare as numbers of any length, so "1.10" beats "1.9" (10 >
            // 9). Otherwise it is case-insensitive text order, e.g. "2a" before "2B".
            if (sa.matches("\\d+") && sb.matches("\\d+"))
            {
                c = new BigInteger(sa).compareTo(new BigInteger(sb));
            } else
            {
                c = sa.compareToIgnoreCase(sb);
            }
            if (c != 0)
            {
                return c;
            }
        }
        return 0;
    }

    /**
     * Keeps pa_version_name and stores the remote version in pa_new_version_name, which makes the
     * row show up in getUpgradableApp().
     */
    private void setAppUpgradable(int id, String appName, String downloadURL, String iconURL, String newVersionName, String newDataId)
    {
        String sql = String.format(
                "update " + mPreloadAppInfoDAO.getTable().tableName +
                        " set %s = '%s', %s = '%s', %s = '%s', %s = '%s',%s = '%s' " +
                        "where _id = %d",
                "pa_app_name", escapeSql(appName),
                "pa_download_url", escapeSql(downloadURL),
                "pa_icon_url", escapeSql(iconURL),
                "pa_new_version_name", escapeSql(newVersionName),
                "pa_data_id", escapeSql(newDataId),
                id
        );
        mPreloadAppInfoDAO.getSQLiteTemplate().excuteUpdate(sql);
    }

    /**
     * Same as setAppUpgradable except that the remote version replaces pa_version_name directly,
     * so no pending upgrade is recorded.
     */
    private void updateAppInfo(int id, String appName, String downloadURL, String iconURL, String newVersionName, String newDataId)
    {
        String sql = String.format(
                "update " + mPreloadAppInfoDAO.getTable().tableName +
                        " set %s = '%s', %s = '%s', %s = '%s', %s = '%s',%s = '%s' " +
                        "where _id = %d",
                "pa_app_name", escapeSql(appName),
                "pa_download_url", escapeSql(downloadURL),
                "pa_icon_url", escapeSql(iconURL),
                "pa_version_name", escapeSql(newVersionName),
                "pa_data_id", escapeSql(newDataId),
                id
        );
        mPreloadAppInfoDAO.getSQLiteTemplate().excuteUpdate(sql);
    }

    /**
     * Promotes a row to its pending version and marks its APK as present (2). It returns the row
     * as read before the update, or null if the id is absent or the query fails.
     */
    public AppInfo setAppToNewVersion(int id)
    {
        try
        {
            List<AppInfo> appInfos = mPreloadAppInfoDAO.query("_id", id + "");
            if (appInfos.size() > 0)
            {
                AppInfo info = appInfos.get(0);
                String newVersion;
                // With no pending version, the current version is kept; the APK path is rebuilt
                // from it either way.
                if (info.getNewVersionName() == null || info.getNewVersionName().equals(""))
                {
                    newVersion = info.getVersionName();
                } else
                {
                    newVersion = info.getNewVersionName();
                }

                // The APK path follows the same "caid_version.apk" pattern that saveApp looks for
                // among the presets.
                String sql = String.format(
                        "update " + mPreloadAppInfoDAO.getTable().tableName +
                                " set %s = '%s', %s = '%s', %s = '%s',%s = '%s' " +
                                "where _id = %d",
                        "pa_version_name", escapeSql(newVersion),
                        "pa_new_version_name", "",
                        "pa_apk_path", escapeSql(info.getCaid() + "_" + newVersion + ".apk"),
                        "pa_apk_exist", 2,
                        id
                );
                mPreloadAppInfoDAO.getSQLiteTemplate().excuteUpdate(sql);

                // The returned object still carries the old version and path values.
                return info;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Lists the base names of the .apk files in the fixed folder. Names without an underscore are
     * renamed on disk first, e.g. "game.apk" becomes "game_old.apk" and is listed as "game_old".
     */
    private List<String> getLocalPresetApk()
    {
        ArrayList<String> existApkNames = new ArrayList<String>();
        File file = new File("/sdcard/MMAssistant/apk");
        File[] files = file.listFiles();
        if(files == null)
        {
            // A missing or unreadable folder yields an empty list.
            return existApkNames;
        }
        for (int i = 0; i < files.length; i++)
        {
            //遍历文件夹中的子文件
            if (files[i].isDirectory()) continue;

            //区分文件后缀名
            String fName = files[i].getName();
            //查找拓展名的开始位置
            int last = fName.lastIndexOf(".");
            // Files without a dot are skipped; the extension is everything from the last dot.
            if (last == -1) continue;
            //获取拓展名
            String fileType = fName.substring(last, fName.length());
            String fileName = fName.substring(0, last);
            // The extension check ignores case, so ".APK" also counts, but the rename keeps the
            // original case.
            if (!TextUtils.isEmpty(fileType)
                    && ".apk".equals(fileType.toLowerCase()))
            {
                if (fileName.indexOf("_") == -1)
                {
                    FileUtil.rename("/sdcard/MMAssistant/apk/" + fName, "/sdcard/MMAssistant/apk/" + fileName + "_old" + fileType);
                    existApkNames.add(fileName + "_old");
                    DebugLog.d(TAG, "call rename fName = " + files[i]);
                } else
                {
                    // Names like "123_1.0" are kept as they are, so the part before the first
                    // underscore can act as the data id in saveApp.
                    existApkNames.add(fileName);
                }
            }
        }
        return existApkNames;
    }

    /**
     * 获取二级分类列表
     *
     * @param oneLevel 父级分类id
     */
    public List<AppType> getAppType(String oneLevel) throws Exception
    {
        // Returns an empty list if the service answers with no body; transport and cast errors
        // propagate to the caller.
        ArrayList<AppType> appTypeList = new ArrayList<AppType>();

        //指定webservice的命名空间和调用的方法名
        String methodName = "GetAppTypeForAndroid";
        SoapObject request = new SoapObject("http://service.example/", methodName);

        //设置需调用WebService接口需要传入的参数
        request.addProperty("oneLevel", oneLevel);

        // The envelope version constant and dotNet=true set the encoding style the service
        // expects; the same setup is repeated in getAppList.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(100);
        envelope.bodyOut = request;
        //设置是否调用的是.Net开发的WebService
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        // Timeout of 30000 ms.
        HttpTransportSE ht = new HttpTransportSE("http://web.appstore.example/Webservice/ZebraWS.asmx", 30000);
        //调用WebService
        ht.call("http://service.example/" + methodName, envelope);

        SoapObject soapObject = (SoapObject) envelope.getResponse();
        if (soapObject != null)
        {
            for (int i = 0; i < soapObject.getPropertyCount(); i++)
            {
                // Each child is read by position: index 0 is taken as the category id and index 3
                // as its name.
                SoapObject obj = (SoapObject) soapObject.getProperty(i);

                AppType typeInfo = new AppType();
                typeInfo.setId(obj.getProperty(0).toString());
                typeInfo.setTypeName(obj.getProperty(3).toString());
                appTypeList.add(typeInfo);
            }
        }

        return appTypeList;
    }

    /**
     * 根据分类获取应用列表
     *
     * @param oneLevel 父级分类id
     * @param twoLevel 二级分类id
     * @throws Exception
     */
    public List<AppInfo> getAppList(String oneLevel, String twoLevel, int curPage) throws Exception
    {
        Log.d(TAG, String.format("oneLevel %s twoLevel %s curPage %d", oneLevel, twoLevel, curPage));

        // The list holds only apps with a positive file size. A missing field or a non-numeric
        // APPSIZE or DTIMES aborts the whole call with an exception.
        ArrayList<AppInfo> appInfoList = new ArrayList<AppInfo>();

        //指定webservice的命名空间和调用的方法名
        String methodName = "GetAppListForAndroid";
        SoapObject request = new SoapObject("http://service.example/", methodName);

        //设置需调用WebService接口需要传入的参数
        request.addProperty("oneLevel", oneLevel);
        request.addProperty("twoLevel", twoLevel);
        request.addProperty("curPage", String.valueOf(curPage));

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(100);
        envelope.bodyOut = request;
        //设置是否调用的是.Net开发的WebService
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE ht = new HttpTransportSE("http://web.appstore.example/Webservice/ZebraWS.asmx", 30000);
        //调用WebService
        ht.call("http://service.example/" + methodName, envelope);

        SoapObject soapObject = (SoapObject) envelope.getResponse();
        if (soapObject != null)
        {
            for (int i = 0; i < soapObject.getPropertyCount(); i++)
            {
                SoapObject obj = (SoapObject) soapObject.getProperty(i);

                AppInfo info = new AppInfo();
                info.setAppName(obj.getProperty("APPNAME").toString());
                // Icon and download values arrive as relative paths and are turned into absolute
                // URLs by prefixing fixed server bases.
                info.setIconUrl("http://web.appstore.example/MobileAss/resources" + obj.getProperty("CALOGO").toString());
                info.setDownloadUrl("http://apk.appstore.example:8080" + obj.getProperty("URL").toString());
                info.setVersionName(obj.getProperty("CAVERSION").toString());
                info.setType(obj.getProperty("SCATNAME").toString());
                info.setFileSize(Long.parseLong(obj.getProperty("APPSIZE").toString()));
                info.setCaid(obj.getProperty("CAID").toString());
                info.setDataId(obj.getProperty("DATAID").toString());
                info.setPackageName(obj.getProperty("BAONAME").toString());
                info.setDtimes(Long.parseLong(obj.getProperty("DTIMES").toString()));
                // Entries with size 0 or less are logged and dropped, so the returned count can be
                // below the page size even on a full page.
                if (info.getFileSize() > 0)
                {
                    appInfoList.add(info);
                } else
                {
                    Log.d(TAG, "app " + info.getAppName() + " file size is 0,ignore");
                }
                Log.d(TAG, obj.toString());
            }
        }

        return appInfoList;
    }

    /**
     * 根据分类获取应用列表，并保存到数据库
     *
     * @param oneLevel 父级分类id
     * @param twoLevel 二级分类id
     * @throws Exception
     */
    public List<AppInfo> getAppListAndSave(String oneLevel, String twoLevel, int curPage) throws Exception
    {
        // Fetch, store, invalidate the present-APK cache, then record progress. Order matters: the
        // cache is cleared only after new rows are in.
        List<AppInfo> appInfoList = getAppList(oneLevel, twoLevel, curPage);
        saveApp(appInfoList, oneLevel, twoLevel);
        clearCache();
        // An empty page leaves the category's recorded load page unchanged.
        if (appInfoList.size() > 0)
        {
            mAppTypeDAO.updateLoadPage(twoLevel, curPage);
        }

        return appInfoList;
    }

    /**
     * 根据文件名获取数据ID
     */
    private String getDataIdByLocalFileName(String fileName)
    {
        // Returns the text before the first underscore, e.g. "123_1.0" gives "123" and "game_old"
        // gives "game"; a name without one is returned whole.
        String ret = fileName;
        if (!StringUtils.isEmpty(fileName) && fileName.indexOf("_") != -1)
        {
            ret = fileName.split("_")[0];
        }

        return ret;
    }

    /**
     * 保存应用列表到数据库
     *
     * @throws Exception
     */
    public void saveApp(List<AppInfo> appInfoList, String oneLevel, String twoLevel) throws Exception
    {
        // Each remote app is matched against the preset APK names, then inserted unless already
        // stored, then linked to a download record if its APK is present.
        for (AppInfo info : appInfoList)
        {
            String localApkPath = "";
            int exist = 0;
            String dataId = info.getCaid();
            String curVersion = info.getVersionName();
            String newVersion = "";

            //apk文件存在检查
            String apkName = info.getCaid() + "_" + info.getVersionName();
            // An exact "caid_version" match means the local APK is the remote version: flag 1, no
            // pending version.
            if (mPresetApkNames.contains(apkName))
            {
                localApkPath = apkName + ".apk";
                exist = 1;
                DebugLog.d(TAG, "localApkPath = " + localApkPath);
            } else
            {
                // Otherwise the first preset with the same caid prefix wins. For remote version
                // 2.0 and preset "123_1.5", the row stores current version "1.5", pending "2.0",
                // path "123_1.5.apk".
                for (String tmpName : mPresetApkNames)
                {
                    String fileDataId = getDataIdByLocalFileName(tmpName);
                    if (fileDataId.equals(dataId))
                    {
                        exist = 1;
                        newVersion = info.getVersionName();
                        curVersion = tmpName.substring(tmpName.indexOf("_") + 1);
                        localApkPath = tmpName + ".apk";
                        break;
                    }
                }
            }

            //数据是否存在检查
            boolean appExist;
            // Duplicates are detected by the remote DATAID against pa_new_data_id, so rows already
            // stored are neither re-inserted nor updated.
            List<AppInfo> exitsAppIf = mPreloadAppInfoDAO.query("pa_new_data_id", info.getDataId());
            if (exitsAppIf.size() > 0)
            {
                appExist = true;
            } else
            {
                appExist = false;
            }

            if (appExist)
            {
                Log.d(TAG, "app " + info.getAppName() + " exist,do not insert");
            } else
            {
                // Values are passed in the DAO's column order. The eighth is left empty, and the
                // last-but-one holds the name's initials and full pinyin, comma-joined, for
                // search.
                mPreloadAppInfoDAO.insert(new String[]{
                        info.getAppName(),
                        info.getPackageName(),
                        curVersion,
                        info.getVersionCode() + "",
                        info.getType(),
                        localApkPath,
                        info.getFileSize() + "",
                        "",
                        info.getIconUrl(),
                        info.getDownloadUrl(),
                        newVersion,
                        exist + "",
                        info.getCaid(),
                        info.getDataId(),
                        oneLevel,
                        twoLevel,
                        SpellUtils.getFirst(info.getAppName()) + "," + SpellUtils.getFull(info.getAppName()),
                        info.getDtimes() + ""
                });
            }

            //如果在預置列表中找到apk,保存信息到已下载列表
            if (exist != 0)
            {
                // Runs even when the row already existed, so a preset found on a later scan still
                // gets a download record.
                saveApp2Downloaded(info.getDataId(), localApkPath);
            }
        }
    }

    /**
     * Looks up the row by data id and adds a download record only if that row has none yet. An
     * empty lookup throws at get(0); that error, like any other here, is printed and swallowed.
     */
    private void saveApp2Downloaded(String appDataId, String localPath)
    {
        try
        {
            List<AppInfo> apps = mPreloadAppInfoDAO.query("pa_new_data_id", appDataId);
            AppInfo info = apps.get(0);
            if (mDownloadRecordDAO.query("d_app_id", info.getId()).size() <= 0)
            {
                mDownloadRecordDAO.insertNotExist(localPath, info.getId());
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * 根据应用id，将数据复原成未下载的初始状态
     *
     * @param id 应用id
     */
    public void resetAppRecord(int id)
    {
        // Returns the row to the not-downloaded state: no pending version, no path, flag 0.
        // Version and download fields stay as they are.
        String updateSql = String.format(
                "UPDATE " + mPreloadAppInfoDAO.getTable().tableName + " SET %s = '%s', %s = '%s',%s = %d WHERE %s = %d;",
                "pa_new_version_name", "",
                "pa_apk_path", "",
                "pa_apk_exist", 0,
                "_id", id
        );
        mPreloadAppInfoDAO.getSQLiteTemplate().excuteUpdate(updateSql);
    }

    /**
     * Rebuilds only the category table with the same level order as init(); app rows and the
     * preset list are left untouched, and no pages are fetched.
     */
    public void getAppTypeAndSave() throws Exception
    {
        // clear database
        mAppTypeDAO.deleteAll();

        String oneLevelArray[] = new String[]{"2", "1"};

        for (String oneLevel : oneLevelArray)
        {
            List<AppType> appTypeList = getAppType(oneLevel);
            for (AppType appType : appTypeList)
            {
                String twoLevel = appType.getId();
                String typeName = appType.getTypeName();
                mAppTypeDAO.insert(new String[]{typeName, oneLevel, twoLevel, "0"});
            }
        }
    }
}
