/*
 * Plain value holder for one advance segment exchanged over SOAP. Each field carries a
 * @SOAPProperty named after the field itself, and the getters and setters only copy values in and
 * out, with no check that kmInicial lies below kmFinal.
 */
package br.gov.tordetra.sunce.dnit.siesc.ws.bean;

import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPObject;
import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPProperty;
import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPPropertyOptional;

import java.io.Serializable;

/**
 * Segmento de avanço físico lançado num planejamento.
 */
@SOAPObject
public class AvancoFisicoMedicao implements Serializable {

	/**
	 * Kept constant so Java serialization can still read instances written earlier; changing it
	 * makes previously serialized segments fail to load.
	 */
	private static final long serialVersionUID = 3904117356290441734L;

	@SOAPProperty(name = "codigo")
	private Long codigo;

	@SOAPProperty(name = "kmInicial")
	@SOAPPropertyOptional
	private Float kmInicial;

	@SOAPProperty(name = "kmFinal")
	@SOAPPropertyOptional
	private Float kmFinal;

	/**
	 * This is a primitive, so it reads 0 until it is set and can never be null, unlike the boxed
	 * km fields.
	 */
	@SOAPProperty(name = "situacao")
	private int situacao;

	@SOAPProperty(name = "observacao")
	@SOAPPropertyOptional
	private String observacao;

	public Long getCodigo() {
		return codigo;
	}

	public void setCodigo(Long codigo) {
		this.codigo = codigo;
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

	public int getSituacao() {
		return situacao;
	}

	public void setSituacao(int situacao) {
		this.situacao = situacao;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}
}
