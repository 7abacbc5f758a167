package SQLite3;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个数据库文件，建立在Android自带的SQLite之上。
 * Android's SQLite has no encryption, so the key is not applied and the file is plain.
 */
public class Database {
	/**
	 * The file name given to open, which SQLiteManager uses to find an open database.
	 */
	public String dbName;
	private SQLiteDatabase mDb;
	private List<Table> mTables = new ArrayList<Table>();

	/**
	 * @param mode flags: 2 read-write, 4 create if missing; 6 is both
	 */
	public void open(String path, int mode) {
		int flags = (mode & 2) != 0 ? SQLiteDatabase.OPEN_READWRITE : SQLiteDatabase.OPEN_READONLY;
		if ((mode & 4) != 0) {
			flags |= SQLiteDatabase.CREATE_IF_NECESSARY;
		}
		try {
			mDb = SQLiteDatabase.openDatabase(path, null, flags);
		} catch (RuntimeException e) {
			throw new Exception(e);
		}
		dbName = new File(path).getName();
	}

	public void key(String key) {
	}

	public void registedAll(List<Table> tables) {
		mTables.addAll(tables);
	}

	public void registed(Table table) {
		mTables.add(table);
	}

	public List<String> getTableNames() {
		List<String> names = new ArrayList<String>();
		for (String[] row : get_table("SELECT name FROM sqlite_master WHERE type='table'").rows) {
			names.add(row[0]);
		}
		return names;
	}

	public void exec(String sql, Callback cb) {
		try {
			mDb.execSQL(sql);
		} catch (RuntimeException e) {
			throw new Exception(e);
		}
	}

	public void setVersion(int version) {
		mDb.setVersion(version);
	}

	public int getVersion() {
		return mDb.getVersion();
	}

	/**
	 * Runs the update SQL of each registered table that has one.
	 */
	public void update() {
		for (Table table : mTables) {
			String sql = table.getUpdateSql();
			if (sql != null) {
				exec(sql, null);
			}
		}
	}

	public TableResult get_table(String sql) {
		TableResult result = new TableResult();
		Cursor cursor = null;
		try {
			cursor = mDb.rawQuery(sql, null);
			result.column = cursor.getColumnNames();
			while (cursor.moveToNext()) {
				String[] row = new String[result.column.length];
				for (int i = 0; i < row.length; i++) {
					row[i] = cursor.getString(i);
				}
				result.rows.add(row);
			}
		} catch (RuntimeException e) {
			throw new Exception(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	public void insert(String table, ContentValues values) {
		try {
			mDb.insertOrThrow(table, null, values);
		} catch (RuntimeException e) {
			throw new Exception(e);
		}
	}

	/**
	 * Inserts all rows in one transaction: all or none.
	 */
	public void insert(String table, List<ContentValues> values) {
		mDb.beginTransaction();
		try {
			for (ContentValues cv : values) {
				insert(table, cv);
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	public void close() {
		mDb.close();
	}
}
