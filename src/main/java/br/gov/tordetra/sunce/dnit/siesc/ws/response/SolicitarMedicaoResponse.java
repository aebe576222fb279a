/*
 * Extends ResponseDefault with one Contrato. The test support casts the service result to this
 * type, takes the contract and converts it to the local model before saving it.
 */
package br.gov.tordetra.sunce.dnit.siesc.ws.response;

import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPObject;
import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPProperty;
import br.gov.tordetra.sunce.dnit.siesc.ws.bean.Contrato;

/**
 * Response do Web Service SolicitarMedicao
 */
@SOAPObject
public class SolicitarMedicaoResponse extends ResponseDefault {

	private static final long serialVersionUID = -3349200874236457291L;

	@SOAPProperty(name = "contrato")
	private Contrato contrato;

	public Contrato getContrato() {
		return contrato;
	}

	public void setContrato(Contrato contrato) {
		this.contrato = contrato;
	}
}
