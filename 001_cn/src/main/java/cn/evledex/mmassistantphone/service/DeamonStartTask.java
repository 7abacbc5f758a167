/*
 * Runs DeamonInfoService's install-and-start chain; any exception is printed and swallowed, so no
 * callback fires for it.
 */
package cn.evledex.mmassistantphone.service;

class DeamonStartTask implements Runnable{
	final DeamonInfoService service;

	DeamonStartTask(DeamonInfoService service){
		this.service = service;
	}

	@Override
	public void run() {
		try {
			service.checkInstalled();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
