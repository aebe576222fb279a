/*
 * Converts a SOAP primitive's text into the Java type chosen at construction, covering both
 * wrapper and primitive classes. Any other container, or an unlisted type, yields null.
 */
package br.gov.tordetra.android.component.ws.client.soap.parser;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.SoapPrimitive;

public class PrimitiveParser implements Parser {

	private Class<?> type;
	
	public PrimitiveParser(Class<?> type) {
		this.type = type;
	}
	
	@Override
	public Object parse(AttributeContainer container) {
		Object value = null;
		
		if (container instanceof SoapPrimitive) {
			String primitive = container.toString();
			
			if (type == String.class) {
				value = primitive;
			} else if (type == Boolean.class || type == boolean.class) {
				// Any text other than a case-insensitive "true" gives false, so "1" gives false.
				value = Boolean.parseBoolean(primitive);
			} else if (type == Character.class || type == char.class) {
				// Takes the first character, so empty text throws StringIndexOutOfBoundsException.
				value = primitive.charAt(0);
			} else if (type == Short.class || type == short.class) {
				// Malformed or out-of-range text throws NumberFormatException; for example,
				// "40000" is too large for a short.
				value = Short.parseShort(primitive);
			} else if (type == Integer.class || type == int.class) {
				value = Integer.parseInt(primitive);
			} else if (type == Long.class || type == long.class) {
				value = Long.parseLong(primitive);
			} else if (type == Float.class || type == float.class) {
				value = Float.parseFloat(primitive);
			} else if (type == Double.class || type == double.class) {
				value = Double.parseDouble(primitive);
			}
		}
		
		return value;
	}

}
