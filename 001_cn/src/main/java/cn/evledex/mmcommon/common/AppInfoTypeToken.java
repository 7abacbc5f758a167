package cn.evledex.mmcommon.common;

import cn.evledex.mmcommon.model.AppInfo;

class AppInfoTypeToken extends com.b.a.c.a<AppInfo> {}
