/*
 * Serializable SOAP bean holding two int codes, one for a contract item and one for a service
 * item.
 */
package br.gov.tordetra.sunce.dnit.siesc.ws.bean;

import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPObject;
import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPProperty;

import java.io.Serializable;

@SOAPObject
public class ItemMedicaoBase implements Serializable{

	private static final long serialVersionUID = 7698693088857179127L;

	/**
	 * Primitive int reading 0 until set, while ItemContrato and ItemServico keep their codes as
	 * Long, so matching them needs a conversion.
	 */
	@SOAPProperty(name= "codigoItemContrato")
	private int codigoItemContrato;
	
	@SOAPProperty(name= "codigoItemServico")
	private int codigoItemServico;
	
	public int getCodigoItemContrato() {
		return codigoItemContrato;
	}
	public void setCodigoItemContrato(int codigoItemContrato) {
		this.codigoItemContrato = codigoItemContrato;
	}
	public int getCodigoItemServico() {
		return codigoItemServico;
	}
	public void setCodigoItemServico(int codigoItemServico) {
		this.codigoItemServico = codigoItemServico;
	}
}
