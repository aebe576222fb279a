package br.gov.tordetra.android.component.ws.client.soap.parser;

import org.ksoap2.serialization.AttributeContainer;

/**
 * Parser not implemented for this operation.
 */
public class NullParser implements Parser {

	/**
	 * Always returns null, whatever the container holds.
	 */
	@Override
	public Object parse(AttributeContainer container) {
		return null;
	}

}
