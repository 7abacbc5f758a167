// Stand-in for the adb client library of the phone (com.shell.adb), not served anywhere: routes the
// handset on USB onto this phone's network. While a redirect is applied, the adb client that
// AdbMonitor places at /data/local/tmp/adb reaches the plugged-in stand-in handset (Handset) through
// a local port, written for the client to /data/local/tmp/adb.<pid of this process>, and
// "adb forward tcp:A tcp:B" relays 127.0.0.1:A to the handset's port B.
package com.shell.adb;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetworkRedirector {
	/** Where the client finds the port of this process's redirect. */
	static final File PORT_FILE = new File(AdbMonitor.CLIENT + "." + pid());

	private static ServerSocket server;
	private static int users;
	private static final Map<Integer, ServerSocket> forwards = new HashMap<Integer, ServerSocket>();
	/** The handset port each local port is forwarded to. */
	private static final Map<Integer, Integer> targets = new HashMap<Integer, Integer>();

	public NetworkRedirector(Context context) {
	}

	public void applyRedirect() {
		synchronized (NetworkRedirector.class) {
			users++;
			if (server != null) {
				return;
			}
			try {
				server = listen(0);
				PORT_FILE.getParentFile().mkdirs();
				FileWriter w = new FileWriter(PORT_FILE);
				w.write(server.getLocalPort() + "\n");
				w.close();
				PORT_FILE.deleteOnExit();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			final ServerSocket s = server;
			daemon(new Runnable() {
				public void run() {
					try {
						while (true) {
							final Socket client = s.accept();
							daemon(new Runnable() {
								public void run() {
									serve(client);
								}
							});
						}
					} catch (IOException closed) {
					}
				}
			});
		}
	}

	public void removeRedirect() {
		synchronized (NetworkRedirector.class) {
			if (users == 0 || --users > 0) {
				return;
			}
			close(server);
			server = null;
			PORT_FILE.delete();
			for (ServerSocket f : forwards.values()) {
				close(f);
			}
			forwards.clear();
		}
	}

	/** One adb client run: the argument count and the arguments, a line each; the output back. */
	static void serve(Socket client) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
			int n = Integer.parseInt(in.readLine().trim());
			List<String> args = new ArrayList<String>();
			for (int i = 0; i < n; i++) {
				args.add(in.readLine());
			}
			OutputStream out = client.getOutputStream();
			out.write(run(args).getBytes("UTF-8"));
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				client.close();
			} catch (IOException e) {
			}
		}
	}

	/** What adb prints on its standard output; its errors (no device, offline) print nothing there. */
	static String run(List<String> args) throws IOException {
		Handset handset = Handset.find();
		if (handset == null || !handset.isOnline() || args.isEmpty()) {
			return "";
		}
		String cmd = args.get(0);
		if ("install".equals(cmd)) {
			return handset.install(new File(args.get(args.size() - 1))) + "\n";
		}
		if ("shell".equals(cmd)) {
			return handset.shell(args.subList(1, args.size()));
		}
		if ("forward".equals(cmd) && args.size() == 3) {
			forward(port(args.get(1)), port(args.get(2)));
		}
		return "";
	}

	private static String pid() {
		try {
			return new File("/proc/self").getCanonicalFile().getName();
		} catch (IOException e) {
			return "0";
		}
	}

	private static int port(String spec) {
		return Integer.parseInt(spec.substring(spec.indexOf(':') + 1));
	}

	/** As adb does, forwarding a port again keeps its listener and points it at the new target. */
	private static void forward(final int local, int remote) throws IOException {
		synchronized (NetworkRedirector.class) {
			if (server == null) {
				return;
			}
			targets.put(local, remote);
			if (forwards.containsKey(local)) {
				return;
			}
			final ServerSocket s = listen(local);
			forwards.put(local, s);
			daemon(new Runnable() {
				public void run() {
					try {
						while (true) {
							Socket from = s.accept();
							int remote;
							synchronized (NetworkRedirector.class) {
								remote = targets.get(local);
							}
							try {
								Socket to = new Socket(InetAddress.getByName("127.0.0.1"), remote);
								pipe(from, to);
								pipe(to, from);
							} catch (IOException refused) {
								from.close();
							}
						}
					} catch (IOException closed) {
					}
				}
			});
		}
	}

	private static void pipe(final Socket from, final Socket to) {
		daemon(new Runnable() {
			public void run() {
				byte[] buf = new byte[8192];
				try {
					InputStream in = from.getInputStream();
					OutputStream out = to.getOutputStream();
					for (int n; (n = in.read(buf)) != -1;) {
						out.write(buf, 0, n);
						out.flush();
					}
					to.shutdownOutput();
					if (from.isOutputShutdown()) {
						close(from);
						close(to);
					}
				} catch (IOException e) {
					close(from);
					close(to);
				}
			}
		});
	}

	private static ServerSocket listen(int port) throws IOException {
		ServerSocket s = new ServerSocket();
		s.setReuseAddress(true);
		s.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		return s;
	}

	static void daemon(Runnable r) {
		Thread t = new Thread(r, "adb");
		t.setDaemon(true);
		t.start();
	}

	private static void close(java.io.Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException e) {
		}
	}
}
