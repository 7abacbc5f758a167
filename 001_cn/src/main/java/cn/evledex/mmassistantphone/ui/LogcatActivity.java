/*
 * Log viewer that dumps the system log on a background thread and passes it, one line per message,
 * to a LogcatHandler built for this activity. initData sets the layout and finds the text view;
 * initViews creates the handler before starting the thread, since run posts to it from the first
 * line read.
 */
package cn.evledex.mmassistantphone.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import cn.evledex.mmassistantphone.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * 系统日志查看页面
 * 
 */
public class LogcatActivity extends BaseActivity implements Runnable{
	
	private static final String TAG = LogcatActivity.class.getSimpleName();
	TextView logView;
	StringBuilder logBuffer = new StringBuilder();
	private Handler logHandler;   
	@Override
	public void initViews() {
		logHandler = new LogcatHandler(this);
		new Thread(this).start();
	}

	@Override
	public void initData() {
		setContentView(R.layout.logcat_activity);
		logView = (TextView) findViewById(R.id.locat_log);
	}

	@Override
	public void bindListeners() {
		findViewById(R.id.locat_close).setOnClickListener(new LogcatCloseListener(this));
	}


    @Override
    public void run() {
        Process proc = null;
        BufferedReader reader = null;
        try {
            //读取系统日志
            String[] cmds = { "logcat","-d"};
            // With -d logcat dumps the current buffer and exits, so readLine eventually returns
            // null and the loop ends.
            proc = Runtime.getRuntime().exec(cmds);
            reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            String buffer = "";
            //把读取的日志逐行发给界面显示
            while (true) {
                buffer = reader.readLine();
                if (null == buffer) {
                    break;
                }
                // Each message leaves what at 0 and carries the line, without its terminator, as
                // obj.
                Message msg = new Message();
                msg.obj = buffer;
                logHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success or failure: closes the reader and destroys the process.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (proc != null) {
                proc.destroy();
            }
        }
    
    }  

}
