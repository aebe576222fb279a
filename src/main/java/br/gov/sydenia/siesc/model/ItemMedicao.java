package br.gov.sydenia.siesc.model;

import br.gov.sydenia.siesc.model.enums.FormaCalculo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.alienlabs.aliendroid.activerecord.Model;

public class ItemMedicao extends Model implements Inicializavel, Serializable {

	/**
	 * Keep this value fixed, because changing it makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = -4735705396691331787L;

	/**
	 * Código do item de avanço que deu origem ao item (pode ser 0)
	 */
	public long idItemAvanco;

	public long idContrato;

	/**
	 * Código do item do contrato
	 */
	public long idItemContrato;

	/**
	 * Código do item de serviço usado na medição
	 */
	public long idItemServico;

	/**
	 * Descrição do item de contrato
	 */
	public String descItemContrato;

	/**
	 * Descrição do item de serviço
	 */
	public String descItemServico;

	/**
	 * Número da medição
	 */
	public int numMedicao;

	public Float valorUnitario;

	public Float qtdAtual;

	/**
	 * Quantidade já medida anteriormente.
	 */
	public Float qtdAnterior;

	/**
	 * Quantidade planejada para ser avançada
	 */
	public Float qtdPlanejada;

	/**
	 * Valor total do item
	 */
	public Float valorPI;

	/**
	 * Fator de reajuste aplicado
	 */
	public Float fatorReajust;

	/**
	 * Valor do reajuste
	 */
	public Float valorReajust;

	/**
	 * Identifica o item como derivado (item cujo pagamento depende da
	 * quantidade de outro item)
	 */
	public boolean derivado;

	public FormaCalculo formaCalculo;

	/**
	 * listas definidas para derivacoes
	 */
	private List<ItemDerivado> derivacoes;

	public boolean isPreenchido() {
		// Derived items never count as filled, whatever their quantity, because their quantity is
		// computed from base items.
		return !derivado && qtdAtual != null && qtdAtual > 0;
	}

	public void recalcularValores() {
		// se não houver quantidade, então o valor é nulo
		if (qtdAtual == null || qtdAtual <= 0) {
			valorPI = null;
		} else {
			// valorUnitario must be set here, since a null price with a positive quantity throws
			// NullPointerException on unboxing. For PERCENTUAL the result is divided by 100, so
			// 200 × 15 / 100 = 30.
			valorPI = valorUnitario * qtdAtual;
			if (formaCalculo == FormaCalculo.PERCENTUAL) {
				valorPI = valorPI / 100;
			}
		}

		// valorReajust follows valorPI, so 30 × 1.1 = 33. It is null when either factor is null.
		valorReajust = (valorPI != null && fatorReajust != null) ? valorPI
				* fatorReajust : null;
	}

	public void incluirDerivacao(ItemDerivado id) {
		// The list stays null until the first derivation, so save() skips items without
		// derivations.
		if (derivacoes == null) {
			derivacoes = new ArrayList<ItemDerivado>();
		}
		derivacoes.add(id);
	}

	@Override
	public boolean equals(Object obj) {
		// self check
		if (this == obj)
			return true;
		// null check
		if (obj == null)
			return false;
		// type check and cast
		if (getClass() != obj.getClass())
			return false;
		// Identity is idContrato, numMedicao, idItemContrato and idItemServico, the columns of
		// ItemMedicaoIX1. Quantities and values are ignored.
		final ItemMedicao other = (ItemMedicao) obj;
		// fields comparison
		if (idContrato != other.idContrato)
			return false;
		if (idItemContrato != other.idItemContrato)
			return false;
		if (idItemServico != other.idItemServico)
			return false;
		if (numMedicao != other.numMedicao)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (idContrato ^ (idContrato >>> 32));
		result = prime * result + (int) (idItemContrato ^ (idItemContrato >>> 32));
		result = prime * result + (int) (idItemServico ^ (idItemServico >>> 32));
		result = prime * result + numMedicao;
		return result;
	}

	@Override
	public String toString() {
		return "ItemMedicao <idContrato=" + idContrato + ", numMedicao="
				+ numMedicao + ", idItemContrato=" + idItemContrato
				+ ", idItemServico=" + idItemServico + ">";
	}

	/**
	 * Obtém todas as instâncias de {@link ItemMedicao} relacionadas a uma
	 * medição específica. Além de serem relacionadas com a medições, as
	 * instâncias são ordenadas por item de contrato e item de serviço.
	 * 
	 * @param medicao
	 *            A medição com a qual as instâncias devem ser possuir relação.
	 * @return
	 */
	public static List<ItemMedicao> findByMedicao(Medicao medicao) {
		return ItemMedicao
				.where(ItemMedicao.class,
						"idContrato = ? AND numMedicao = ? ORDER BY idItemContrato, idItemServico",
						String.valueOf(medicao.idContrato),
						String.valueOf(medicao.numMedicao));
	}

	/**
	 * Obtém todas as instâncias de {@link ItemMedicao} relacionadas a uma
	 * medição específica e a um item de contrato específico.
	 * 
	 * @param medicao
	 *            A medição com a qual as instâncias devem ser possuir relação.
	 * @param itemContrato
	 *            O item de contrato com o qual as instâncias devem ser possuir
	 *            relação.
	 * @return
	 */
	public static List<ItemMedicao> findByMedicaoItemContrato(
			Medicao medicao, ItemContrato itemContrato) {
		return ItemMedicao
				.where(ItemMedicao.class,
						"idContrato = ? AND numMedicao = ? AND idItemContrato = ? ORDER BY idItemServico",
						String.valueOf(medicao.idContrato),
						String.valueOf(medicao.numMedicao),
						String.valueOf(itemContrato.codigo));
	}

	/**
	 * Obtém todas as instâncias de {@link ItemMedicao} relacionadas a uma
	 * medição específica e que sejam derivadas (ou pagas por meio de outro
	 * item).
	 * 
	 * @param medicao
	 *            A medição com a qual as instâncias devem ser possuir relação.
	 * @return
	 */
	public static List<ItemMedicao> findItensDerivadosByMedicao(
			Medicao medicao) {
		// Same ordering as findByMedicao, so derived items are recalculated by contract item, then
		// service.
		return where(
				ItemMedicao.class,
				"idContrato = ? AND numMedicao = ? AND derivado = 1 ORDER BY idItemContrato, idItemServico",
				String.valueOf(medicao.idContrato),
				String.valueOf(medicao.numMedicao));
	}

	public static List<ItemMedicao> findByItemAvanco(long idItemAvanco) {
		return ItemMedicao.where(ItemMedicao.class, "idItemAvanco = ?", String.valueOf(idItemAvanco));
	}

	public static List<ItemMedicao> findByContratoMedicao(long idContrato,
			int numMedicao) {
		return ItemMedicao.where(ItemMedicao.class,
				"idContrato = ? and numMedicao = ?",
				String.valueOf(idContrato), String.valueOf(numMedicao));
	}

	@Override
	public void save() {
		// The item row is saved before its derivations. Only derivations added through
		// incluirDerivacao on this instance are saved.
		super.save();

		if (derivacoes != null) {
			for (ItemDerivado id : derivacoes) {
				id.save();
			}
		}
	}

	@Override
	public void inicializar() {
		if (count(ItemMedicao.class) == 0) {
			executeSQL("CREATE UNIQUE INDEX IF NOT EXISTS ItemMedicaoIX1 ON ItemMedicao (idContrato, numMedicao, idItemContrato, idItemServico)");
		}
	}
}
