/*
 * Posts 3, then, when stored data is not fresh, waits five seconds, updates all apps and marks
 * them fresh; message 4 follows every update attempt, so the handler rebuilds the tabs even after
 * a failure.
 */
package cn.evledex.mmassistantphone.apps;

class InitDataRunnable implements Runnable {  
  final ProvinceCityFragment owner;  
  
  InitDataRunnable(ProvinceCityFragment owner) {  
    this.owner = owner;  
  }  

  public void run() {  
	owner.handler.sendEmptyMessage(3);

	if (!owner.prefs.isDataFresh()) { 
		/** sleep for a while */
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		try {
			owner.cacheStore.updateAllApps();
			owner.prefs.markDataFresh();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			owner.handler.sendEmptyMessage(4);
		}
	}

    } 
}
