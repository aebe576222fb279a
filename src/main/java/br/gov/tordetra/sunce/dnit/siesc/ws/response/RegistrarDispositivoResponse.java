/*
 * Extends ResponseDefault with a single string, chave. After device registration the test support
 * asserts that chave is not null and stores it on the local Usuario.
 */
package br.gov.tordetra.sunce.dnit.siesc.ws.response;

import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPObject;
import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPProperty;

/**
 * Response do Web Service RegistrarDispositivo
 */
@SOAPObject
public class RegistrarDispositivoResponse extends ResponseDefault {

	private static final long serialVersionUID = 6740123984512003187L;

	@SOAPProperty(name = "chave")
	private String chave;

	public String getChave() {
		return chave;
	}

	public void setChave(String chave) {
		this.chave = chave;
	}
}
