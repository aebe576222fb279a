/*
 * Aggregates the ItemMedicao rows of a measurement per contract item. For each item it counts how
 * many rows go toward the total and how many are filled, and reports the result as a percentage
 * and as text. It is not a stored model; findByMedicao builds the instances.
 */
package br.gov.sydenia.siesc.model;

import java.util.ArrayList;
import java.util.List;

public class ItemContrato implements java.io.Serializable {

	public long codigo;
	public String nome;

	/**
	 * Both counters start at 0 and are increased by findByMedicao.
	 */
	private int qtdTotalItens;
	private int qtdPreenchidos;

	public ItemContrato(long codigo, String nome) {
		super();
		this.codigo = codigo;
		this.nome = nome;
		this.qtdTotalItens = 0;
		this.qtdPreenchidos = 0;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ItemContrato other = (ItemContrato) obj;
		if (codigo != other.codigo)
			return false;
		return true;
	}

	/**
	 * Gives the filled share of the total in percent, so 3 of 4 gives 75.0. With no total it
	 * returns 0 instead of dividing by zero.
	 */
	public Float getPercAndamento() {
		return this.qtdTotalItens > 0
				? Float.valueOf(100f * this.qtdPreenchidos / this.qtdTotalItens)
				: Float.valueOf(0f);
	}

	/**
	 * With 3 of 4 this gives "3 / 4 (75.00%)", with the decimal separator set by the default
	 * locale. It returns an empty string when there is no total.
	 */
	public String getAndamento() {
		return this.qtdTotalItens > 0
				? String.format("%d / %d (%.2f%%)", this.qtdPreenchidos, this.qtdTotalItens, getPercAndamento())
				: "";
	}

	/**
	 * Groups rows by idItemContrato through equals, so the first row of a contract item supplies
	 * its name. Returns null when ItemMedicao.findByMedicao returns null.
	 */
	public static List<ItemContrato> findByMedicao(Medicao medicao) {
		List<ItemContrato> itens = null;
		List<ItemMedicao> itemMedicao = ItemMedicao.findByMedicao(medicao);
		if (itemMedicao != null) {
			itens = new ArrayList<>();
			for (ItemMedicao im : itemMedicao) {
				ItemContrato ic = new ItemContrato(im.idItemContrato, im.descItemContrato);
				int pos = itens.indexOf(ic);
				if (pos >= 0) {
					ic = itens.get(pos);
				} else {
					itens.add(ic);
				}
				// Derived rows do not add to the total, and isPreenchido never counts them as filled.
				if (!im.derivado)
					ic.qtdTotalItens++;
				if (im.isPreenchido())
					ic.qtdPreenchidos++;
			}
		}
		return itens;
	}

}
