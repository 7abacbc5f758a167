package cn.evledex.android;

/**
 * A class in the style of the Android gen/R.java, which provides constant
 * values that correspond to items defined in resource xml files.
 */
public final class R {

	public static final class drawable {

		public static final int icon = 0x7f02005b;
	}

	public static final class layout {

		public static final int test = 0x7f030011;
	}

	public static final class string {

		// Main app name
		public static final int app_name = 0x7f050000;
	}
}
