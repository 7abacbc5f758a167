/*
 * Defines the Intent extra keys and integer type codes shared by the download service, its callers
 * and download broadcasts. The TYPE extra carries one of the Types codes. DownloadService handles
 * START, PAUSE, DELETE, CONTINUE, ADD, STOP and PAUSE_ALL, and does nothing for any other code.
 */
package cn.evledex.base.download.util;

public class MyIntents {

	public static final String TYPE = "type";

	public static final String PROCESS_SPEED = "process_speed";

	public static final String PROCESS_TOTALSIZE = "process_totalsize";

	public static final String PROCESS_DOWNLOADSIZE = "process_downloadsize";

	public static final String PROCESS_PROGRESS = "process_progress";

	public static final String APP_INFO = "appinfo";
	
	public static final String IS_PAUSED = "is_paused";

	/** 下载相关的操作与状态类型 */ 
	public class Types {
		public static final int PROCESS = 0;
		public static final int COMPLETE = 1;
		public static final int START = 2;
		public static final int PAUSE = 3;
		public static final int DELETE = 4;
		public static final int CONTINUE = 5;
		public static final int ADD = 6;
		public static final int STOP = 7;
		public static final int ERROR = 9;
		public static final int PAUSE_ALL = 10;
		public static final int DELETE_ALL = 11;
	}

}
