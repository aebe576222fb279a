/*
 * Serializable SOAP bean for one contract: an id, five optional String fields and a list of
 * Medicao objects. Identity rests on the id alone, since equals and hashCode read only idContrato.
 * The medicoes list is filled either whole through setMedicoes or one entry at a time through
 * addMedicao, which creates the list on first use.
 */
package br.gov.tordetra.sunce.dnit.siesc.ws.bean;

import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPObject;
import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPProperty;
import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPPropertyOptional;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SOAPObject
public class Contrato implements Serializable {

	private static final long serialVersionUID = 888380271806543705L;

	@SOAPProperty(name = "idContrato")
	private Long idContrato;

	@SOAPProperty(name = "numero")
	@SOAPPropertyOptional
	private String numero;

	@SOAPProperty(name = "tipoIntervencao")
	@SOAPPropertyOptional
	private String tipoIntervencao;

	@SOAPProperty(name = "empresa")
	@SOAPPropertyOptional
	private String empresa;

	@SOAPProperty(name = "unidadeGestora")
	@SOAPPropertyOptional
	private String unidadeGestora;

	@SOAPProperty(name = "unidadeFiscalizadora")
	@SOAPPropertyOptional
	private String unidadeFiscalizadora;

	/**
	 * Starts null, so getMedicoes returns null until setMedicoes or addMedicao has run; unlike the
	 * String fields it carries no optional marker.
	 */
	@SOAPProperty(name = "medicoes")
	private List<Medicao> medicoes;

	public Long getIdContrato() {
		return idContrato;
	}

	public void setIdContrato(Long idContrato) {
		this.idContrato = idContrato;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getTipoIntervencao() {
		return tipoIntervencao;
	}

	public void setTipoIntervencao(String tipoIntervencao) {
		this.tipoIntervencao = tipoIntervencao;
	}

	public String getEmpresa() {
		return empresa;
	}

	public void setEmpresa(String empresa) {
		this.empresa = empresa;
	}

	public String getUnidadeGestora() {
		return unidadeGestora;
	}

	public void setUnidadeGestora(String unidadeGestora) {
		this.unidadeGestora = unidadeGestora;
	}

	public String getUnidadeFiscalizadora() {
		return unidadeFiscalizadora;
	}

	public void setUnidadeFiscalizadora(String unidadeFiscalizadora) {
		this.unidadeFiscalizadora = unidadeFiscalizadora;
	}

	public List<Medicao> getMedicoes() {
		return medicoes;
	}

	/**
	 * Stores the caller's list itself, so later addMedicao calls append to that same list object.
	 */
	public void setMedicoes(List<Medicao> medicoes) {
		this.medicoes = medicoes;
	}

	/**
	 * Creates an ArrayList only when medicoes is null, then appends; a null or duplicate medicao
	 * is added as given.
	 */
	public void addMedicao(Medicao medicao) {
		if (this.medicoes == null) {
			this.medicoes = new ArrayList<Medicao>();
		}
		this.medicoes.add(medicao);
	}

	/**
	 * Uses the same single field as equals: a null id gives 31 * 1 + 0 = 31, and id 7L gives 31 +
	 * 7 = 38.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((idContrato == null) ? 0 : idContrato.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so a subclass instance never equals a Contrato even with
		// the same id.
		if (getClass() != obj.getClass())
			return false;
		Contrato other = (Contrato) obj;
		// Two contracts with null ids count as equal, and numero, empresa and the other fields
		// never affect the result.
		if (idContrato == null) {
			if (other.idContrato != null)
				return false;
		} else if (!idContrato.equals(other.idContrato))
			return false;
		return true;
	}
}
