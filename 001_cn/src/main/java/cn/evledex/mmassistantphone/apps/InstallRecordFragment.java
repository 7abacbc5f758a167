/*
 * Lists install records from the local database and lets them be exported to CSV. onCreate()
 * stores the application object and registers the upload-state receiver, which onCreateView() then
 * needs: it inflates the view once, fills the adapter, and sets created. Reloads from onResume()
 * and reloadRecords() run RecordLoadTask only while created is true, and onDestroy() unregisters
 * the receiver and clears the flag.
 */
package cn.evledex.mmassistantphone.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmassistantphone.R;
import cn.evledex.mmassistantphone.adapter.InstallRecordAdapter;
import cn.evledex.mmcommon.dao2.InstallRecordDAO;
import cn.evledex.mmcommon.model.InstallRecord;
import cn.evledex.mmcommon.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 安装记录页面
 */
public class InstallRecordFragment extends Fragment {
    private ListView listView;
    private Button exportButton;
    private View rootView;
    InstallRecordAdapter recordAdapter;
    InstallRecordDAO installRecordDao;
    private Context context;
    private MMAssistantApplication app;
    /**
     * True only after the view and adapter were built, so reloads never touch a missing adapter.
     */
    private boolean created = false;//onCreateView是否创建
    /**
     * Calls reloadRecords() on each upload-state broadcast, keeping the list current after
     * uploads.
     */
    private BroadcastReceiver uploadStateReceiver = new UploadStateReceiver(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls reuse the first root view after removing it from its old parent, so the list
        // and adapter are built once.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            parent.removeView(rootView);
        } else {
            rootView = inflater.inflate(R.layout.install_record_framment, null);
            installRecordDao = new InstallRecordDAO(getActivity());
            exportButton = (Button) rootView.findViewById(R.id.bt_explort);
            try {
                // 获取安装记录并显示到列表
                if (app.isOfflineUse()) {
                    List<InstallRecord> records = new ArrayList<InstallRecord>();
                    recordAdapter = new InstallRecordAdapter(getActivity(), records);
                } else {
                    String where = buildWhereClause();
                    List<InstallRecord> records = installRecordDao.queryWhere(where);
                    System.out.println("==> datas.size=" + records.size() + "  where=" + where);
                    recordAdapter = new InstallRecordAdapter(getActivity(), records);
                    exportButton.setOnClickListener(new ExportClickListener(this));
                }
                listView = (ListView) rootView.findViewById(R.id.record_list);
                listView.setAdapter(recordAdapter);
                created = true;
            } catch (Exception e) {
            }
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Read by buildWhereClause(), so it must be set before onCreateView() or a RecordLoadTask
        // runs.
        app = (MMAssistantApplication) context.getApplicationContext();
        registerUploadReceiver();
    }

    private void registerUploadReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.evledex.mmassistant.InstallRecordFragment.upload_state");
        context.registerReceiver(uploadStateReceiver, filter);
    }

    /**
     * 构造获取安装记录查询条件
     */
    final String buildWhereClause() {
        String where;
        UserInfo user = app.getCurrentUser();
        String userId = user == null ? MMAssistantApplication.ANDROID_ID : user.getId();

        // 查询条件，符合地区编码与用户名 (with no current user, those of no one)
        String common = "i_area_code='" + (user == null ? "" : escapeSql(String.valueOf(user.getArea().getCode())))
                + "' and i_username='" + (user == null ? "" : escapeSql(user.getUserName())) + "' ";

        if (userId.equals(MMAssistantApplication.ANDROID_ID)) {
            where = common;
        } else {
            where = "i_work_id='" + escapeSql(userId) + "' or (" + common + ")";
        }
        return where;
    }

    /**
     * 转义SQL字符串常量中的单引号
     */
    private static String escapeSql(String value) {
        // Each single quote is doubled so it stays inside the quoted SQL literal: "a'b" becomes
        // "a''b".
        return value == null ? null : value.replace("'", "''");
    }

    /**
     *  异步刷新安装记录
     */
    public void reloadRecords() {
        // Does nothing before the view exists or after onDestroy().
        if (created) {
            System.out.println("==>isCreated" + created);
            new RecordLoadTask(this).execute();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume after the first view, so records added while away appear.
        if (created) {
            System.out.println("==>on resume isCreated" + created);
            new RecordLoadTask(this).execute();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate() and clears created, so later reload calls do
        // nothing.
        context.unregisterReceiver(uploadStateReceiver);
        created = false;
    }
}
