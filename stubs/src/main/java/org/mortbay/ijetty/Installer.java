// Stand-in for the i-jetty library's Installer: unpacks a war into the webapps folder and writes the
// context file (contexts/<name>.xml) that IJettyService deploys.
package org.mortbay.ijetty;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Installer {

	public static void install(File war, String contextPath, File webappsDir, String name, boolean createContextXml)
			throws IOException {
		InputStream in = new FileInputStream(war);
		try {
			install(in, contextPath, webappsDir, name, createContextXml);
		} finally {
			in.close();
		}
	}

	public static void install(InputStream war, String contextPath, File webappsDir, String name,
			boolean createContextXml) throws IOException {
		File webapp = new File(webappsDir, name);
		ZipInputStream zip = new ZipInputStream(war);
		for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
			File target = new File(webapp, entry.getName());
			if (entry.isDirectory()) {
				target.mkdirs();
				continue;
			}
			target.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				for (int len = zip.read(buffer); len != -1; len = zip.read(buffer)) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
			}
		}
		if (createContextXml) {
			File jettyDir = webappsDir.getParentFile();
			File contexts = new File(jettyDir, "contexts");
			contexts.mkdirs();
			Writer xml = new OutputStreamWriter(new FileOutputStream(new File(contexts, name + ".xml")), "UTF-8");
			try {
				xml.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
						+ "<Configure class=\"org.eclipse.jetty.webapp.WebAppContext\">\n"
						+ "  <Set name=\"contextPath\">" + (contextPath.startsWith("/") ? "" : "/") + contextPath + "</Set>\n"
						+ "  <Set name=\"war\">" + webapp.getAbsolutePath() + "</Set>\n"
						+ "  <Set name=\"defaultsDescriptor\">" + new File(jettyDir, "etc/webdefault.xml").getAbsolutePath() + "</Set>\n"
						+ "</Configure>\n");
			} finally {
				xml.close();
			}
		}
	}

	/** Deletes a file, or a folder with all it holds. */
	public static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
