/*
 * Process-wide cache of open Database objects found by name, with a use count for each.
 * getDatabase returns the cached one, or opens a new file under the context's database path,
 * applies the key and rebuilds its Table list from the reflect table. close lowers the count and
 * closes the database at zero. The first Context passed to getInstance is kept for all later
 * calls.
 */
package SQLite3;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SQLiteManager {
	
	private Context mContext;
	
	private static List<Database> mDatabases;
	private static SQLiteManager mSQLiteManager;
	/** How many got each open Database; the last close closes it and drops it from the list. */
	private Map<Database, Integer> mUsers = new HashMap<Database, Integer>();
	
	private SQLiteManager(Context context) {
		this.mContext = context;
		mDatabases = new ArrayList<Database>();
	}
	
	public static SQLiteManager getInstance(Context context) {
		if (mSQLiteManager == null) {
			mSQLiteManager = new SQLiteManager(context);
		}
		return mSQLiteManager;
	}
	
	public Database getDatabase(String dbName, String key) {
		// A null name fails at once, before any lookup.
		if (dbName == null) throw new ExceptionInInitializerError();
		Database database = null;
		for (Database db : mDatabases) {
			if (db.dbName.equals(dbName)) {
				database = db;
				mUsers.put(db, mUsers.get(db) + 1);
				break;
			}
		}
		try {
			if (database == null) {
				File dbLocation = mContext.getDatabasePath(dbName);
				if (!dbLocation.getParentFile().exists()) {
					dbLocation.getParentFile().mkdirs();
				}
				database = new Database();
				database.open(dbLocation.getPath(), 0x00000006);
				database.key(key);
				mDatabases.add(database);
				mUsers.put(database, 1);
				// Tables are rebuilt from the reflect table only on the first open; cached hits
				// skip this.
				database.registedAll(scanDatabase(database));
			}
		} catch (Exception e) {e.printStackTrace();}
		return database;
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
	
	private List<Table> scanDatabase(Database database) {
		ReflectDAO dao = new ReflectDAO(mContext, database);
		List<Table> list = new ArrayList<Table>();
		try {
			for (ReflectInfo info : dao.query()) {
				// Each stored class name must name a Table subclass with an accessible no-arg
				// constructor. The first failure is printed and ends the loop, and the tables
				// built so far are returned.
				Table table = (Table) Class.forName(info.getClsName()).newInstance();
				list.add(table);
			}
		} catch (ClassNotFoundException e) {e.printStackTrace();
		} catch (IllegalAccessException e) {e.printStackTrace();
		} catch (InstantiationException e) {e.printStackTrace();
		} catch (Exception e) {e.printStackTrace();}
		return list;
	}
}
