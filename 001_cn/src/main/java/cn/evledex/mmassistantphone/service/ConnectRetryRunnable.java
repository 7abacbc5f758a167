/*
 * Reconnects the owning service's transfer client to a local endpoint in up to five attempts,
 * stopping at the first client whose start succeeds.
 */
package cn.evledex.mmassistantphone.service;

import cn.evledex.android.session.FileTransferClient;
import com.talrilio.util.log.Logger;

class ConnectRetryRunnable implements Runnable {

	final PickAppInfoService service;

	ConnectRetryRunnable(PickAppInfoService pickAppInfoService) {
		service = pickAppInfoService;
	}

	public void run() {
		for (int i = 0; i < 5; i++) {
			try {
				if (service.transferClient != null) {
					service.transferClient.close();
				}
				Thread.sleep(2000L);
			} catch (InterruptedException e) {
				// An interrupted sleep is only printed; the attempt still goes on to build and
				// start a new client.
				e.printStackTrace();
			}
			this.service.transferClient = new FileTransferClient("127.0.0.1", 11125, null);
			try {
				this.service.transferClient.start();
				Logger.log("PickAppInfoService", "连接成功");
				this.service.logStatus("连接成功");
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
