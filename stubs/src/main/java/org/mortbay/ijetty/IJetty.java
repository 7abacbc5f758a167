// Stand-in for the i-jetty library's IJetty (its start activity): only the folder constant that
// the phone app uses is kept.
package org.mortbay.ijetty;

import android.os.Environment;

import java.io.File;

public class IJetty {
	/** <external storage>/jetty: etc, webapps, contexts, tmp, work. */
	public static final File __JETTY_DIR = new File(Environment.getExternalStorageDirectory(), "jetty");
}
