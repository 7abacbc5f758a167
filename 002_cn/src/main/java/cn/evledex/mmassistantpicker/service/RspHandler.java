/*
 * Hands one JSON response from a producer thread to a waiting thread through this object's
 * monitor. handleResponse stores the response and wakes a waiter, and waitForResponse blocks until
 * the response is set or the wait ends.
 */
package cn.evledex.mmassistantpicker.service;

import cn.evledex.mmcommon.model.MMJsonObject;

/**
 * 响应事件处理器。
 * 
 */
public class RspHandler {

	private MMJsonObject rsp = null;

	/**
	 * 处理得到的响应。
	 * <p>
	 * 
	 * @param _response
	 *            响应的json数据。
	 * @return 总是true
	 */
	public synchronized boolean handleResponse(MMJsonObject _response) {
		rsp = _response;
		notify();
		return true;
	}

	/**
	 * 等待响应。
	 * 
	 * @param timeout
	 *            等待响应的超时时间。
	 * @return 响应的json数据。
	 * @throws RequestTimeOutException
	 */
	public synchronized MMJsonObject waitForResponse(long timeout)
			throws RequestTimeOutException {
		// The wait is entered once, not in a loop, so a wakeup before rsp is set ends in
		// RequestTimeOutException. rsp is never reset here, so later calls return the same
		// response at once.
		if (rsp == null) {
			try {
				// -1 waits with no limit. Other values are milliseconds, and per Object.wait, 0
				// also waits without limit.
				if (-1 == timeout) {
					wait();
				} else {
					wait(timeout);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (rsp == null) {
			throw new RequestTimeOutException(timeout);
		}
		return rsp;
	}
}
