/*
 * Binder that keeps the APHostService it was created for in host.
 */
package cn.evledex.mmassistantphone.service;

import android.os.Binder;

public class APHostBinder extends Binder {
	final APHostService host;

	public APHostBinder(APHostService host) {
		super();
		this.host = host;
	}
}
