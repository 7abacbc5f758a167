package com.example.jetty_webapp.servlet;

import com.example.jetty_webapp.constance.C;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 应用图标（/icon/<md5>）：手机缓存的图标 C.IMAGE_PATH/<md5>，文件名为图标地址的MD5
 */
public class IconServlet extends HttpServlet {

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String name = req.getPathInfo() == null ? "" : req.getPathInfo().substring(1);
		File icon = new File(C.IMAGE_PATH, name);
		if (!icon.isFile()) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		resp.setContentType("image/png");
		resp.setHeader("Content-Length", String.valueOf(icon.length()));
		DownloadServlet.send(new FileInputStream(icon), resp.getOutputStream());
	}
}
