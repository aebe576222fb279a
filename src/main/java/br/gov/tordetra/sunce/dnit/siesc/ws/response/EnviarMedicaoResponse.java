package br.gov.tordetra.sunce.dnit.siesc.ws.response;

import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPObject;
import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPProperty;
import br.gov.tordetra.sunce.dnit.siesc.ws.bean.Recibo;

/**
 * Response do Web Service EnviarMedicao
 *
 */
@SOAPObject
public class EnviarMedicaoResponse extends ResponseDefault {

	private static final long serialVersionUID = -4470056845820219381L;
	
	/**
	 * Filled from the SOAP element recibo; the field stays null unless the response sets it.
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
