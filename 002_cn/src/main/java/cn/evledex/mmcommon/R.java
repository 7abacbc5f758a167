package cn.evledex.mmcommon;

public final class R {
  public static final class drawable {
		public static final int drop=0x7f020055;
		public static final int ic_launcher=0x7f02005a;
		public static final int icon=0x7f02005b;
		public static final int pull_to_refresh_header_background=0x7f020067;
	}
	public static final class layout {
		public static final int activity_main=0x7f030000;
		public static final int main=0x7f03000a;
		public static final int pull_to_refresh_footer=0x7f03000e;
		public static final int test=0x7f030011;
	}	
	public static final class menu {
		public static final int activity_main=0x7f0c0000;
	}	
	public static final class string {
		public static final int app_name=0x7f050000;
		public static final int cancel=0x7f050003;
		public static final int china_mobile=0x7f05000d;
		public static final int china_telecom=0x7f05000f;
		public static final int china_unicom=0x7f05000e;
		public static final int hello=0x7f050001;
		public static final int hello_world=0x7f050010;
		public static final int menu_settings=0x7f050011;
		public static final int ok=0x7f050002;
		public static final int prompt=0x7f050004;
		public static final int pull_to_refresh_more=0x7f05000b;
		public static final int pull_to_refresh_pull=0x7f050006;
		public static final int pull_to_refresh_refreshing=0x7f050008;
		public static final int pull_to_refresh_release=0x7f050007;
		public static final int pull_to_refresh_tap=0x7f050009;
		public static final int pull_to_refresh_update=0x7f05000a;
		public static final int sure_to_exit=0x7f050005;
		public static final int zip_not_enough_space=0x7f05000c;
	}	
	public static final class style {
		public static final int AppBaseTheme=0x7f060000;
		public static final int AppTheme=0x7f060001;
	}	
	public static final class id {
		public static final int menu_settings=0x7f090049;
		public static final int pull_to_refresh_image=0x7f09003f;
		public static final int pull_to_refresh_progress=0x7f09003e;
		public static final int pull_to_refresh_text=0x7f090040;
		public static final int pull_to_refresh_updated_at=0x7f090041;
	}	
}
