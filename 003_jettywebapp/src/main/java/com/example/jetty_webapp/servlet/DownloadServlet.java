package com.example.jetty_webapp.servlet;

import com.example.jetty_webapp.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 下载安装包（/download?file=&version=&appName=）：file 为 M_ZhuShou.apk / M_Deamon.apk，
 * 或应用的 caid，此时文件为 <caid>_<version>.apk；appName 为另存的文件名
 */
public class DownloadServlet extends HttpServlet {

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String file = req.getParameter("file");
		String version = req.getParameter("version");
		String appName = req.getParameter("appName");
		if (file == null) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		String fileName = version == null ? file : file + "_" + version + ".apk";
		String path = FileUtil.getPathByFile(fileName);
		File apk = path == null ? null : new File(path);
		if (apk == null || !apk.isFile()) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		String saveName = appName == null ? fileName : appName;
		resp.setContentType("application/vnd.android.package-archive");
		resp.setHeader("Content-Disposition", "attachment; filename=" + URLEncoder.encode(saveName, "UTF-8"));
		// "Range: bytes=N-" (a resumed download) is answered with the rest of the file from N on
		String range = req.getHeader("Range");
		long from = range == null ? 0 : Long.parseLong(range.replaceAll("bytes=(\\d+)-.*", "$1"));
		if (range != null) {
			resp.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
			resp.setHeader("Content-Range", "bytes " + from + "-" + (apk.length() - 1) + "/" + apk.length());
		}
		resp.setHeader("Content-Length", String.valueOf(apk.length() - from));
		InputStream in = new FileInputStream(apk);
		in.skip(from);
		send(in, resp.getOutputStream());
	}

	/** Copies the file's stream to the response, then closes it (IconServlet sends the same way). */
	static void send(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
	}
}
