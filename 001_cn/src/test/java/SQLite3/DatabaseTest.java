package SQLite3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.evledex.mmcommon.dao2.DownloadRecordDAO2;
import cn.evledex.mmcommon.dao2.LoginInfoDAO;
import cn.evledex.mmcommon.database.table.DownloadRecordTable;
import cn.evledex.mmcommon.database.table.LoginTable;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
	private Context context;

	/**
	 * SQLiteManager keeps its open databases for the whole process; closing them and dropping the
	 * manager makes the next DAO open the file again, as after a restart.
	 */
	public static void reopen() throws java.lang.Exception {
		Field manager = SQLiteManager.class.getDeclaredField("mSQLiteManager");
		Field databases = SQLiteManager.class.getDeclaredField("mDatabases");
		manager.setAccessible(true);
		databases.setAccessible(true);
		List<?> open = (List<?>) databases.get(null);
		if (open != null) {
			for (Object db : open) {
				((Database) db).close();
			}
			open.clear();
		}
		manager.set(null, null);
	}

	@Before
	public void setUp() throws java.lang.Exception {
		reopen();
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws java.lang.Exception {
		reopen();
	}

	@Test
	public void daoRowsAreStoredQueriedDeletedAndKeptAcrossAReopen() throws java.lang.Exception {
		LoginInfoDAO dao = new LoginInfoDAO(context);
		dao.saveLoginInfo("u1", "p1", "c1", "张三");
		dao.saveLoginInfo("u2", "p1", "c2", "李四");
		assertEquals("u1", dao.findUserId("p1", "c1", "张三"));
		dao.delete("user_id", "u1");
		assertNull(dao.findUserId("p1", "c1", "张三"));
		// excute runs statements that return no rows too
		dao.getTemplate().excute("UPDATE table_login_log SET user_name='王五' WHERE user_id='u2'");
		assertTrue(context.getDatabasePath("MMAssistant.db").exists());

		reopen();
		LoginInfoDAO reopened = new LoginInfoDAO(context);
		assertEquals("u2", reopened.findUserId("p1", "c2", "王五"));
		Database db = SQLiteManager.getInstance(context).getDatabase("MMAssistant.db", null);
		List<ReflectInfo> registry = new ReflectDAO(context, db).query();
		assertEquals(1, registry.size());
		assertEquals("MMAssistant.db.table_login_log", registry.get(0).getTBName());
		assertEquals(LoginTable.class.getName(), registry.get(0).getClsName());
	}

	@Test
	public void closingOneTemplateLeavesTheSharedDatabaseOpenForTheOthers() throws java.lang.Exception {
		LoginInfoDAO first = new LoginInfoDAO(context);
		LoginInfoDAO second = new LoginInfoDAO(context);
		first.getTemplate().close();
		second.saveLoginInfo("u1", "p1", "c1", "张三");
		assertEquals("u1", second.findUserId("p1", "c1", "张三"));
		// the last one closes it, and a later template opens it again
		second.getTemplate().close();
		assertEquals("u1", new LoginInfoDAO(context).findUserId("p1", "c1", "张三"));
	}

	@Test
	public void reopenedDatabaseUpgradesTheTablesItsRegistryNames() throws java.lang.Exception {
		File file = context.getDatabasePath("MMAssistant.db");
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		old.execSQL("CREATE TABLE table_download_record(_id integer primary key autoincrement, d_apk_path text, d_finish_time timestamp)");
		old.execSQL(new ReflectTable().getCreateSql());
		ContentValues cv = new ContentValues();
		cv.put(ReflectTable.Column.COLUMN_TBNAME, "MMAssistant.db.table_download_record");
		cv.put(ReflectTable.Column.COLUMN_CLSNAME, DownloadRecordTable.class.getName());
		old.insert("table_reflect", null, cv);
		old.setVersion(1);
		old.close();

		DownloadRecordDAO2 dao = new DownloadRecordDAO2(context);
		TableResult result = dao.getTemplate().excute("SELECT * FROM table_download_record");
		assertTrue(Arrays.asList(result.column).contains("d_app_id"));
		assertEquals(23, SQLiteManager.getInstance(context).getDatabase("MMAssistant.db", null).getVersion());
	}
}
