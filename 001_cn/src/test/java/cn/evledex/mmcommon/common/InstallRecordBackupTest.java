package cn.evledex.mmcommon.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.evledex.mmassistantphone.MMAssistant;
import cn.evledex.mmcommon.dao2.InstallRecordDAO;
import cn.evledex.mmcommon.model.InstallRecord;
import cn.evledex.mmcommon.storage.StoragePaths;
import cn.evledex.mmcommon.util.FileUtil;

/**
 * The install records are backed up into the encrypted file bk.mm and restored from it, the way
 * MainTabHostActivity.backupInstallRecords and LoginActivity.restoreDatabase do it: CSV rows in
 * the table's column order, encrypted with the database key.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallRecordBackupTest {

	private Context context;
	private File csvFile;
	private File backupFile;
	private String key;

	@Before
	public void setUp() throws Exception {
		SQLite3.DatabaseTest.reopen();
		context = RuntimeEnvironment.getApplication();
		csvFile = new File(StoragePaths.dbDir + "/bk.mm_");
		backupFile = new File(StoragePaths.dbDir + "/bk.mm");
		csvFile.getParentFile().mkdirs();
		key = new String(Base64.decode(MMAssistant.getDatabaseKey(), Base64.DEFAULT));
	}

	@After
	public void tearDown() throws Exception {
		SQLite3.DatabaseTest.reopen();
	}

	private static InstallRecord record(String appName, String packageName, String phoneModel) {
		InstallRecord record = new InstallRecord();
		record.setColumn_work_id("w1");
		record.setColumn_imei("860000000000001");
		record.setColumn_mac("00:11:22:33:44:55");
		record.setColumn_app_name(appName);
		record.setColumn_page_name(packageName);
		record.setColumn_inst_time("2013-05-21 14:03:09");
		record.setColumn_serial("s1");
		record.setColumn_app_type("游戏");
		record.setColumn_phone_brand("brand");
		record.setColumn_phone_model(phoneModel);
		record.setColumn_phone_number("13800000000");
		record.setColumn_upload("0");
		record.setColumn_app_version("1.0");
		record.setColumn_mm_version("2.1");
		record.setColumn_resource_id("300001");
		record.setColumn_area_code("0571");
		record.setColumn_username("张三");
		return record;
	}

	private static String withoutId(InstallRecord record) {
		return record.toString().replaceFirst("column_id='[^']*'", "") + record.getColumn_area_code()
				+ record.getColumn_username();
	}

	private void backUp(InstallRecordDAO dao) throws Exception {
		List<String[]> rows = new ArrayList<String[]>();
		for (InstallRecord r : dao.query()) {
			rows.add(new String[] { r.getColumn_work_id(), r.getColumn_imei(), r.getColumn_mac(),
					r.getColumn_app_name(), r.getColumn_page_name(), r.getColumn_inst_time(),
					r.getColumn_serial(), r.getColumn_app_type(), r.getColumn_phone_brand(),
					r.getColumn_phone_model(), r.getColumn_phone_number(), r.getColumn_upload(),
					r.getColumn_app_version(), r.getColumn_mm_version(), r.getColumn_resource_id(),
					r.getColumn_area_code(), r.getColumn_username() });
		}
		ApkFileHelper.writeCsv(rows, csvFile);
		assertTrue(new AesCipher(key).cryptFile(csvFile, backupFile, Cipher.ENCRYPT_MODE));
		csvFile.delete();
	}

	@Test
	public void theBackupIsEncryptedAndOpensOnlyWithTheDatabaseKey() throws Exception {
		InstallRecordDAO dao = new InstallRecordDAO(context);
		dao.insertRecord(record("微信", "com.tencent.mm", "X1"));
		dao.insertRecord(record("备忘录", "com.example.notes", "X2"));
		List<String> before = new ArrayList<String>();
		for (InstallRecord r : dao.query()) {
			before.add(withoutId(r));
		}
		backUp(dao);
		assertFalse(new String(FileUtil.readFile(backupFile), "ISO-8859-1").contains("com.tencent.mm"));
		assertFalse(new AesCipher("another key").cryptFile(backupFile, csvFile, Cipher.DECRYPT_MODE));

		dao.delete("''", "");
		assertTrue(new AesCipher(key).cryptFile(backupFile, csvFile, Cipher.DECRYPT_MODE));
		for (String[] row : ApkFileHelper.readCsv(csvFile)) {
			dao.insert(row);
		}
		List<String> after = new ArrayList<String>();
		for (InstallRecord r : dao.query()) {
			after.add(withoutId(r));
		}
		assertEquals(before, after);
	}
}
