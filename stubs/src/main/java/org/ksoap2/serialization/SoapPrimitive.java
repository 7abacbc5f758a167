/*
 * Stand-in for the ksoap2-android class of the same name (no registry serves ksoap2-android):
 * a leaf value of a SOAP reply; toString() gives its text.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {
	private String namespace;
	private String name;
	private String value;

	public SoapPrimitive(String namespace, String name, String value) {
		this.namespace = namespace;
		this.name = name;
		this.value = value;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return value;
	}
}
