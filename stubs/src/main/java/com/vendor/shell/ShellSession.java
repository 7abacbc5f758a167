// Stand-in for a vendor shell library (com.vendor.shell, not served): a shell over a real process.
// The project only constructs it, so the shell is prepared and never started.
package com.vendor.shell;

public class ShellSession {
	private final ProcessBuilder shell;

	public ShellSession() {
		shell = new ProcessBuilder("sh").redirectErrorStream(true);
	}
}
