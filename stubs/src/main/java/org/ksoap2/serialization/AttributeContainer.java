/*
 * Stand-in for ksoap2's org.ksoap2.serialization.AttributeContainer, written from this project's
 * calls (the Parser interface takes it; ServiceTask builds one from the <return> element of a
 * response). It replaces the ksoap2-android library, which no registry serves for this project.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * Element of a SOAP response with child elements: keeps each child, in document order, by name.
 * A child is a SoapPrimitive (text-only element) or another AttributeContainer.
 */
public class AttributeContainer {

	private final List<String> names = new ArrayList<String>();

	private final List<Object> values = new ArrayList<Object>();

	public void addAttribute(String name, Object value) {
		names.add(name);
		values.add(value);
	}

}
