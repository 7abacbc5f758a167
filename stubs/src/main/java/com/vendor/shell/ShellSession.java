// Stand-in for a vendor shell library (com.vendor.shell, not served): the project only constructs
// it and calls none of its members, so it holds nothing and starts no shell.
package com.vendor.shell;

public class ShellSession {
}
