package cn.evledex.mmassistantphone.ui;

import cn.evledex.mmcommon.model.AreaInfo;

class ModifyPwdAreaAdapter extends com.b.a.c.a<AreaInfo> {
    final ModifyPwdActivity activity;

    ModifyPwdAreaAdapter(ModifyPwdActivity activity) {
        this.activity = activity;
    }
}
