/*
 * Login screen: the user picks a province and, where applicable, a city from a two-level area
 * list, enters a name and password, and can log in online or offline. Areas come from a remote
 * AreaLoadTask, from entries stored through AreaInfoPrefs, or from the bundled raw area JSON;
 * allAreas holds the full list only in the raw case, and the load methods fall back to the stored
 * entries when it is empty. Name, remember flag, password, province and city captions and the
 * chosen area are kept in ApNameStore and restored in initViews, which needs the context and views
 * that initData sets first.
 */
package cn.evledex.mmassistantphone.ui;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.evledex.mmassistantphone.MMAssistant;
import cn.evledex.mmassistantphone.R;
import cn.evledex.mmassistantphone.adapter.AreaAdapter;
import cn.evledex.mmcommon.common.ApkFileHelper;
import cn.evledex.mmcommon.common.AesCipher;
import cn.evledex.mmcommon.dao2.AreaInfoPrefs;
import cn.evledex.mmcommon.dao2.InstallRecordDAO;
import cn.evledex.mmcommon.model.AreaInfo;
import cn.evledex.mmcommon.storage.StoragePaths;
import com.talrilio.util.dialog.DialogUtils;
import com.talrilio.util.display.DensityUtils;
import com.talrilio.util.display.ScreenUtils;
import com.talrilio.util.json.JsonParser;
import com.talrilio.util.log.Logger;
import com.talrilio.util.network.NetworkUtils2;
import com.talrilio.util.res.RawResource;
import com.talrilio.util.storage.preference.ApNameStore;
import com.talrilio.util.text.StringUtils;
import com.terminal.session.TermSession;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class LoginActivity extends BaseActivity {

  Button cityButton;
  PopupWindow cityPopup;
  ArrayList<AreaInfo> allAreas;
  private ArrayList<AreaInfo> cityAreas;
  private ArrayList<AreaInfo> provinceAreas;
  private AreaAdapter cityAdapter;
  ListView cityList;
  private Button cancelButton;
  private AreaAdapter provinceAdapter;
  Context context;
  AreaInfo currentArea;
  AreaInfoPrefs areaDao;
  private Button offlineButton;
  EditText nameText;
  EditText passwordText;
  private  Button okButton;
  private Button sendButton;
  private TextView debugSignText;
  ApNameStore prefs;
  ViewFlipper pageFlipper;
  PopupWindow provincePopup;
  ListView provinceList;
  Button provinceButton;
  CheckBox rememberCheck;
  
  /**
   * Matches text containing package, then /dev/block further on, then /system after that.
   */
  private final Pattern blockPattern = Pattern.compile("package.*(?<=/dev/block).*/system");

  private TermSession session = null;
  
  Handler handler = new LoginHandler(this);

  /**
   * Static bridge so helper classes in this package can reach the private saveArea.
   */
  static void saveAreaOf(LoginActivity activity, AreaInfo areaInfo) {
    activity.saveArea(areaInfo);
  }

  /**
   * Stores the button captions, not the area's own names, plus the area as JSON; a null area
   * stores nothing.
   */
  private void saveArea(AreaInfo areaInfo)
  {
    if (areaInfo != null) {
      this.prefs.putString("provinceName", this.provinceButton.getText().toString());
      this.prefs.putString("cityName", this.cityButton.getText().toString());
      this.prefs.putString("currentArea", areaInfo.toJson());
    }
  }

  static boolean validateInputOf(LoginActivity activity, boolean isOffline) {
    return activity.validateInput(isOffline);
  }
  
  /**
   * Checks in order: an area is chosen, the trimmed name is non-empty, and, unless offline, the
   * trimmed password is non-empty; the first failure shows a toast and returns false.
   */
  private boolean validateInput(boolean isOffline) {
    if (this.currentArea == null) {
      Toast.makeText(this.context, getString(R.string.login_select_city), Toast.LENGTH_SHORT).show();
      return false;
    }
    String str = this.nameText.getText().toString().trim();
    if (TextUtils.isEmpty(str)) {
      Toast.makeText(this.context, "请输入用户名", Toast.LENGTH_SHORT).show();
      return false;
    }
    if(!isOffline){
    	str = this.passwordText.getText().toString().trim();
        if (TextUtils.isEmpty(str)) {
            Toast.makeText(this.context, "请输入密码", Toast.LENGTH_SHORT).show();
            return false;
        }
    }
    return true;
  }

  /**
   * Rebuilds the city list for a province. The first entry is a copy of the province under the
   * province-account label, with superior code set to the province's own code, so the province
   * itself can be chosen. The remaining entries are areas whose superior code equals the province
   * code, e.g. for code 3100 every area with superior code 3100, taken from allAreas when it is
   * filled and otherwise from areaDao.
   */
  final void loadCities(AreaInfo areaInfo) {
    this.cityAreas.clear();
    AreaInfo area = new AreaInfo();
    area.setId(areaInfo.getId());
    area.setCode(areaInfo.getCode());
    area.setName(getString(R.string.province_account));
    area.setSuperiorCode(areaInfo.getCode());
    this.cityAreas.add(area);
    if (!this.allAreas.isEmpty()) {
      Iterator iterator = this.allAreas.iterator();
      while (true) {
        if (!iterator.hasNext()) {
          break;
        }
        area = (AreaInfo)iterator.next();
        if (area.getSuperiorCode().equals(areaInfo.getCode()))
          this.cityAreas.add(area);
      }
    }else{
      this.cityAreas.addAll(this.areaDao.loadChildren(areaInfo));
    }
    this.cityAdapter = new AreaAdapter(this.context, this.cityAreas);
    this.cityList.setAdapter(this.cityAdapter);
  }

  /**
   * Restores install records from the bk.mm backup in the database folder: when ApkFileHelper
   * accepts the file, it is run through AesCipher, with a key Base64-decoded from MMAssistant,
   * into a temp file whose name ends in an underscore, read as CSV, and the temp file is deleted.
   */
  final void restoreDatabase() {
  try {
    File backupFile;
    File tempFile;
    if (false) {
      throw (SQLite3.Exception) null;
    }
      String str = StoragePaths.dbDir + "/" + "bk.mm";
      backupFile = new File(str);
      tempFile = new File(str + "_");
      if (ApkFileHelper.isValidFile(str)) {
        byte[] keyBytes = Base64.decode(MMAssistant.getDatabaseKey(), 0);
        AesCipher cipher = new AesCipher(new String(keyBytes));
        cipher.cryptFile(backupFile, tempFile, 2);
        List<String[]> rows = ApkFileHelper.readCsv(tempFile);
        tempFile.delete();
        // An empty CSV leaves the records untouched; otherwise delete is called before the rows
        // are inserted one by one.
        if (rows.size() > 0) {
          InstallRecordDAO recordDao = new InstallRecordDAO(this.context);
          recordDao.delete("''", "");
          for (String[] row : rows) {
            recordDao.insert(row);
          }
        }
      }
    }
  catch (SQLite3.Exception e) {
      e.printStackTrace();
    }
  catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Top-level areas are those with superior code 0000 or -1, so an area under -1 and the areas
   * under 0000 both count as top level. Filled from allAreas when it has entries, else from
   * areaDao.loadTopLevel.
   */
  final void loadProvinces() {
    this.provinceAreas.clear();
    if (!this.allAreas.isEmpty()) {
      Iterator iterator = this.allAreas.iterator();
      while (true) {
        if (!iterator.hasNext()) {
          break;
        }
        AreaInfo area = (AreaInfo)iterator.next();
        if ((area.getSuperiorCode().equals("0000")) || (area.getSuperiorCode().equals("-1")))
          this.provinceAreas.add(area);
      }
    }else{
      this.provinceAreas.addAll(this.areaDao.loadTopLevel());
    }
    this.provinceAdapter = new AreaAdapter(this.context, this.provinceAreas);
    this.provinceList.setAdapter(this.provinceAdapter);
  }

  /**
   * Finds the first province whose name equals the saved provinceName and loads its cities; an
   * empty name or no match leaves the city list as it was. currentArea is not changed here.
   */
  private void restoreProvince()
  {
    String provinceName = this.prefs.getString("provinceName", "");
    if (!StringUtils.isEmpty(provinceName)) {
      Iterator iterator = this.provinceAreas.iterator();
      while (true) {
        if (!iterator.hasNext())
          break;
        AreaInfo area = (AreaInfo)iterator.next();
        if (!provinceName.equals(area.getName()))
          continue;
        loadCities(area);
        break;
      }
    }
  }

  /**
   * Replaces allAreas and the province list with the areas parsed from the area array of the raw
   * resource; because allAreas is now filled, later loadCities calls filter in memory instead of
   * asking areaDao.
   */
  final void loadAreasFromRaw()
  {
    this.provinceAreas.clear();
    this.allAreas.clear();
    ArrayList areas = JsonParser.parseList(RawResource.load(this, R.raw.area).getString("area"), AreaInfo.class);
    this.allAreas.addAll(areas);
    Iterator iterator = areas.iterator();
    while (true) {
      if (!iterator.hasNext())
        break;
      AreaInfo area = (AreaInfo)iterator.next();
      if ((!area.getSuperiorCode().equals("0000")) && (!area.getSuperiorCode().equals("-1")))
        continue;
      this.provinceAreas.add(area);
    }
    this.provinceAdapter = new AreaAdapter(this.context, this.provinceAreas);
    this.provinceList.setAdapter(this.provinceAdapter);
  }

  /**
   * The logged scale does not affect the result, which is always 200 dp converted to pixels.
   */
  final int getPopupWidth()
  {
    float f = getResources().getDisplayMetrics().scaledDensity;
    Logger.log("LoginActivity", "scale=" + f);
    return DensityUtils.dipToPx(this, 200.0F);
  }

  /**
   * Creates the three area lists, so every load method and onDestroy depend on this having run.
   */
  public void initViews()
  {
    ScreenUtils.init(getApplicationContext());
    this.allAreas = new ArrayList<AreaInfo>();
    this.provinceAreas = new ArrayList<AreaInfo>();
    this.cityAreas = new ArrayList<AreaInfo>();
    this.areaDao= new AreaInfoPrefs(this.context);
    this.prefs = ApNameStore.getInstance(this);
    this.nameText.setText(this.prefs.getString("username", ""));
    this.provinceButton.setText(this.prefs.getString("provinceName", ""));
    this.cityButton.setText(this.prefs.getString("cityName", ""));
    this.rememberCheck.setChecked(this.prefs.getBoolean("remember", false));
    // The password is restored only when the remember box is checked.
    if (this.rememberCheck.isChecked())
      this.passwordText.setText(this.prefs.getString("password", ""));
    String str = this.prefs.getString("currentArea", "");
    if (!TextUtils.isEmpty(str)) {
        this.currentArea = JsonParser.parseObject(str, AreaInfo.class);
        Log.i("Login", "mCurrentArea=" + this.currentArea);
	      // A stored area with code 0000 is national, so the city button is hidden and emptied.
	      if ((this.currentArea.getCode() != null) && (this.currentArea.getCode().equals("0000"))) {
	        this.cityButton.setVisibility(View.GONE);
	        this.cityButton.setText("");
	      }
    }else{
    	  // Without a stored area, a national default is built: code 0000, superior code -1, index
    	  // 0.
    	  this.cityButton.setVisibility(View.GONE);
        this.currentArea = new AreaInfo();
        this.currentArea.setName("全国");
        this.currentArea.setSuperiorCode("-1");
        this.currentArea.setCode("0000");
        this.currentArea.setIndex(0);
        this.provinceButton.setText("全国");
    }
    
    // Remote loading runs only while the synced flag is unset; AreaLoadTask sets it once the areas
    // were loaded. Otherwise stored areas are used, or the raw resource when none are stored.
    if ((NetworkUtils2.isConnected(this.context)) && (!this.prefs.isAreaSynced())) {
      AreaLoadTask task = new AreaLoadTask(this);
      task.execute();
    }else{
      // allAreas is empty at this point, so loadProvinces reads the top level from areaDao.
      if(this.areaDao.count() != 0){
        loadProvinces();
        restoreProvince();
      }else{
        loadAreasFromRaw();
        restoreProvince();
      }
    }
  }
  @Override
  public void initData()
  {
    setContentView(R.layout.login_activity);
    
    this.context = this;
    this.nameText = ((EditText)findViewById(R.id.login_name));
    this.passwordText = ((EditText)findViewById(R.id.login_password));
    this.sendButton = ((Button)findViewById(R.id.login_send));
    this.provinceButton = ((Button)findViewById(R.id.login_pull_provicne));
    this.cityButton = ((Button)findViewById(R.id.login_pull_city));
    // Both lists are inflated on their own and not found in the content view.
    this.provinceList = ((ListView)getLayoutInflater().inflate(R.layout.login_area_list, null));
    this.cityList = ((ListView)getLayoutInflater().inflate(R.layout.login_area_list, null));
    this.rememberCheck = ((CheckBox)findViewById(R.id.login_remember));
    this.pageFlipper = ((ViewFlipper)findViewById(R.id.login_page));
    this.okButton = ((Button)findViewById(R.id.login_ok));
    this.cancelButton = ((Button)findViewById(R.id.login_cancel));
    this.offlineButton = ((Button)findViewById(R.id.offline_login));
    this.debugSignText = ((TextView)findViewById(R.id.tv_debug_sign));
    findViewById(R.id.ll_topbar_right).setVisibility(View.GONE);
    ((TextView)findViewById(R.id.tv_top_bar_title)).setText("登录");
    findViewById(R.id.tb).setBackgroundResource(R.drawable.login_top_bar_bg);
  }
  
  @Override
  public void bindListeners(){
    this.offlineButton.setOnClickListener(new LoginOfflineConfirmListener(this));
    this.sendButton.setOnClickListener(new LoginStartListener(this));
    this.provinceButton.setOnClickListener(new LoginAreaPopupListener(this));
    this.cityButton.setOnClickListener(new LoginCityPopupListener(this));
    this.rememberCheck.setOnCheckedChangeListener(new RememberPasswordListener(this));
    this.provinceList.setOnItemClickListener(new LoginAreaSelectListener(this));
    this.cityList.setOnItemClickListener(new LoginCitySelectListener(this));
    this.okButton.setOnClickListener(new LoginSubmitListener(this));
    this.cancelButton.setOnClickListener(new LoginFlipPrevListener(this));
  }
  
  @Override
  public void refreshOnResume(){
    super.refreshOnResume();
    // A new LoginInitTask runs on every refreshOnResume.
    LoginInitTask task = new LoginInitTask(this);
    task.execute();
  }

  public void onBackPressed(){
    DialogUtils.handleBackPressed(this);
  }

  protected void onDestroy()
  {
    super.onDestroy();
    // The lists are released here, so no load method may run after destruction.
    this.allAreas.clear();
    this.allAreas = null;
    this.provinceAreas.clear();
    this.provinceAreas = null;
    this.cityAreas.clear();
    this.cityAreas = null;
    this.areaDao = null;
  }

  protected void onResume()
  {
    super.onResume();
  }

  protected void onStart()
  {
    super.onStart();
  }

  protected void onStop()
  {
    super.onStop();
  }
}
