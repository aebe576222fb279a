/*
 * Serializable SOAP bean holding a contract item's Long code and an optional descriptive String,
 * with plain getters and setters.
 */
package br.gov.tordetra.sunce.dnit.siesc.ws.bean;

import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPObject;
import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPProperty;
import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPPropertyOptional;

import java.io.Serializable;

@SOAPObject
public class ItemContrato implements Serializable{
	
	private static final long serialVersionUID = 7065623610512485616L;

	/**
	 * A Long, so it may be null; ItemMedicaoBase refers to contract items by an int
	 * codigoItemContrato instead.
	 */
	@SOAPProperty(name = "codigo")
	private Long codigo;
	
	@SOAPProperty(name = "descricaoFormatado")
	@SOAPPropertyOptional
	private String descricaoFormatado;

	public Long getCodigo() {
		return codigo;
	}

	public void setCodigo(Long codigo) {
		this.codigo = codigo;
	}

	public String getDescricaoFormatado() {
		return descricaoFormatado;
	}

	public void setDescricaoFormatado(String descricaoFormatado) {
		this.descricaoFormatado = descricaoFormatado;
	}

}
