/*
 * Stand-in for ksoap2's org.ksoap2.serialization.SoapPrimitive, written from this project's calls
 * (PrimitiveParser reads its text through toString(); ServiceTask builds one for a text-only
 * element). It replaces the ksoap2-android library, which no registry serves for this project.
 */
package org.ksoap2.serialization;

/**
 * Text-only element of a SOAP response.
 */
public class SoapPrimitive extends AttributeContainer {

	private final String namespace;

	private final String name;

	private final Object value;

	public SoapPrimitive(String namespace, String name, Object value) {
		this.namespace = namespace;
		this.name = name;
		this.value = value;
	}

	/**
	 * The element's text.
	 */
	@Override
	public String toString() {
		return value != null ? value.toString() : null;
	}

}
