/*
 * Installs and starts a resident program (package com.mm.zebra) on a second device through the adb
 * binary in /data/local/tmp, and reports the outcome through the static DeamonCallback. Each
 * onStartCommand queues a DeamonStartTask on a three-thread pool, and that task calls
 * checkInstalled. From there each step calls the next: pm path check, version compare and an
 * optional install -r of M_Deamon.apk, port forward 11126 to 9007, SDK query, then am
 * startservice. onStarted or onStartFailed follows the start result, and onInstallFailed follows
 * an install that reports failure. An exception from a shell call reaches no callback.
 */
package cn.evledex.mmassistantphone.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import cn.evledex.mmassistantphone.qrcode.ShellExecutor;
import cn.evledex.mmcommon.storage.StoragePaths;
import com.talrilio.util.log.Logger;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 驻留服务，负责通过adb在副机上安装并启动驻留程序
 */
public class DeamonInfoService extends Service {

	ExecutorService executor;

	private final static String TAG = DeamonInfoService.class.getName();
	/**
	 * Reinstall (-r) of M_Deamon.apk from StoragePaths.pickerDir, used both when the package is
	 * missing and when it is outdated.
	 */
	private final static String deamonInstallCommand = new StringBuilder()
			.append("/data/local/tmp/adb")
			.append(" install -r ")
			.append(StoragePaths.pickerDir)
			.append("/M_Deamon.apk")
			.toString();

	/**
	 * 版本号正则表达式
	 */
	private final Pattern versionPattern = Pattern
			.compile("(?<=versionCode=)\\d+");
	/**
	 * Static, so it is shared by all instances and set through setCallback; when null, results are
	 * only logged or dropped.
	 */
	static DeamonCallback callback = null;

	AtomicInteger retryCount = new AtomicInteger(0);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Three threads, so up to three start commands can run their chains at the same time.
		executor = Executors.newFixedThreadPool(3);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// shutdownNow interrupts running tasks and discards queued ones that have not started.
		executor.shutdownNow();
	}

	@Override
	public int onStartCommand(Intent intent, int flags,int startId) {
		// Every step waits on a shell call's result, so the chain runs on the pool instead of the
		// calling thread.
		executor.execute(new DeamonStartTask(this));
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 检查是否安装
	 * @throws java.io.IOException
	 */
	final void checkInstalled() throws IOException{
		// pm path prints a "package:/..." line when the package is installed, and handlePathOutput
		// keys on that text.
		String result = ShellExecutor.exec2("/data/local/tmp/adb shell pm path com.mm.zebra");
		handlePathOutput(result);
	}

	public static void setCallback(DeamonCallback callback){
		DeamonInfoService.callback = callback;
	}

	/**
	 * 获取副机上已安装的驻留程序版本号
	 */
	private String getInstalledVersion() throws IOException{
		String ver = "";
		String result = ShellExecutor.exec2("/data/local/tmp/adb shell dumpsys package com.mm.zebra");
		if(!TextUtils.isEmpty(result)){
			Matcher matcher = versionPattern.matcher(result);
			// Takes only the first versionCode= digits: "versionCode=42 targetSdk=..." gives "42",
			// and no match or empty output gives "".
			ver = matcher.find() ? matcher.group() : "";
		}

		return ver;
	}

	/**
	 * 处理检查安装结果
	 * @throws java.io.IOException
     */
	void handlePathOutput(String result) throws IOException{
		String msg;
		if(result.toLowerCase().contains("package:/")){
			String version = getInstalledVersion();
			msg =  "handleCmdExists: 记录驻留版本号:"
					+ StoragePaths.threadCount
					+ ",副机驻留版本号:"
					+ version;
			Logger.info(TAG, msg, true);
			// Reinstalls only when the installed version is a non-empty all-digit string below
			// StoragePaths.threadCount, e.g. installed 3 against 5. An unreadable or
			// equal-or-higher version goes straight to starting the existing install.
			if(!TextUtils.isEmpty(version) && TextUtils.isDigitsOnly(version) && Integer.valueOf(version) < StoragePaths.threadCount){
				result = ShellExecutor.exec2(deamonInstallCommand);
				handleInstallResult(result);
			}else check2Start();
		}else{
			result = ShellExecutor.exec2(deamonInstallCommand);
			handleInstallResult(result);
		}
	}

    /**
     * 转发端口后继续启动流程
     * @throws java.io.IOException
     */
    void check2Start() throws IOException{
		// Forwards local TCP 11126 to 9007 on the second device before the start; checkSdkVersion
		// receives this result but does not use it.
		String result = ShellExecutor.exec2("/data/local/tmp/adb forward tcp:11126 tcp:9007");

		checkSdkVersion(result);
    }

    /**
     * 查询副机SDK版本
     * @throws java.io.IOException
     */
    void checkSdkVersion(String result) throws IOException{
        String result2 = ShellExecutor.exec2("/data/local/tmp/adb shell getprop ro.build.version.sdk");
        startDeamonService(result2);
    }

    /**
     * 启动驻留服务
     * @throws java.io.IOException
     */
    void startDeamonService(String sdk) throws IOException {
        // Falls back to 15 when the getprop result is blank or not all digits, which selects the
        // command form without --user.
        int sdkVersion = 15;
        if(!TextUtils.isEmpty(sdk.trim()) && TextUtils.isDigitsOnly(sdk.trim())) sdkVersion = Integer
                .valueOf(sdk.trim());

        // SDK版本高于15时需指定用户
        String cmdStartService = sdkVersion > 15 ? String
                .format("/data/local/tmp/adb shell am startservice -a com.evledex.system.main.DeamonService -n com.mm.zebra/com.evledex.system.main.DeamonService %s", "--user 0")
                : String.format("/data/local/tmp/adb shell am startservice -a com.evledex.system.main.DeamonService -n com.mm.zebra/com.evledex.system.main.DeamonService %s", "");

        String result = ShellExecutor.exec2(cmdStartService);
        handleStartResult(result);
    }

    /**
     * 处理启动结果
     */
    void handleStartResult(String result){

        boolean success = true;
        String msg = "";
        // (?s) lets .* span lines, so matches() acts as a contains test over multi-line output.
        // Any other output, even an empty one, counts as started.
        if (result.matches("(?s).*java.lang.SecurityException(?s).*")
                || result.matches("(?s).*Error: Not found; no service started(?s).*")) {
            success = false;
            msg = "驻留服务启动失败";
            Logger.error(TAG, "start service failure:" + result, true);
        }else{
            msg = "驻留服务已启动";
        }

        // The callback runs on the pool thread that ran the chain, not on the main thread.
        if(DeamonInfoService.callback != null){
            if(success)
                DeamonInfoService.callback.onStarted(msg);
            else
                DeamonInfoService.callback.onStartFailed(msg);
        }

    }

	void handleInstallResult(String installResult) throws IOException{
		String msg;
		// "success" is checked before "failure". Output containing neither ends the chain with no
		// callback and no log.
		if(installResult.toLowerCase().contains("success")){
			check2Start();
		}else if(installResult.toLowerCase().contains("failure")){
			msg = "install failure:" + installResult;
			Logger.error(TAG, msg, true);
			if(DeamonInfoService.callback != null)
				DeamonInfoService.callback.onInstallFailed("安装驻留失败");
		}

	}
}
