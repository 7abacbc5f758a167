package SQLite3;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SQLiteManager {

	private static SQLiteManager mSQLiteManager;
	private Context mContext;
	private static List<Database> mDatabases;
	// How many got each open Database; the last close closes it and drops it from the cache.
	private Map<Database, Integer> mUsers = new HashMap<Database, Integer>();
	
	private SQLiteManager(Context context) {
		mContext = context;
		mDatabases = new ArrayList<Database>();
	}
	
	/**
	 * 根据相应的数据库名得到相应的数据库
	 * @param dbName 数据库名
	 * @param key 数据库密码
	 */
	public Database getDatabase(String dbName, String key) {
		Database mDatabase = null;
		
		if (dbName == null) {
			throw new ExceptionInInitializerError();
		}
		
		// Open databases are cached by name. A repeat call returns the cached instance and ignores
		// key.
		for (Database db : mDatabases) {
			if (db.dbName.equals(dbName)) {
				mUsers.put(db, mUsers.get(db) + 1);
				return db;
			}
		}
		
		try {
			File file = mContext.getDatabasePath(dbName);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			mDatabase = new Database();
			// open mode flags: read-write | create
			mDatabase.open(file.getPath(), 6);
			// The key is applied before scanDatabase queries the file.
			mDatabase.key(key);
			mDatabases.add(mDatabase);
			mUsers.put(mDatabase, 1);
			
			List<Table> tables = scanDatabase(mDatabase);
			
			mDatabase.registedAll(tables);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when the failure happens before the Database is created.
		return mDatabase;
	}
	
	/**
	 * 读取反射表并实例化所有已记录的数据表
	 */
	private List<Table> scanDatabase(Database batabase) {
		ReflectDAO reflect = new ReflectDAO(mContext, batabase);
		List<Table> tables = new ArrayList<Table>();
		try {
			List<ReflectInfo> reflectInfos = reflect.query();
			for (ReflectInfo info : reflectInfos) {
				// Each recorded class must be a Table with a public no-arg constructor. A class
				// that cannot be loaded or instantiated is skipped and the scan continues.
				try {
					Class<?> cls = Class.forName(info.getClsName());
					Table table = (Table) cls.newInstance();
					tables.add(table);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tables;
	}

	/**
	 * Closes a Database from getDatabase once every one that got it has closed it.
	 */
	public void close(Database database) {
		int users = mUsers.get(database) - 1;
		mUsers.put(database, users);
		if (users == 0) {
			mUsers.remove(database);
			mDatabases.remove(database);
			database.close();
		}
	}

	public static SQLiteManager getInstance(Context context) {
		if (mSQLiteManager == null) {
			mSQLiteManager = new SQLiteManager(context);
		}
		return mSQLiteManager;
	}
}
