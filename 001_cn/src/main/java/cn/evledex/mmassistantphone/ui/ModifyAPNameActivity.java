/*
 * Lets the user edit the access-point name kept in ApNameStore under "ap_name". initData loads it,
 * strips a leading "MM@" for display and puts the cursor at the end. validateAndSave checks the
 * trimmed input, and returnApName adds the prefix back, stores the name, sets it as the result and
 * finishes the activity.
 */
package cn.evledex.mmassistantphone.ui;

import android.content.Intent;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.evledex.mmassistantphone.R;
import com.talrilio.util.storage.preference.ApNameStore;
import com.talrilio.util.text.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModifyAPNameActivity extends BaseActivity{
	
	private EditText apNameInput;
	private Button backButton, saveButton;
	private ApNameStore preferences;
	private String nameLengthTip = "最多只能输入18个字符(1个汉字等于两个字符)";
	
	@Override
	public void initViews() {		
	}

	@Override
	public void initData() {
		setContentView(R.layout.connection_ap_name_modify_activity);
		preferences = ApNameStore.getInstance(this);
		apNameInput = (EditText) findViewById(R.id.et_ap_name);
		backButton = (Button) findViewById(R.id.btn_back);
		saveButton = (Button) findViewById(R.id.btn_modify_ap_name);
		String apName = preferences.getString("ap_name", "");
		if(!TextUtils.isEmpty(apName)){
			Log.d("apname", apName);
			// Only a leading "MM@" is removed from the name. For example,
			// "MM@Shop" is shown as "Shop".
			apNameInput.setText(apName.startsWith("MM@") ? apName.substring("MM@".length()) : apName);
		}
		CharSequence apNameText = apNameInput.getText();
		// A selection can only be set on Spannable text; here it places the cursor after the last
		// character of the loaded name.
		if (apNameText instanceof Spannable) {
			Spannable spanText = (Spannable) apNameText;//获取Spannable
			Selection.setSelection(spanText, spanText.length());//设置光标位置
		}
		backButton.setOnClickListener(new ModifyApNameBackListener(this));
		saveButton.setOnClickListener(new ModifyApNameSaveListener(this));
	}

	final void validateAndSave() {
		String apName = apNameInput.getText().toString().trim();
		// Class of every disallowed character: anything other than ASCII letters and digits, the
		// listed symbols and CJK ideographs U+4E00–U+9FA5. For example, "My Shop" fails because of
		// the space, and a hyphen fails as well.
		String regEx="[^a-zA-Z0-9~!@#$%^&*()/_+.\\}{\\|\":?><\\u4e00-\\u9fa5]+";  
        Pattern p = Pattern.compile(regEx);  
        Matcher m = p.matcher(apName);
		if(!TextUtils.isEmpty(apName)){
			// Both a display length over 18 and a disallowed character show the same tip and keep
			// the screen open.
			if (StringUtils.getDisplayLength(apName) > 18 || m.find()) {
				Toast.makeText(this, nameLengthTip, Toast.LENGTH_SHORT).show();
				return;
			}
			returnApName(apName);
		}else{
			Toast.makeText(this, "请输入热点名称！", Toast.LENGTH_SHORT).show();
			return;
		}
	}
	
	
	private void returnApName(String apName)
	{
		Intent intent = new Intent(this, MainTabHostActivity.class);
		// The prefix is added here, so the result extra and the stored preference both hold the
		// full name; for example, "Shop" becomes "MM@Shop". setResult comes before finish so that
		// the caller receives RESULT_OK with the name.
		apName = "MM@"+apName;
		intent.putExtra("ap_name", apName);
		setResult(RESULT_OK, intent);
		preferences.putString("ap_name", apName);
		finish();
	}
}
