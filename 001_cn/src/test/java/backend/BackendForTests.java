package backend;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Starts the stand-in back-end on a free port over a copy of stubs/data, and points the JVM's
 * HTTP proxy at it, so that the apps' own URLs reach it.
 */
public class BackendForTests {

	public static BackendServer start() throws IOException {
		return start(copyData());
	}

	/** Over the data of that folder, as copyData makes it. */
	public static BackendServer start(File data) throws IOException {
		BackendServer server = new BackendServer(data);
		int port = server.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return server;
	}

	/** A copy of stubs/data (catalogue, users, APKs) in a new folder. */
	public static File copyData() throws IOException {
		File dir = Files.createTempDirectory("backend").toFile();
		copy(new File("stubs/data"), dir);
		return dir;
	}

	private static void copy(File from, File to) throws IOException {
		to.mkdirs();
		for (File file : from.listFiles()) {
			if (file.isDirectory()) {
				copy(file, new File(to, file.getName()));
			} else {
				Files.copy(file.toPath(), new File(to, file.getName()).toPath());
			}
		}
	}

	public static void stop(BackendServer server) {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}
}
