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
		File dir = Files.createTempDirectory("backend").toFile();
		for (String name : new String[] { "catalog.txt", "users.txt" }) {
			Files.copy(new File("stubs/data", name).toPath(), new File(dir, name).toPath());
		}
		BackendServer server = new BackendServer(dir);
		int port = server.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return server;
	}

	public static void stop(BackendServer server) {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}
}
