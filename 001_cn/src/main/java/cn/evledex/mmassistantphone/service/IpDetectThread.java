/*
 * Finds this phone's hotspot address on a background thread and announces it. It polls the network
 * interfaces every 500 ms for a non-loopback IPv4 address containing "192" and rewrites it to end
 * in .1. It then broadcasts AP_IP_SUCCESS with the ip and APHostService.deviceName and has the
 * host start its file server. After too many failed scans, it broadcasts AP_IP_FAIL and stops the
 * host service.
 */
package cn.evledex.mmassistantphone.service;

import android.content.Intent;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

class IpDetectThread extends Thread {
	/**
	 * Polling continues only while this is true; if it turns false before an address is found, the
	 * thread broadcasts AP_IP_FAIL without stopping the host.
	 */
	boolean running = true;
	final APHostService host;

	IpDetectThread(APHostService host) {
		super();
		this.host = host;
	}

	@Override
	public void run() {
		// A setting can name the address to listen on (this machine) instead of the hotspot's.
		String ip = System.getProperty("mm.ap.ip");
		// The limit is checked before the increment, so the 22nd failed scan gives up after about
		// 21 half-second waits.
		int failedScans = 0;
		while (ip == null && running) {
			try {
				for (Enumeration<NetworkInterface> en = NetworkInterface
						.getNetworkInterfaces(); en.hasMoreElements();) {
					NetworkInterface intf = en.nextElement();
					for (Enumeration<InetAddress> enumIpAddr = intf
							.getInetAddresses(); enumIpAddr.hasMoreElements();) {
						InetAddress inetAddress = enumIpAddr.nextElement();
						Log.d("APHostService", "InetAddress="
								+ inetAddress.toString() + " isLoopbackAddress="
								+ inetAddress.isLoopbackAddress());
						if (!inetAddress.isLoopbackAddress()) {
							Log.d("APHostService",
									"getHostAddress="
											+ InetAddressUtils
													.isIPv4Address(inetAddress
															.getHostAddress()));

							// indexOf finds "192" anywhere in the address text, and a later
							// matching address replaces an earlier one within the same scan.
							if (InetAddressUtils
									.isIPv4Address(inetAddress.getHostAddress())
									&& inetAddress.getHostAddress().indexOf(
											"192") > -1) {
								ip = inetAddress.getHostAddress();
							}

						}
					}
				}
				Log.d("APHostService", "loop ip = " + ip);
				if (ip != null) {
					// 热点网关地址：将末段替换为1
					int lastIndex = ip.lastIndexOf(".");
					ip = ip.substring(0, lastIndex) + ".1";
					break;
				} else {
					if (failedScans > 20) {
						host.getApplicationContext().sendBroadcast(
								new Intent("cn.evledex.mmassistantphone.AP_IP_FAIL"));
						host.stopSelf();
						return;
					}
					failedScans++;
					Thread.sleep(500);
				}

			} catch (Exception e) {
				// A failed scan is counted and the loop waits before retrying, like a scan with no match.
				Log.e("APHostService", e.toString());
				if (failedScans > 20) {
					host.getApplicationContext().sendBroadcast(
							new Intent("cn.evledex.mmassistantphone.AP_IP_FAIL"));
					host.stopSelf();
					return;
				}
				failedScans++;
				try {
					Thread.sleep(500);
				} catch (InterruptedException ie) {
					// Restores the interrupt flag; any later sleep in the loop then throws at once
					// and counts as another failed scan.
					Thread.currentThread().interrupt();
				}
			}
		}
		// Reached after the break on success, after running turns false, or directly with an
		// address taken from mm.ap.ip.
		if (ip != null) {
			Intent intent = new Intent("cn.evledex.mmassistantphone.AP_IP_SUCCESS");
			intent.putExtra("ip", ip);
			intent.putExtra("SSID", APHostService.deviceName);
			host.getApplicationContext().sendBroadcast(intent);
			host.startFileServer(ip);
		} else {
			host.getApplicationContext().sendBroadcast(
					new Intent("cn.evledex.mmassistantphone.AP_IP_FAIL"));
		}
	}
}
