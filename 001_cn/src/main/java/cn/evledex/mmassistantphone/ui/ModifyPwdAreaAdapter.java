/*
 * Gson TypeToken subclass capturing the AreaInfo type, holding a reference to the
 * ModifyPwdActivity that created it.
 */
package cn.evledex.mmassistantphone.ui;

import cn.evledex.mmcommon.model.AreaInfo;

class ModifyPwdAreaAdapter extends com.google.gson.reflect.TypeToken<AreaInfo> {
    final ModifyPwdActivity activity;

    ModifyPwdAreaAdapter(ModifyPwdActivity activity) {
        this.activity = activity;
    }
}
