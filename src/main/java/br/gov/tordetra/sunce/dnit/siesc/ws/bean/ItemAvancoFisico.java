/*
 * Describes one physical-advance item exchanged over SOAP: a code, a display description, a
 * calculation form as an int, a unit and the Planejamento entries under it. The accessors store
 * and return references directly, so the list passed to setPlanejamentos is the same object that
 * the getter returns later.
 */
package br.gov.tordetra.sunce.dnit.siesc.ws.bean;

import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPObject;
import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPProperty;
import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPPropertyOptional;

import java.io.Serializable;
import java.util.List;

/**
 * Item de avanço físico de uma medição, com os seus planejamentos.
 */
@SOAPObject
public class ItemAvancoFisico implements Serializable {

	/**
	 * Kept constant for Java serialization; changing it stops older serialized items from loading.
	 */
	private static final long serialVersionUID = -2861945073391180527L;

	@SOAPProperty(name = "codigo")
	private Long codigo;

	@SOAPProperty(name = "descricaoFormatado")
	@SOAPPropertyOptional
	private String descricaoFormatado;

	/**
	 * This field is marked optional but is a primitive, so an unset value reads 0 rather than
	 * null. A 0 cannot be told apart from an explicit zero.
	 */
	@SOAPProperty(name = "formaCalculo")
	@SOAPPropertyOptional
	private int formaCalculo;

	@SOAPProperty(name = "unidadeMedida")
	@SOAPPropertyOptional
	private String unidadeMedida;

	/**
	 * This can stay null when no plans are set, so callers must check it before iterating.
	 */
	@SOAPProperty(name = "planejamentos")
	@SOAPPropertyOptional
	private List<Planejamento> planejamentos;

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

	public int getFormaCalculo() {
		return formaCalculo;
	}

	public void setFormaCalculo(int formaCalculo) {
		this.formaCalculo = formaCalculo;
	}

	public String getUnidadeMedida() {
		return unidadeMedida;
	}

	public void setUnidadeMedida(String unidadeMedida) {
		this.unidadeMedida = unidadeMedida;
	}

	public List<Planejamento> getPlanejamentos() {
		return planejamentos;
	}

	public void setPlanejamentos(List<Planejamento> planejamentos) {
		this.planejamentos = planejamentos;
	}
}
