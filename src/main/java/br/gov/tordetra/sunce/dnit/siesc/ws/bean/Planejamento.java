/*
 * Serializable SOAP bean for one planning entry: a Long code, two optional Strings and three lists
 * holding AvancoFisicoMedicao, Trecho and ExecucaoAnterior objects. The constructor gives every
 * list an empty ArrayList, so a new object returns no null from the list getters until a setter
 * passes null. Setters store the caller's list itself, and getters return that live list.
 */
package br.gov.tordetra.sunce.dnit.siesc.ws.bean;

import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPObject;
import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPProperty;
import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPPropertyOptional;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SOAPObject
public class Planejamento implements Serializable {

	private static final long serialVersionUID = 2607108604457869748L;

	/**
	 * A Long, so it stays null until set; the constructor does not fill it.
	 */
	@SOAPProperty(name = "codigoPlanejamento")
	private Long codigoPlanejamento;

	@SOAPProperty(name = "segmentoFormatado")
	@SOAPPropertyOptional
	private String segmentoFormatado;

	@SOAPProperty(name = "detalhePlanejamento")
	@SOAPPropertyOptional
	private String detalhePlanejamento;

	/**
	 * The only list here without the optional marker, yet the constructor still starts it empty
	 * like the other two.
	 */
	@SOAPProperty(name = "avancosFisicosMedicao")
	private List<AvancoFisicoMedicao> avancosFisicosMedicao;

	@SOAPProperty(name = "trechos")
	@SOAPPropertyOptional
	private List<Trecho> trechos;

	@SOAPProperty(name = "execucoesAnteriores")
	@SOAPPropertyOptional
	private List<ExecucaoAnterior> execucoesAnteriores;

	/**
	 * Filling the three lists lets code call add on each getter result at once, for example
	 * getTrechos().add(t) on a new object.
	 */
	public Planejamento() {
		this.execucoesAnteriores = new ArrayList<ExecucaoAnterior>();
		this.avancosFisicosMedicao = new ArrayList<AvancoFisicoMedicao>();
		this.trechos = new ArrayList<Trecho>();
	}

	public Long getCodigoPlanejamento() {
		return codigoPlanejamento;
	}

	public void setCodigoPlanejamento(Long codigoPlanejamento) {
		this.codigoPlanejamento = codigoPlanejamento;
	}

	public String getSegmentoFormatado() {
		return segmentoFormatado;
	}

	public void setSegmentoFormatado(String segmentoFormatado) {
		this.segmentoFormatado = segmentoFormatado;
	}

	public String getDetalhePlanejamento() {
		return detalhePlanejamento;
	}

	public void setDetalhePlanejamento(String detalhePlanejamento) {
		this.detalhePlanejamento = detalhePlanejamento;
	}

	public List<ExecucaoAnterior> getExecucoesAnteriores() {
		return execucoesAnteriores;
	}

	public void setExecucoesAnteriores(
			List<ExecucaoAnterior> execucoesAnteriores) {
		this.execucoesAnteriores = execucoesAnteriores;
	}

	public List<AvancoFisicoMedicao> getAvancosFisicosMedicao() {
		return avancosFisicosMedicao;
	}

	public void setAvancosFisicosMedicao(
			List<AvancoFisicoMedicao> avancosFisicos) {
		this.avancosFisicosMedicao = avancosFisicos;
	}

	public List<Trecho> getTrechos() {
		return trechos;
	}
	
	public void setTrechos(List<Trecho> trechos) {
		this.trechos = trechos;
	}
}
