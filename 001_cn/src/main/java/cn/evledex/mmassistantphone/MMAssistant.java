package cn.evledex.mmassistantphone;

/**
 * App-wide constants. The database key is Base64 text; callers decode it and use the bytes as
 * the password of the install-record backup bk.mm.
 */
public class MMAssistant {

	private static final String DATABASE_KEY = "TU1Bc3Npc3RhbnQ=";

	public static String getDatabaseKey() {
		return DATABASE_KEY;
	}
}
