/*
 * Holds one km range of a plan as two boxed floats. Neither field is marked optional, and nothing
 * checks that kmInicial is below kmFinal.
 */
package br.gov.tordetra.sunce.dnit.siesc.ws.bean;

import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPObject;
import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPProperty;

import java.io.Serializable;

/**
 * Trecho (segmento contratual) de um planejamento.
 */
@SOAPObject
public class Trecho implements Serializable {

	/**
	 * Kept constant for Java serialization; changing it breaks reading ranges serialized before.
	 */
	private static final long serialVersionUID = -7312398456610271943L;

	@SOAPProperty(name = "kmInicial")
	private Float kmInicial;

	@SOAPProperty(name = "kmFinal")
	private Float kmFinal;

	public Float getKmInicial() {
		return kmInicial;
	}

	public void setKmInicial(Float kmInicial) {
		this.kmInicial = kmInicial;
	}

	public Float getKmFinal() {
		return kmFinal;
	}

	public void setKmFinal(Float kmFinal) {
		this.kmFinal = kmFinal;
	}
}
