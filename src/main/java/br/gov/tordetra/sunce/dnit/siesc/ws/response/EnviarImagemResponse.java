package br.gov.tordetra.sunce.dnit.siesc.ws.response;

import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPObject;
import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPProperty;
import br.gov.tordetra.sunce.dnit.siesc.ws.bean.Recibo;

/**
 * Response do Web Service EnviarImagem
 *
 */
@SOAPObject
public class EnviarImagemResponse extends ResponseDefault {

	private static final long serialVersionUID = -5790867747899944195L;

	/**
	 * Filled from the SOAP element recibo; it stays null when the response never sets it, so check
	 * before use.
	 */
	@SOAPProperty(name = "recibo")
	private Recibo recibo;

	/**
	 * @return the recibo
	 */
	public Recibo getRecibo() {
		return recibo;
	}

	/**
	 * @param recibo the recibo to set
	 */
	public void setRecibo(Recibo recibo) {
		this.recibo = recibo;
	}
}
