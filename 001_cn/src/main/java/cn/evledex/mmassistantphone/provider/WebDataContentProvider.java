/*
 * Answers read-only queries by turning locally stored app data into JSON and returning it as a
 * one-row, one-column cursor. query matches the URI to a code, lazily creates the data manager
 * that branch needs, serialises the result with Gson and logs it. Insert, update, delete and
 * getType do nothing and return zero or null.
 */
package cn.evledex.mmassistantphone.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmcommon.download.AppBundleManager;
import cn.evledex.mmcommon.download.AppDataManager;
import cn.evledex.mmcommon.model.AppInfo;
import cn.evledex.mmcommon.model.BundleAppInfo;
import cn.evledex.mmcommon.model.CategoryPagedInfo;
import cn.evledex.mmcommon.model.TypeAppInfo;
import com.talrilio.util.log.Logger;

import com.google.gson.Gson;

import java.util.List;

public class WebDataContentProvider extends ContentProvider {

	public static final Uri CATEGORY_URI = Uri
			.parse("content://cn.evledex.mmassistantphone/category");
	public static final Uri CATEGORY_PAGE_URI = Uri
			.parse("content://cn.evledex.mmassistantphone/category/page");
	public static final Uri CATEGORY_LEVEL_ONE_URI = Uri
			.parse("content://cn.evledex.mmassistantphone/category/levelone");
	public static final Uri PC_URI = Uri
			.parse("content://cn.evledex.mmassistantphone/pc");
	public static final Uri HOT_URI = Uri
			.parse("content://cn.evledex.mmassistantphone/hot");

	/**
	 * A URI that matches no pattern gives NO_MATCH and falls to the default branch, which still
	 * returns a row.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);

	private static final int CATEGORY = 1;
	private static final int PAGE = 2;
	private static final int PC = 11;
	private static final int HOT = 101;

	/**
	 * Both managers are created on first use inside query and then reused by later queries on this
	 * provider instance.
	 */
	private AppDataManager categoryDao;
	private AppBundleManager bundleAppDao;

	static {
		URI_MATCHER.addURI("cn.evledex.mmassistantphone", "category", CATEGORY);
		URI_MATCHER.addURI("cn.evledex.mmassistantphone", "pc", PC);
		URI_MATCHER.addURI("cn.evledex.mmassistantphone", "hot", HOT);
		// '#' matches one all-digit segment and '*' any one segment, so .../category/page/12/hot/3
		// matches with category "12", sort "hot" and page 3; callers must append these three
		// segments to CATEGORY_PAGE_URI.
		URI_MATCHER.addURI("cn.evledex.mmassistantphone",
				"category/page/#/*/#", PAGE);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Keeps its initial value when no branch matches, so the cursor still gets its single row.
		String DATA = "";
		String path = uri.getPath();

		// The one column "data" holds the whole JSON payload in a single cell.
		MatrixCursor cursor = new MatrixCursor(new String[] { "data" });
		Gson helper = new Gson();

		switch (URI_MATCHER.match(uri)) {
		case CATEGORY: {

			if (categoryDao == null) {
				categoryDao = new AppDataManager(getContext());
			}

			List<TypeAppInfo> infos = categoryDao.getTypeAppInfos();
			DATA = helper.toJson(infos);
			Logger.logData("WebDataContentProvider", "DATA=" + DATA);

			break;
		}
		case PC: {
			if (bundleAppDao == null) {
				bundleAppDao = new AppBundleManager(getContext());
			}
			
			String user_id = ((MMAssistantApplication)getContext().getApplicationContext()).getUserID();
			
			// The second argument picks the bundle list: "1" here and "2" for HOT.
			List<BundleAppInfo> infos = bundleAppDao.getBundleAppInfos(user_id, "1");
			DATA = helper.toJson(infos);
			Logger.logData("WebDataContentProvider", "DATA=" + DATA);

			break;
		}
		case HOT: {
			if (bundleAppDao == null) {
				bundleAppDao = new AppBundleManager(getContext());
			}
			
			String user_id = ((MMAssistantApplication)getContext().getApplicationContext()).getUserID();
			
			List<BundleAppInfo> infos = bundleAppDao.getBundleAppInfos(user_id, "2");
			DATA = helper.toJson(infos);
			Logger.logData("WebDataContentProvider", "DATA=" + DATA);

			break;
		}
		case PAGE: {
			List<String> pathSegments = uri.getPathSegments();
			if (categoryDao == null) {
				categoryDao = new AppDataManager(getContext());
			}

			// The path segments are category, page, id, sort and page number, so indexes 2 to 4
			// are the three wildcard parts.
			String categoryId = pathSegments.get(2);
			String sortBy = pathSegments.get(3);
			// The '#' pattern guarantees digits, but a number too large for an int still throws
			// NumberFormatException.
			int pageNumber = Integer.valueOf(pathSegments.get(4));

			// The page size is fixed at 2000 items.
			CategoryPagedInfo results = categoryDao.getCategoryPage(categoryId,
					sortBy, 2000, pageNumber);
			DATA = helper.toJson(results);
			Logger.logData("WebDataContentProvider", "DATA=" + DATA);
			break;
		}
		default:
			break;
		}
		// The row is added after the switch so every outcome, matched or not, returns exactly one
		// row.
		cursor.addRow(new Object[] { DATA });
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

}
