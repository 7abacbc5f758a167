package cn.evledex.mmcommon.util;

public class MyIntents {
	/**
	 * These are compared as plain ints, so each value must stay distinct. 8 is unassigned, and
	 * NOTHING_DOWNLOADING sits apart at 101.
	 */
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
		public static final int PAUSE_ALL = 10; //暂停全部
		public static final int DELETE_ALL = 11; //删除全部，包括已安装、下载的
		public static final int RE_DOWNLOAD = 12; //重新下载
		public static final int CONTINUE_ALL = 13; //继续所有
		public static final int NOTHING_DOWNLOADING = 101;//无下载任务
	}
	
	/**
	 * These are the extra keys that accompany a Types value. Sender and receiver must use the same
	 * strings.
	 */
	public static final String TYPE = "type";
	public static final String APP_INFO = "appinfo";
	public static final String APP_INFOS = "appinfos";
	public static final String IS_PAUSED = "is_paused";
	public static final String ERROR_CODE = "error_code";
	public static final String ERROR_INFO = "error_info";
	public static final String PROCESS_DOWNLOADSIZE = "process_downloadsize";
	public static final String PROCESS_TOTALSIZE = "process_totalsize";
	public static final String PROCESS_SPEED = "process_speed";
	public static final String PROCESS_PROGRESS = "process_progress";
}
