/*
 * Reloads the install records of InstallRecordFragment: doInBackground() runs the query with the
 * fragment's where clause off the UI thread, and onPostExecute() hands the result to the
 * fragment's adapter on the UI thread.
 */
package cn.evledex.mmassistantphone.apps;

import android.os.AsyncTask;

import cn.evledex.mmcommon.model.InstallRecord;

import java.util.List;

/**
 * 安装记录异步查询
 */
class RecordLoadTask extends AsyncTask<Void, Void, List<InstallRecord>> {
    final InstallRecordFragment installRecordFragment;

    RecordLoadTask(InstallRecordFragment installRecordFragment) {
        this.installRecordFragment = installRecordFragment;
    }

    /* 从本地数据库查询安装记录 */
    protected List<InstallRecord> queryRecords(Void... params) {
        String where = installRecordFragment.buildWhereClause();
        List<InstallRecord> list = null;
        try {
            System.out.println("===>dao" + (installRecordFragment.installRecordDao == null));
            list = installRecordFragment.installRecordDao.queryWhere(where);
            System.out.println("==> datas.size=" + list.size() + "  where=" + where);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /* 在UI线程显示安装记录列表 */
    protected void showRecords(List<InstallRecord> result) {
        // The base onPostExecute() is called here, since this method stands in for it.
        super.onPostExecute(result);
        // The result replaces the adapter's data, and is null when the query failed.
        installRecordFragment.recordAdapter.setData(result);
    }

    @Override
    protected List<InstallRecord> doInBackground(Void... params) {
        return queryRecords(params);
    }

    @Override
    protected void onPostExecute(List<InstallRecord> result) {
        showRecords(result);
    }
}
