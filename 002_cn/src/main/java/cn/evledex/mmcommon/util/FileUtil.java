package cn.evledex.mmcommon.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.evledex.mmcommon.model.AppInfo;
import cn.evledex.mmcommon.csv.CsvReader;
import cn.evledex.mmcommon.csv.CsvWriter;

import com.talrilio.util.log.DebugLog;
import com.talrilio.util.text.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.List;

public class FileUtil {
	private static final String TAG = FileUtil.class.getSimpleName();

	/**
	 * 将字节长度转为文件大小的单位字符串
	 * 
	 * @param fileSize
	 *            文件的长度（字节）
	 * @return
	 */
	public static String formatSize(long fileSize) {

		// Thresholds are inclusive powers of 1024, and gb (1073741824) still fits in an int. For
		// example, 1536 gives "1.5KB" and 1048576 gives "1.0MB".
		int kb = 1024;
		int mb = kb * 1024;
		int gb = mb * 1024;

		String result = null;
		// One decimal place and at least one integer digit, so 512 gives "512.0B". Negative sizes
		// fall through to the bytes branch.
		DecimalFormat df = new DecimalFormat("#0.0");
		if (fileSize >= gb) {
			result = df.format((float) fileSize / gb) + "GB";
		} else if (fileSize >= mb) {
			result = df.format((float) fileSize / mb) + "MB";
		} else if (fileSize >= kb) {
			result = df.format((float) fileSize / kb) + "KB";
		} else {
			result = df.format((float) fileSize) + "B";
		}
		return result;
	}

	public static boolean isExistSDCard() {
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED))
			return true;
		else
			return false;
	}

	/**
	 * 获取sdcard的基目录，不存在sdcard时返回data目录
	 * 
	 * @return String
	 */
	public static String getSDCardBasePath() {
		// When external storage is not mounted, this falls back to the data directory, so callers
		// get a path either way.
		if (isExistSDCard()) {
			return Environment.getExternalStorageDirectory().getPath()
					.toString();
		} else {
			return Environment.getDataDirectory().toString();
		}

	}
	
	/**
	 * 创建文件路径
	 * 
	 * @param path
	 */
	public static void createFolder(String path) {
		File dirFile = new File(path);
		// Creates any missing parents. It does nothing if the path already exists, even when that
		// path is a file.
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
	}
	
	/**
	 * 保存字节数据到文件
	 * 
	 * @param path
	 *            路径
	 * @param fileName
	 *            文件名
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public static void saveByteToFile(byte[] data, String path, String fileName)
			throws FileNotFoundException, IOException {
		DebugLog.d(TAG, "save2File  path = " + path + ", fileName = " + fileName);
		createFolder(path);
		File file = new File(path + "/" + fileName);
		// An existing file is never overwritten. Only a log line is written, and the call returns
		// normally.
		if (file.exists() == false) {
			BufferedOutputStream bos = null;
			try {
				bos = new BufferedOutputStream(
						new FileOutputStream(file));
				bos.write(data);
				bos.flush();
				bos.close();
			} catch (FileNotFoundException ex) {
				throw new FileNotFoundException();
			} catch (IOException ex) {
				throw new IOException();
			} finally {
				if (bos != null) {
					try { bos.close(); } catch (IOException e) { e.printStackTrace(); }
				}
			}
		} else {
			DebugLog.d(TAG, "file was exist");
		}
	}
	
	/**
	 * 保存流内容到文件
	 * 
	 * @param inputStream
	 *            流
	 * @param fileName
	 *            文件名
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public static void inputStreamToFile(InputStream inputStream, String fileName) throws FileNotFoundException, IOException{
		File file = new File(fileName);
		inputStreamToFile(inputStream, file);
	}
	
	/**
	 * 保存流内容到文件
	 * @param inputStream
	 * @param file
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static void inputStreamToFile(InputStream inputStream, File file)
			throws FileNotFoundException, IOException {
		BufferedOutputStream bos = null;
		try {
			// The 4 KB buffer is copied until read() returns -1. Zero-length reads keep the loop
			// going.
			byte[] buff = new byte[1024 * 4];
	    	int i = -1;
	    	bos = new BufferedOutputStream(new FileOutputStream(file));
	    	while ((i = inputStream.read(buff)) > -1) {
	    		bos.write(buff, 0, i);
	    	}
			bos.flush();
		} catch(FileNotFoundException ex) {
			throw ex;
		} catch(IOException ex) {
			throw ex;
		} finally {
			// This method closes the caller's stream whether or not the copy succeeds, so the
			// stream cannot be reused afterwards.
			if (inputStream != null) {
				try { inputStream.close(); } catch (IOException e) { e.printStackTrace();}	
			}
			if (bos != null) {
				try { bos.close(); } catch (IOException e) {e.printStackTrace();}
			}
		}
	}
	
	/**
	 * 拷贝文件
	 * 
	 * @param fileName
	 *            ：拷贝源
	 * @param fileNameTo
	 *            ：拷贝到
	 * @throws IOException
	 */
	public static void copyFile(String fileName, String fileNameTo)
			throws IOException {
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new FileInputStream(fileName);
			// The destination is created or truncated before any bytes are copied.
			os = new FileOutputStream(fileNameTo);
			byte[] buffer = new byte[1024];
			int c;
			// The copy stops as soon as read() returns 0 or -1.
			while ((c = is.read(buffer)) > 0) {
				os.write(buffer, 0, c);
			}
			os.flush();
			os.close();
			is.close();
		} catch (IOException ex) {
			throw new IOException();
		} finally {
			if (os != null) {
				try { os.close(); } catch (IOException e) { e.printStackTrace(); }
			}
			if (is != null) {
				try { is.close(); } catch (IOException e) { e.printStackTrace(); }
			}
		}
	}

	/**
	 * 读取文本文件内容（不保留换行）
	 * 
	 * @param fileName
	 *            ：读取文件名
	 * @return String，文件不存在或读取失败时返回null
	 */
	public static String getFile(String fileName) {
		File file = new File(fileName);
		if (file.exists()) {
			BufferedReader br = null;
			try {
				br = new BufferedReader(
						new InputStreamReader(new BufferedInputStream(
								new FileInputStream(file))));
				StringBuffer sb = new StringBuffer();
				// readLine() strips the line terminators and the lines are appended with no
				// separator, so "a\nb" comes back as "ab".
				while (br.ready()) {
					sb.append(br.readLine());
				}
				br.close();
				return sb.toString();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (br != null) {
					try { br.close(); } catch (IOException e) { e.printStackTrace(); }
				}
			}
		}
		return null;
	}

	/**
	 * 获得apk文件信息内包括名称、图标、版本号等
	 * 
	 * @param ctx
	 *            上下文
	 * @param apkPath
	 *            apk文件路径
	 * @return
	 */
	public static AppInfo getApkFileInfo(Context ctx, String apkPath) {
		System.out.println(apkPath);
		File apkFile = new File(apkPath);
		// The extension check ignores case, so "X.APK" passes.
		if (!apkFile.exists() || !apkPath.toLowerCase().endsWith(".apk")) {
			System.out.println("文件路径不正确");
			return null;
		}

		AppInfo appInfoData = null;
		final String PATH_PackageParser = "android.content.pm.PackageParser";
		try {
			// 反射得到pkgParserCls对象并实例化,有参数
			Class<?> pkgParserCls = Class.forName(PATH_PackageParser);
			Constructor<?> pkgParserCt = pkgParserCls.getConstructor(String.class);
 			Object pkgParser = pkgParserCt.newInstance(apkPath);

			DisplayMetrics displayMetrics = new DisplayMetrics();
			displayMetrics.setToDefaults();

			// 反射得到pkgParser_parsePackageMtd方法,有参数
			Method pkgParser_parsePackageMtd = pkgParserCls
					.getDeclaredMethod("parsePackage", new Class<?>[] {File.class, String.class, DisplayMetrics.class, Integer.TYPE});
			// 反射得到pkgParserPkg对象,有参数
			Object pkgParserPkg = pkgParser_parsePackageMtd.invoke(pkgParser,new Object[] {new File(apkPath), apkPath, displayMetrics, 0});
			if (pkgParserPkg == null) {
				return null;
			}
			// 应用程序信息包含在appInfo中
			Field appInfoFld = pkgParserPkg.getClass().getDeclaredField(
					"applicationInfo");
			
			if (appInfoFld.get(pkgParserPkg) == null) {
				return null;
			}
			ApplicationInfo info = (ApplicationInfo) appInfoFld.get(pkgParserPkg);
			Class<?> assetMagCls = Class.forName("android.content.res.AssetManager");
			// 实例化AssetManager并加入apk路径
			Object assetMag = assetMagCls.newInstance();
			Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod("addAssetPath",new Class[] {String.class});
			assetMag_addAssetPathMtd.invoke(assetMag,new Object[] {apkPath});
			Resources res = ctx.getResources();
			Class<Resources> resourcesCls = Resources.class;
			// The Resources constructor is looked up by the runtime classes of the asset manager,
			// metrics and configuration.
			Constructor<Resources> resourcesCt = resourcesCls.getConstructor(new Class[] {assetMag.getClass(), res.getDisplayMetrics().getClass(), res.getConfiguration().getClass()});
			Resources appRes = resourcesCt.newInstance(assetMag,res.getDisplayMetrics(),res.getConfiguration());
			appInfoData = new AppInfo();
			appInfoData.setPath(apkPath);
			appInfoData.setFileSize(apkFile.length());
			
			if (info != null) {
				// An id of 0 means no resource, so the icon is left unset.
				if (info.icon != 0) {
					// 应用程序图标
					Drawable icon = appRes.getDrawable(info.icon);
					appInfoData.setAppIcon(icon);
				}
				if (info.labelRes != 0) {
					// 应用程序名称
					String neme = (String) appRes.getText(info.labelRes);
					appInfoData.setAppName(neme);
				} else {
					// Without a label, the name is the file name minus its last extension, so
					// "a.b.apk" gives "a.b". The earlier ".apk" check guarantees a dot.
					String apkName = apkFile.getName();
					appInfoData.setAppName(apkName.substring(0,
							apkName.lastIndexOf(".")));
				}
				
				String pkgName = info.packageName;
				appInfoData.setPackageName(pkgName);
					
				PackageManager pm = ctx.getPackageManager();
				// When archive info is null, the version fields stay unset but the result is still
				// returned.
				PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
				if (packageInfo != null) {
					appInfoData.setVersionName(packageInfo.versionName);
					appInfoData.setVersionCode(packageInfo.versionCode);
				}
			} else {
				appInfoData = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			appInfoData = null;
		}
		return appInfoData;
	}

	/**
	 * This writes to the root of external storage and overwrites any existing file of that name.
	 * The cursor is always closed in finally, so callers must not reuse it.
	 */
	public void exportCSV(Cursor cursor, String fileName) {
		/* 获取SDCard目录 */
		File SDCardDir = Environment.getExternalStorageDirectory();
		/* 打开文件 */
		File saveFile = new File(SDCardDir, fileName);
		BufferedWriter bfw = null;
		try {
			int rowCount = cursor.getCount();
			int colCount = cursor.getColumnCount();
			FileWriter fw = new FileWriter(saveFile);
			bfw = new BufferedWriter(fw);
			// An empty cursor produces an empty file.
			if (rowCount > 0) {
				// 将游标移到第一行
				cursor.moveToFirst();
				int i;

				for (i = 0; i < colCount; i++) {
					// Null values become empty fields. Only the last column omits the trailing
					// comma.
					if (i != colCount - 1) {
						if (cursor.getColumnName(i) != null) {

							bfw.write(cursor.getColumnName(i) + ',');
						} else {
							bfw.write(",");
						}
					} else {
						if (cursor.getColumnName(i) != null) {
							bfw.write(cursor.getColumnName(i));
						} else {
							bfw.write("");
						}
					}
				}
				bfw.newLine();
				for (i = 0; i < rowCount; i++) {
					cursor.moveToPosition(i);
					Log.v("导出数据", "正在导出第" + (i + 1) + "条");
					int j;
					for (j = 0; j < colCount; j++) {
						if (j != colCount - 1) {

							if (cursor.getString(j) != null) {
								bfw.write(cursor.getString(j) + ',');
							} else {
								bfw.write(",");
							}
						} else {
							if (cursor.getString(j) != null) {
								bfw.write(cursor.getString(j));
							} else {
								bfw.write("");
							}
						}
					}
					// 写完一行必须换行
					bfw.newLine();
				}
			}

			bfw.flush();
			bfw.close();
			Log.v("导出数据", "导出完毕！");
		} catch (IOException e) {
			e.printStackTrace();
			return;
		} finally {
			if (bfw != null) {
				try { bfw.close(); } catch (IOException e) { e.printStackTrace(); }
			}
			cursor.close();
		}
	}

	/**
	 * 将表数据写入CSV文件
	 * 
	 * @param orgins
	 *            表数据
	 * @param dest
	 *            目标CSV文件
	 */
	public static void backupRecordToCSV(List<String[]> orgins, File dest)
			throws IOException {
		// The platform default charset is UTF-8 on Android, which matches the UTF-8 reader in
		// restoreFromCSV. Any existing dest is overwritten.
		PrintWriter fw = new PrintWriter(new OutputStreamWriter(
				new FileOutputStream(dest)));
		CsvWriter csvw = new CsvWriter(fw);
		csvw.writeAll(orgins);
		fw.close();
		csvw.close();
	}

	/**
	 * 从CSV文件读取表数据
	 * 
	 * @param orgin
	 *            源CSV文件
	 */
	public static List<String[]> restoreFromCSV(File orgin) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(
				new FileInputStream(orgin), "UTF-8"));
		CsvReader csvr = new CsvReader(br);
		List<String[]> orgins = csvr.readAll();
		csvr.close();
		br.close();
		return orgins;
	}

	/**
	 * 重命名文件
	 * 
	 * @param from
	 *            要重命名的文件（或目录）
	 * @param to
	 *            新名称
	 */
	public static void rename(File from, String to) {
		File f_to = new File(to);
		// The boolean from renameTo is dropped, so callers cannot tell whether the rename
		// happened.
		from.renameTo(f_to);
	}

	public static void rename(String from, String to) {
		rename(new File(from), to);
	}

	public static boolean deleteFile(String filePath) {
		return new File(filePath).delete();
	}

	/**
	 * The whole file.
	 */
	public static byte[] readFile(File file) throws IOException {
		byte[] data = new byte[(int) file.length()];
		InputStream in = new FileInputStream(file);
		try {
			int off = 0;
			int n;
			while (off < data.length && (n = in.read(data, off, data.length - off)) != -1) {
				off += n;
			}
		} finally {
			in.close();
		}
		return data;
	}

	public static boolean isExist(String filePath) {
		boolean isExist = false;
		// Null or empty paths give false. The path is trimmed, and only regular files count, so
		// directories give false.
		if (!StringUtils.isEmpty(filePath)) {
			File file = new File(filePath.trim());
			if (file.isFile() && file.exists()) {
				isExist = true;
			} else {
				isExist = false;
			}
		}
		return isExist;
	}
}
