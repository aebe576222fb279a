/*
 * Serializable SOAP bean for a service item: a Long code, an optional description and an int tipo.
 */
package br.gov.tordetra.sunce.dnit.siesc.ws.bean;

import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPObject;
import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPProperty;
import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPPropertyOptional;

import java.io.Serializable;

@SOAPObject
public class ItemServico implements Serializable{

	private static final long serialVersionUID = 6749698525186461390L;

	@SOAPProperty(name = "codigo")
	private Long codigo;
	
	@SOAPProperty(name = "descricaoFormatada")
	@SOAPPropertyOptional
	private String descricaoFormatada;
	
	/**
	 * The only field here without a SOAPProperty annotation; as a primitive int it reads 0 until
	 * setTipo is called.
	 */
	private int tipo;
	
	public Long getCodigo() {
		return codigo;
	}

	public void setCodigo(Long codigo) {
		this.codigo = codigo;
	}

	public String getDescricaoFormatada() {
		return descricaoFormatada;
	}

	/**
	 * Parameter named descricao, stored into descricaoFormatada.
	 */
	public void setDescricaoFormatada(String descricao) {
		this.descricaoFormatada = descricao;
	}
	
	public int getTipo() {
		return tipo;
	}
	
	public void setTipo(int tipo) {
		this.tipo = tipo;
	}
}
