package br.gov.tordetra.android.component.ws.client.soap.parser;

import org.ksoap2.serialization.AttributeContainer;

/**
 * Convert xml to bean representation.
 */
public interface Parser {

	/**
	 * Builds an object from a received container. The result type depends on the implementation.
	 */
	public Object parse(AttributeContainer container);

}
