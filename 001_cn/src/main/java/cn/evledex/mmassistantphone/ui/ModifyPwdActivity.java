/*
 * Password-change form with province and city pickers shown as list views. Area rows come from
 * allAreas when that list has entries; otherwise they come from AreaInfoDao. initViews either
 * starts LoadAreasTask or fills the province list at once. loadProvinces and loadCities rebuild
 * their adapters from the chosen source. validateInput checks the form in a fixed order and
 * reports only the first failure. Several fields are package-private, so the listener and task
 * objects built with this activity can reach them.
 */
package cn.evledex.mmassistantphone.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.evledex.mmassistantphone.R;
import cn.evledex.mmassistantphone.adapter.AreaAdapter;
import cn.evledex.mmcommon.dao2.AreaInfoDao;
import cn.evledex.mmcommon.model.AreaInfo;
import com.talrilio.util.json.JsonParser;
import com.talrilio.util.network.NetworkUtils2;
import com.talrilio.util.storage.preference.ApNameStore;
import com.talrilio.util.validate.PasswordChecker;

import java.util.ArrayList;

public class ModifyPwdActivity extends BaseActivity{
	
	private static final String TAG = ModifyPwdActivity.class.getSimpleName();
	
	EditText usernameInput, pwdInput, newPwdInput;
	private EditText confirmPwdInput;
	Button provinceButton, cityButton;
	private Button okButton, cancelButton;
	PopupWindow provincePopup, cityPopup;
	ListView provinceList ,cityList;
	private TextView pwdTipView;
	private AreaAdapter provinceAdapter, cityAdapter;
	Context context;
	/**
	 * Chosen area; it stays null until one is set, and validateInput rejects a null area before
	 * checking anything else.
	 */
	AreaInfo selectedArea;
	/**
	 * While this list is empty, both loaders query areaDatabase instead of filtering it.
	 */
	ArrayList<AreaInfo> allAreas;
	private ArrayList<AreaInfo> provinceAreas, cityAreas;
	AreaInfoDao areaDatabase;
	private ApNameStore preferences;

	@Override
	public void initViews() {
		allAreas = new ArrayList<AreaInfo>();
		provinceAreas = new ArrayList<AreaInfo>();
		cityAreas = new ArrayList<AreaInfo>();
		areaDatabase = new AreaInfoDao(context);
		preferences = ApNameStore.getInstance(this);
		// A saved area is restored from the "currentArea" JSON; an area with code "0000" hides the
		// city button, so no city can be picked for it.
		String areaJson = preferences.getString("currentArea", "");
		if(!TextUtils.isEmpty(areaJson)){
			selectedArea = new JsonParser<AreaInfo>().fromJson(areaJson, new ModifyPwdAreaAdapter(ModifyPwdActivity.this).getType());
			if(selectedArea.getCode().equals("0000")){
				cityButton.setVisibility(View.GONE);
			}
		}
		try {
			// Loading goes remote only when the network is connected and the local table has no
			// rows; otherwise provinces are loaded now. A database error skips both branches and
			// leaves the lists empty.
			if(NetworkUtils2.isConnected(context) && areaDatabase.query().size() == 0)
				new LoadAreasTask(this).execute();
			else
				loadProvinces();
		} catch (SQLite3.Exception e1) {
			e1.printStackTrace();
		} 
	}
	
	@Override
	public void initData() {
		setContentView(R.layout.modify_pwd);
		context = this;
		provinceButton = (Button) findViewById(R.id.login_pull_provicne);
		cityButton = (Button) findViewById(R.id.login_pull_city);
		// Both lists are inflated without a parent, so they are not part of the activity's layout.
		provinceList = (ListView)getLayoutInflater().inflate(R.layout.login_area_list, null);
		cityList = (ListView) getLayoutInflater().inflate(R.layout.login_area_list, null);
		usernameInput = (EditText) findViewById(R.id.et_username);
		pwdInput = (EditText) findViewById(R.id.et_pwd);
		newPwdInput = (EditText) findViewById(R.id.et_new_pwd);
		confirmPwdInput = (EditText) findViewById(R.id.et_comfirm_pwd);
		okButton = (Button) findViewById(R.id.btn_ok);
		cancelButton = (Button) findViewById(R.id.btn_cancle);
		pwdTipView = (TextView) findViewById(R.id.pwd_tip);
	}

	
	@Override
	public void bindListeners() {
		provinceButton.setOnClickListener(new ModifyPwdShowProvincePopupListener(this));
		cityButton.setOnClickListener(new ModifyPwdShowCityPopupListener(this));
		provinceList.setOnItemClickListener(new ModifyPwdProvinceSelectListener(this));
		cityList.setOnItemClickListener(new ModifyPwdCitySelectListener(this));
		cancelButton.setOnClickListener(new ModifyPwdCancelListener(this));
		okButton.setOnClickListener(new ModifyPwdConfirmListener(this));
	}
	
	
	final void loadCities(AreaInfo province) {
		boolean isDataLoadedFromAssets = false;	
		// Clears first, so choosing provinces one after another does not pile up their cities.
		cityAreas.clear();
		if (allAreas.isEmpty()) {
			isDataLoadedFromAssets = true;
		}
		
		// With entries in allAreas, the cities are the areas whose superior code equals the
		// province code; for example, province code "3200" picks every area with superior code
		// "3200".
		if(!isDataLoadedFromAssets)
			for(AreaInfo area : allAreas){
				if(area.getSuperiorCode().equals(province.getCode())){
					cityAreas.add(area);
				}
			}
		else
			try {
				// Otherwise the same filter runs as a where clause on a_superiorcode; a failed
				// query leaves cityAreas empty.
				cityAreas.addAll(areaDatabase.queryAreas("a_superiorcode='"+province.getCode()+"'"));
			} catch (SQLite3.Exception e) {
				e.printStackTrace();
			}
			
		// A new adapter is set on each call, so the list shows exactly the current cityAreas.
		cityAdapter = new AreaAdapter(context, cityAreas);
		cityList.setAdapter(cityAdapter);
	}
	
	/**
	 * Checks run in this order: area chosen, username, current password, PasswordChecker on the
	 * new password, then non-empty new and confirm passwords and their equality. A PasswordChecker
	 * failure shows pwdTipView instead of a toast, and passing that check hides the tip again.
	 */
	final boolean validateInput(){
		boolean isValid = false;
		if(selectedArea == null){
			Toast.makeText(context, getString(R.string.login_select_city), Toast.LENGTH_SHORT).show();
			return false;
		}
		String username = usernameInput.getText().toString();
		String pwd = pwdInput.getText().toString();
		String newPwd = newPwdInput.getText().toString();
		String cofirmPwd = confirmPwdInput.getText().toString();
		if(TextUtils.isEmpty(username)){
			Toast.makeText(context, "请输入用户名", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(TextUtils.isEmpty(pwd)){
			Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(!PasswordChecker.isValid(newPwd)){
			pwdTipView.setVisibility(View.VISIBLE);
			return false;
		}
		pwdTipView.setVisibility(View.GONE);
		if(TextUtils.isEmpty(newPwd)){
			Toast.makeText(context, "请输入新密码", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(TextUtils.isEmpty(cofirmPwd)){
			Toast.makeText(context, "请第二次输入密码", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(!newPwd.equals(cofirmPwd)){
			Toast.makeText(context, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
			return false;
		}
		isValid = true;
		return isValid;           
	}

	final void loadProvinces() {
		boolean isDataLoadedFromAssets = false;		
		provinceAreas.clear();
		if (allAreas.isEmpty()) {
			isDataLoadedFromAssets = true;
		}
		if(!isDataLoadedFromAssets)
			for(AreaInfo area : allAreas){
				// Top-level areas are those whose superior code is "0000" or "-1"; the database
				// branch uses the same two codes.
				if(area.getSuperiorCode().equals("0000") || area.getSuperiorCode().equals("-1"))
				provinceAreas.add(area);
			}
		else
			try {
				provinceAreas.addAll(areaDatabase.queryAreas("a_superiorcode in ('-1','0000') "));
			} catch (SQLite3.Exception e) {
				e.printStackTrace();
			}
		provinceAdapter = new AreaAdapter(context, provinceAreas);
		provinceList.setAdapter(provinceAdapter);
	}
	
	
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	allAreas.clear();
    	allAreas = null;
    	provinceAreas.clear();
    	provinceAreas = null;
    	cityAreas.clear();
    	provinceAreas = null;
    	areaDatabase = null;
    }

}
