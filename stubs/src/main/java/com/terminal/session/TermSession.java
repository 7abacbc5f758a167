// Stand-in for a terminal library's session class (com.terminal.session, not served): the project
// only declares a field of this type and calls none of its members.
package com.terminal.session;

public class TermSession {
}
