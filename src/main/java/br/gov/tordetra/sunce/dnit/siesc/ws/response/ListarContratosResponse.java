/*
 * Extends ResponseDefault with one extra field, the list of Contrato beans, which stays null until
 * it is set.
 */
package br.gov.tordetra.sunce.dnit.siesc.ws.response;

import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPObject;
import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPProperty;
import br.gov.tordetra.sunce.dnit.siesc.ws.bean.Contrato;

import java.util.List;

/**
 * Response do Web Service ListarContratos
 */
@SOAPObject
public class ListarContratosResponse extends ResponseDefault {

	/**
	 * Kept constant so the serialized form of this subclass stays compatible.
	 */
	private static final long serialVersionUID = 2217739483905431856L;

	@SOAPProperty(name = "contratos")
	private List<Contrato> contratos;

	public List<Contrato> getContratos() {
		return contratos;
	}

	public void setContratos(List<Contrato> contratos) {
		this.contratos = contratos;
	}
}
