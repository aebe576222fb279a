/*
 * One measurement as exchanged over SOAP: a number, start and end dates held as strings, and two
 * lists, one of ItemMedicao and one of ItemAvancoFisico. The accessors store and return the
 * references they are given, with no date parsing and no copying of the lists.
 */
package br.gov.tordetra.sunce.dnit.siesc.ws.bean;

import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPObject;
import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPProperty;
import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPPropertyOptional;

import java.io.Serializable;
import java.util.List;

/**
 * Medição de um contrato, com as datas no formato dd/MM/yyyy.
 */
@SOAPObject
public class Medicao implements Serializable {

	/**
	 * Kept constant for Java serialization; altering it makes earlier serialized measurements
	 * unreadable.
	 */
	private static final long serialVersionUID = 5327916384420391842L;

	/**
	 * This is boxed and not marked optional, yet it is still null until setNumero runs.
	 */
	@SOAPProperty(name = "numero")
	private Integer numero;

	@SOAPProperty(name = "dataInicio")
	@SOAPPropertyOptional
	private String dataInicio;

	@SOAPProperty(name = "dataTermino")
	@SOAPPropertyOptional
	private String dataTermino;

	/**
	 * Either list is null when it is not set, and null is a different state from an empty list.
	 */
	@SOAPProperty(name = "itensMedicao")
	@SOAPPropertyOptional
	private List<ItemMedicao> itensMedicao;

	@SOAPProperty(name = "itensAvancoFisico")
	@SOAPPropertyOptional
	private List<ItemAvancoFisico> itensAvancoFisico;

	public Integer getNumero() {
		return numero;
	}

	public void setNumero(Integer numero) {
		this.numero = numero;
	}

	public String getDataInicio() {
		return dataInicio;
	}

	public void setDataInicio(String dataInicio) {
		this.dataInicio = dataInicio;
	}

	public String getDataTermino() {
		return dataTermino;
	}

	public void setDataTermino(String dataTermino) {
		this.dataTermino = dataTermino;
	}

	public List<ItemMedicao> getItensMedicao() {
		return itensMedicao;
	}

	public void setItensMedicao(List<ItemMedicao> itensMedicao) {
		this.itensMedicao = itensMedicao;
	}

	public List<ItemAvancoFisico> getItensAvancoFisico() {
		return itensAvancoFisico;
	}

	public void setItensAvancoFisico(List<ItemAvancoFisico> itensAvancoFisico) {
		this.itensAvancoFisico = itensAvancoFisico;
	}
}
