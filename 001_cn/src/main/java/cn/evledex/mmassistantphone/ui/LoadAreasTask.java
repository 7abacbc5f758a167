/*
 * Downloads the full area list from the SOAP service's GetAllArea method on a background thread.
 * Back on the UI thread it copies the list into ModifyPwdActivity.allAreas, saves it to the local
 * area table on a separate thread and asks the activity to load provinces. An empty or failed
 * download leaves the current list untouched and shows a toast.
 */
package cn.evledex.mmassistantphone.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import cn.evledex.mmcommon.model.AreaInfo;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

class LoadAreasTask extends AsyncTask<Void, Integer, ArrayList<AreaInfo>> {
    final ModifyPwdActivity activity;
    LoadAreasTask(ModifyPwdActivity activity) {
        this.activity = activity;
    }

    /**
     * Reads each child of the response as one area with Id, Code, Name and SuperiorCode strings;
     * any exception returns null rather than a partial list.
     */
    protected ArrayList<AreaInfo> fetchAreas(Void... params) {
        ArrayList<AreaInfo> areaLists;
        try {
            String methodName = "GetAllArea";
            SoapObject request = new SoapObject("http://service.example/", methodName);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(100);
            envelope.bodyOut = request;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE ht = new HttpTransportSE("http://webservice.example/Webservice/ZebraWS.asmx");
            ht.call((new StringBuilder("http://service.example/")).append(methodName).toString(), envelope);
            SoapObject response = (SoapObject) envelope.getResponse();
            ArrayList<AreaInfo> mAreas = new ArrayList<AreaInfo>();
            for (int i = 0; i < response.getPropertyCount(); i++) {
                SoapObject so = (SoapObject) response.getProperty(i);
                AreaInfo areaInfo = new AreaInfo();
                areaInfo.setId(so.getPropertyAsString("Id"));
                areaInfo.setCode(so.getPropertyAsString("Code"));
                areaInfo.setName(so.getPropertyAsString("Name"));
                areaInfo.setSuperiorCode(so.getPropertyAsString("SuperiorCode"));
                mAreas.add(areaInfo);
            }
            areaLists = mAreas;
        } catch (Exception e) {
            e.printStackTrace();
            areaLists = null;
        }
        return areaLists;
    }

    protected void onAreasFetched(ArrayList<AreaInfo> areas) {
        // Null and empty results are both treated as failure, so this method never empties
        // allAreas.
        if (areas != null && areas.size() > 0) {
            activity.allAreas.clear();
            activity.allAreas.addAll(areas);
            (new Thread(new AreaSaveRunnable(this, areas))).start();
            // Provinces load as soon as allAreas is filled, without waiting for the database save
            // thread to finish.
            activity.loadProvinces();
        } else {
            Toast.makeText(activity.context, "读取城市数据失败", Toast.LENGTH_SHORT).show();
        }
    }

    protected ArrayList<AreaInfo> doInBackground(Void... args) {
        return fetchAreas(args);
    }

    protected void onPostExecute(ArrayList<AreaInfo> areas) {
        onAreasFetched(areas);
    }
}
