// Stand-in for the i-jetty library's IJettyService: runs real Jetty 9.4 in the app's process on the
// port given in the start intent, deploys every context file under <jetty dir>/contexts (written by
// Installer), hands each web app the app's ContentResolver and Context as the servlet-context
// attributes "org.mortbay.ijetty.contentResolver" and "org.mortbay.ijetty.context", sends the rest
// to the project's DefaultHandler, and broadcasts org.mortbay.ijetty.start_success / stop_success.
package org.mortbay.ijetty;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.File;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.xml.XmlConfiguration;
import org.mortbay.ijetty.handler.DefaultHandler;

public class IJettyService extends Service {
	private static final String TAG = "IJettyService";

	private Server server;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (server == null && intent != null) {
			final int port = Integer.parseInt(intent.getStringExtra("org.mortbay.ijetty.port"));
			server = new Server();
			new Thread("IJettyStarter") {
				@Override
				public void run() {
					startJetty(port);
				}
			}.start();
		}
		return START_NOT_STICKY;
	}

	private synchronized void startJetty(int port) {
		try {
			ServerConnector connector = new ServerConnector(server);
			connector.setPort(port);
			server.addConnector(connector);
			ContextHandlerCollection contexts = new ContextHandlerCollection();
			File[] files = new File(IJetty.__JETTY_DIR, "contexts").listFiles();
			if (files != null) {
				for (File file : files) {
					if (!file.getName().endsWith(".xml"))
						continue;
					WebAppContext webapp = (WebAppContext) new XmlConfiguration(file.toURI().toURL()).configure();
					webapp.setAttribute("org.mortbay.ijetty.contentResolver", getContentResolver());
					webapp.setAttribute("org.mortbay.ijetty.context", this);
					contexts.addHandler(webapp);
				}
			}
			HandlerList handlers = new HandlerList();
			handlers.setHandlers(new Handler[] { contexts, new DefaultHandler() });
			server.setHandler(handlers);
			server.start();
			sendBroadcast(new Intent("org.mortbay.ijetty.start_success"));
		} catch (Exception e) {
			Log.e(TAG, "Jetty not started", e);
			stopSelf();
		}
	}

	@Override
	public synchronized void onDestroy() {
		super.onDestroy();
		if (server != null) {
			try {
				server.stop();
			} catch (Exception e) {
				Log.e(TAG, "Jetty not stopped", e);
			}
			server = null;
			sendBroadcast(new Intent("org.mortbay.ijetty.stop_success"));
		}
	}
}
