/*
 * Satisfies Parser by always returning null, whatever container it receives.
 */
package br.gov.tordetra.android.component.ws.client.soap.parser;

import org.ksoap2.serialization.AttributeContainer;

public class VoidParser implements Parser {

	@Override
	public Object parse(AttributeContainer container) {
		return null;
	}

}
