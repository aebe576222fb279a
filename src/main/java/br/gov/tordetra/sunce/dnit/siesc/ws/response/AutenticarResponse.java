package br.gov.tordetra.sunce.dnit.siesc.ws.response;

import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPObject;
import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPProperty;

/**
 * Response do Web Service Autenticar
 *
 */
@SOAPObject
public class AutenticarResponse extends ResponseDefault {

	private static final long serialVersionUID = 4659652286701125367L;

	/**
	 * Bound to the SOAP element autenticado; as a primitive it stays false when the response never
	 * sets it.
	 */
	@SOAPProperty(name = "autenticado")
	public boolean autenticado;

	/**
	 * @return the autenticado
	 */
	public boolean isAutenticado() {
		return autenticado;
	}

	/**
	 * @param autenticado the autenticado to set
	 */
	public void setAutenticado(boolean autenticado) {
		this.autenticado = autenticado;
	}
}
