/*
 * Runs a command line as a child process and returns everything it wrote to standard output as one
 * string.
 */
package cn.evledex.mmassistantphone.qrcode;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class ShellExecutor {
	private static final String TAG = ShellExecutor.class.getName();

	public static String exec2(String command) throws IOException {
		Log.d(TAG, "执行命令:" + command);
		StringBuffer result = new StringBuffer("");
		try {
			// Runtime.exec(String) splits the command on whitespace with no shell, so quoting and
			// pipes are not interpreted.
			java.lang.Process process = Runtime.getRuntime().exec(command);
			Log.d(TAG, "命令执行完成...");
			InputStream in = process.getInputStream();
			int len = 0;
			byte[] data = new byte[1024];// 小心内存
			// Blocks until the process closes its output; standard error is not read.
			while ((len = in.read(data)) != -1) {
				result.append(new String(data, 0, len));
			}
			process.destroy();
			Log.d(TAG, "命令返回：" + result.toString());
		} catch (Exception e) {
			Log.d(TAG, e.getClass() + "  " + e.getCause() + "  "
					+ e.getMessage());
			throw e;
		}
		return result.toString();
	}
}
