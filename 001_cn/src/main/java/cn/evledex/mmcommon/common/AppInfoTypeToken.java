/*
 * Supplies the Gson type for AppInfo, used by AppPrefs when parsing JSON.
 */
package cn.evledex.mmcommon.common;

import cn.evledex.mmcommon.model.AppInfo;

class AppInfoTypeToken extends com.google.gson.reflect.TypeToken<AppInfo> {}
