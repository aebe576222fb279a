/*
 * Serializable SOAP bean holding receipt data as seven String fields, each with a SOAPProperty
 * name and none marked optional. It defines no equals or hashCode of its own, so two receipts
 * compare by identity.
 */
package br.gov.tordetra.sunce.dnit.siesc.ws.bean;

import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPObject;
import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPProperty;

import java.io.Serializable;

/**
 * Dados do Recibo da medição enviada
 */

@SOAPObject
public class Recibo implements Serializable {

	private static final long serialVersionUID = -1698369592828565246L;

	/**
	 * Every field starts null and stays so until its setter runs.
	 */
	@SOAPProperty(name = "unidadeFiscalizadora")
	private String unidadeFiscalizadora;
	
	@SOAPProperty(name = "contratoFormatado")
	private String contratoFormatado;

	/**
	 * Its accessors are spelled getMedicaoFomatado and setMedicaoFomatado, so code that finds bean
	 * properties by accessor name sees medicaoFomatado, not medicaoFormatado.
	 */
	@SOAPProperty(name = "medicaoFormatado")
	private String medicaoFormatado;

	@SOAPProperty(name = "dadosMedicaoFormatado")
	private String dadosMedicaoFormatado;

	/**
	 * Date and time arrive as a String, not a date type, so this class does no parsing.
	 */
	@SOAPProperty(name = "dataHoraFormatado")
	private String dataHoraFormatado;

	@SOAPProperty(name = "usuarioResponsavel")
	private String usuarioResponsavel;

	@SOAPProperty(name = "protocoloEntrega")
	private String protocoloEntrega;

	public String getUnidadeFiscalizadora() {
		return unidadeFiscalizadora;
	}

	public void setUnidadeFiscalizadora(String unidadeFiscalizadora) {
		this.unidadeFiscalizadora = unidadeFiscalizadora;
	}

	public String getContratoFormatado() {
		return contratoFormatado;
	}

	public void setContratoFormatado(String contratoFormatado) {
		this.contratoFormatado = contratoFormatado;
	}

	public String getMedicaoFomatado() {
		return this.medicaoFormatado;
	}

	/**
	 * Parameter named medicaoFomatado, stored into medicaoFormatado.
	 */
	public void setMedicaoFomatado(String medicaoFomatado) {
		this.medicaoFormatado = medicaoFomatado;
	}

	public String getDadosMedicaoFormatado() {
		return dadosMedicaoFormatado;
	}

	public void setDadosMedicaoFormatado(String dadosMedicaoFormatado) {
		this.dadosMedicaoFormatado = dadosMedicaoFormatado;
	}

	public String getDataHoraFormatado() {
		return dataHoraFormatado;
	}

	public void setDataHoraFormatado(String dataHoraFormatado) {
		this.dataHoraFormatado = dataHoraFormatado;
	}

	public String getUsuarioResponsavel() {
		return usuarioResponsavel;
	}

	public void setUsuarioResponsavel(String usuarioResponsavel) {
		this.usuarioResponsavel = usuarioResponsavel;
	}

	public String getProtocoloEntrega() {
		return protocoloEntrega;
	}

	public void setProtocoloEntrega(String protocoloEntrega) {
		this.protocoloEntrega = protocoloEntrega;
	}

}
