/*
 * Serializable SOAP bean pairing a planning code and a measurement number with a start and end
 * kilometer; it only stores and returns these four values.
 */
package br.gov.tordetra.sunce.dnit.siesc.ws.bean;

import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPObject;
import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPProperty;

import java.io.Serializable;

@SOAPObject
public class ExecucaoAnterior implements Serializable {
	
	private static final long serialVersionUID = -8224699926949403005L;

	public ExecucaoAnterior() {
		super();
	}
	
	@SOAPProperty(name = "codigoPlanejamento")
	private Long codigoPlanejamento;
	
	@SOAPProperty(name = "numeroMedicao")
	private Integer numeroMedicao;
	
	/**
	 * Boxed Float, so null stands for an unset value, and float precision applies to any kilometer
	 * stored here.
	 */
	@SOAPProperty(name = "kmInicial")
	private Float kmInicial;
	@SOAPProperty(name = "kmFinal")
	private Float kmFinal;
	
	
	public Long getCodigoPlanejamento() {
		return codigoPlanejamento;
	}
	/**
	 * The parameter name differs from the field, but the value goes straight into
	 * codigoPlanejamento.
	 */
	public void setCodigoPlanejamento(Long coPlanejamento) {
		this.codigoPlanejamento = coPlanejamento;
	}
	public Integer getNumeroMedicao() {
		return numeroMedicao;
	}
	public void setNumeroMedicao(Integer numeroMedicao) {
		this.numeroMedicao = numeroMedicao;
	}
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
