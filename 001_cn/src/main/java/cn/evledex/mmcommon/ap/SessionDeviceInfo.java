/*
 * Pairs a network session with the device details that go with it: the session is given at
 * construction and the device info is attached later through setDeviceInfo.
 */
package cn.evledex.mmcommon.ap;

import cn.evledex.mmcommon.model.DeviceInfo;

import java.net.InetSocketAddress;

import net.sf.fentalor.Session;

public class SessionDeviceInfo {
	
	private DeviceInfo deviceInfo;
	
	private Session session;

	public SessionDeviceInfo(Session session) {
		super();
		this.session = session;
	}

	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public Session getSession() {
		return session;
	}

	public void setDeviceInfo(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public void setSession(Session session) {
		this.session = session;
	}

	@Override
	public String toString() {
		// Throws unless setDeviceInfo has been called and the session's remote address is an
		// InetSocketAddress; getHostName may do a reverse name lookup.
		return "SessionDeviceInfo{" + "IP="
				+ ((InetSocketAddress) session.getRemoteAddress()).getHostName()
				+ ", " + "设备=" + deviceInfo.getPhone_brand()
				+ deviceInfo.getPhone_model() + "}";
	}

}
