/*
 * Serializable SOAP bean for one measured item: five Float quantities and factors, links to an
 * ItemContrato and an ItemServico, an optional Long code, an int formaCalculo and a list of
 * ItemMedicaoBase entries. Every accessor reads or writes its field directly, with no derived
 * values or checks.
 */
package br.gov.tordetra.sunce.dnit.siesc.ws.bean;

import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPObject;
import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPProperty;
import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPPropertyOptional;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SOAPObject
public class ItemMedicao implements Serializable {

	private static final long serialVersionUID = -1333053491380603476L;

	@SOAPProperty(name = "quantidadeProjeto")
	@SOAPPropertyOptional
	private Float quantidadeProjeto;

	@SOAPProperty(name = "quantidadeMedidaAnteriormente")
	@SOAPPropertyOptional
	private Float quantidadeMedidaAnteriormente;

	/**
	 * Unlike the other Float fields it has no optional marker; being boxed, it still holds null
	 * until set.
	 */
	@SOAPProperty(name = "quantidadeLiquida")
	private Float quantidadeLiquida;

	@SOAPProperty(name = "precoUnitario")
	@SOAPPropertyOptional
	private Float precoUnitario;

	@SOAPProperty(name = "fatorReajustamento")
	@SOAPPropertyOptional
	private Float fatorReajustamento;

	/**
	 * Neither this nor itemServico carries the optional marker; both start null until set.
	 */
	@SOAPProperty(name = "itemContrato")
	private ItemContrato itemContrato;

	@SOAPProperty(name = "itemServico")
	private ItemServico itemServico;

	@SOAPProperty(name = "coItemAvancoFisico")
	@SOAPPropertyOptional
	private Long coItemAvancoFisico;

	/**
	 * A primitive int, so it reads 0 when never set and cannot be null even though it is marked
	 * optional.
	 */
	@SOAPProperty(name = "formaCalculo")
	@SOAPPropertyOptional
	private int formaCalculo;

	/**
	 * Starts as an empty ArrayList, so a fresh object returns a non-null list that callers can add
	 * to directly.
	 */
	@SOAPProperty(name = "itensMedicaoBase")
	@SOAPPropertyOptional
	private List<ItemMedicaoBase> itensMedicaoBase = new ArrayList<ItemMedicaoBase>();
	
	public Float getQuantidadeProjeto() {
		return quantidadeProjeto;
	}
	public void setQuantidadeProjeto(Float quantidadeProjeto) {
		this.quantidadeProjeto = quantidadeProjeto;
	}
	public Float getQuantidadeMedidaAnteriormente() {
		return quantidadeMedidaAnteriormente;
	}
	public void setQuantidadeMedidaAnteriormente( Float quantidadeMedidaAnteriormente) {
		this.quantidadeMedidaAnteriormente = quantidadeMedidaAnteriormente;
	}
	public Float getQuantidadeLiquida() {
		return quantidadeLiquida;
	}
	public void setQuantidadeLiquida(Float quantidadeLiquida) {
		this.quantidadeLiquida = quantidadeLiquida;
	}
	public Float getPrecoUnitario() {
		return precoUnitario;
	}
	public void setPrecoUnitario(Float precoUnitario) {
		this.precoUnitario = precoUnitario;
	}
	public Float getFatorReajustamento() {
		return fatorReajustamento;
	}
	public void setFatorReajustamento(Float fatorReajustamento) {
		this.fatorReajustamento = fatorReajustamento;
	}
	public ItemContrato getItemContrato() {
		return itemContrato;
	}
	public void setItemContrato(ItemContrato itemContrato) {
		this.itemContrato = itemContrato;
	}
	public ItemServico getItemServico() {
		return itemServico;
	}
	public void setItemServico(ItemServico itemServico) {
		this.itemServico = itemServico;
	}
	public Long getCoItemAvancoFisico() {
		return coItemAvancoFisico;
	}
	public void setCoItemAvancoFisico(Long coItemAvancoFisico) {
		this.coItemAvancoFisico = coItemAvancoFisico;
	}
	public int getFormaCalculo() {
		return formaCalculo;
	}
	public void setFormaCalculo(int formaCalculo) {
		this.formaCalculo = formaCalculo;
	}
	/**
	 * Returns the live list, not a copy; changes made through it change this object.
	 */
	public List<ItemMedicaoBase> getItensMedicaoBase() {
		return itensMedicaoBase;
	}
	/**
	 * Replaces the list with the caller's object, including null, after which the getter returns
	 * null.
	 */
	public void setItensMedicaoBase(List<ItemMedicaoBase> itensMedicaoBase) {
		this.itensMedicaoBase = itensMedicaoBase;
	}
	
}
