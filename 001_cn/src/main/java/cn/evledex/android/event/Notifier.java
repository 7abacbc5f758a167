/*
 * Callback with a single no-argument method, run when a notification is delivered.
 */
package cn.evledex.android.event;

public interface Notifier {
	
	void onNotified();
	
}
