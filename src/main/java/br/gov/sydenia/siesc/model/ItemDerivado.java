package br.gov.sydenia.siesc.model;

import java.util.List;

import org.alienlabs.aliendroid.activerecord.Model;

/**
 * Os itens derivados são aqueles pagos por meio de algum outro item, 
 * sendo esse último chamado de "item base" ou "item pagador".
 */
public class ItemDerivado extends Model implements Inicializavel {

	/**
	 * ID do item pagador (também conhecido como item base)
	 */
	public long idItemContratoBase;

	/**
	 * ID do serviço do item pagador (também conhecido como item base)
	 */
	public long idItemServicoBase;

	/**
	 * ID do item derivado
	 */
	public long idItemContratoDerivado;

	/**
	 * ID do serviço do item derivado
	 */
	public long idItemServicoDerivado;

	public ItemDerivado() {
	}

	public ItemDerivado(long idItemContratoBase, long idItemServicoBase,
			long idItemContratoDerivado, long idItemServicoDerivado) {
		this.idItemContratoBase = idItemContratoBase;
		this.idItemServicoBase = idItemServicoBase;
		this.idItemContratoDerivado = idItemContratoDerivado;
		this.idItemServicoDerivado = idItemServicoDerivado;
	}

	/**
	 * Rows are equal when all four ids match, the same columns as ItemDerivadoIX1.
	 */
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
		final ItemDerivado other = (ItemDerivado) obj;
		// field comparison
		if (idItemContratoBase != other.idItemContratoBase)
			return false;
		if (idItemContratoDerivado != other.idItemContratoDerivado)
			return false;
		if (idItemServicoBase != other.idItemServicoBase)
			return false;
		if (idItemServicoDerivado != other.idItemServicoDerivado)
			return false;
		return true;
	}

	/**
	 * Returna a lista de itens base (ou pagadores) para um item derivado.
	 * 
	 * @param itemDerivado
	 *            item para o qual se deseja obter a relação de itens base
	 * @return A lista de itens base para o item informado
	 */
	public static List<ItemMedicao> findItensBaseByItemDerivado(
			ItemMedicao itemDerivado) {
		StringBuffer query = new StringBuffer();
		query.append("SELECT im.* FROM ItemMedicao im JOIN ItemDerivado id ");
		// Here the base ids join to ItemMedicao and the derived ids are the filter. The query
		// below uses the reverse direction.
		query.append("ON id.idItemContratoBase = im.idItemContrato AND id.idItemServicoBase = im.idItemServico ");
		query.append("WHERE id.idItemContratoDerivado = ? AND id.idItemServicoDerivado = ? ");
		query.append("AND im.idContrato = ? AND im.numMedicao = ? ");
		query.append("ORDER BY im.idItemContrato, im.idItemServico");
		return createSQLQuery(ItemMedicao.class, query.toString(),
				String.valueOf(itemDerivado.idItemContrato),
				String.valueOf(itemDerivado.idItemServico),
				String.valueOf(itemDerivado.idContrato),
				String.valueOf(itemDerivado.numMedicao));
	}

	/**
	 * Returna a lista de itens derivados de um item pagador (ou base).
	 * 
	 * @param itemBase
	 *            item para o qual se deseja obter a relação de itens derivados
	 * @return A lista de itens derivados para o item informado
	 */
	public static List<ItemMedicao> findItensDerivadosByItemBase(
			ItemMedicao itemBase) {
		StringBuffer query = new StringBuffer();
		query.append("SELECT im.* FROM ItemMedicao im JOIN ItemDerivado id ");
		query.append("ON id.idItemContratoDerivado = im.idItemContrato AND id.idItemServicoDerivado = im.idItemServico ");
		query.append("WHERE id.idItemContratoBase = ? AND id.idItemServicoBase = ? ");
		query.append("AND im.idContrato = ? AND im.numMedicao = ? ");
		query.append("ORDER BY im.idItemContrato, im.idItemServico");
		return createSQLQuery(ItemMedicao.class, query.toString(),
				String.valueOf(itemBase.idItemContrato),
				String.valueOf(itemBase.idItemServico),
				String.valueOf(itemBase.idContrato),
				String.valueOf(itemBase.numMedicao));
	}

	/**
	 * Verifica se houve necessidade de recalcular itens a partir dos itens
	 * base.
	 * 
	 * @param medicao
	 *            Medição para a qual o recálculo será executado
	 * @return <code>true</code> caso tenha sido feito o recálculo, ou
	 *         <code>false</code> caso contrário
	 */
	public static boolean recalcularItensDerivadosParaMedicao(Medicao medicao) {
		boolean recalculou = false;
		List<ItemMedicao> itensMedicao = ItemMedicao
				.findItensDerivadosByMedicao(medicao);
		// Every derived item is recalculated, even after one returns true. Each base list is read
		// again from the database, so a derived item saved earlier in this loop feeds later items
		// that use it as a base.
		for (ItemMedicao item : itensMedicao) {
			if (recalcularItemMedicaoDerivado(item)) {
				recalculou = true;
			}
		}
		return recalculou;
	}

	/**
	 * Recalcula os valores do item de medição derivado.
	 * 
	 * @param imDerivado
	 *            Instância de {@link ItemMedicao} que será alterada com o
	 *            recálculo
	 * @return <code>true</code> se houve recálculo ou <code>false</code> caso
	 *         contrário
	 */
	private static boolean recalcularItemMedicaoDerivado(
			ItemMedicao imDerivado) {
		// With no base rows, the derived item is left untouched and false is returned.
		boolean recalculou = false;
		List<ItemMedicao> listaItensBase = findItensBaseByItemDerivado(imDerivado);
		// Sums qtdAtual over the base items of the same medição, and a null quantity adds nothing.
		// For example, bases with 10.0, null and 2.5 give 12.5.
		float baseCalculo = 0f;
		// Se houver itens base para o derivado
		if (listaItensBase != null && !listaItensBase.isEmpty()) {
			for (ItemMedicao imBase : listaItensBase) {
				// se for o mesmo item, mas está derivado (uma condição
				// improvável)
				if (imBase.equals(imDerivado)) {
					// ItemMedicao.equals compares contract, medição, item and service. A base row
					// that is the derived item itself therefore uses the in-memory quantity, not
					// the value just read.
					if (imDerivado.qtdAtual != null) {
						baseCalculo += imDerivado.qtdAtual;
					}
				} else {
					if (imBase.qtdAtual != null) {
						baseCalculo += imBase.qtdAtual;
					}
				}
			}

			// This overwrites whatever quantity the derived item had. Its values are then
			// rederived from the new quantity and saved.
			imDerivado.qtdAtual = baseCalculo;
			imDerivado.recalcularValores();
			imDerivado.save();
			recalculou = true;
		}

		return recalculou;
	}

	@Override
	public void inicializar() {
		if (count(ItemDerivado.class) == 0) {
			// Indexes are created only while the table is empty, and IF NOT EXISTS keeps repeat
			// calls harmless. The unique index rejects a second row with the same four ids.
			executeSQL("CREATE UNIQUE INDEX IF NOT EXISTS ItemDerivadoIX1 ON ItemDerivado (idItemContratoBase, idItemServicoBase, idItemContratoDerivado, idItemServicoDerivado)");
			executeSQL("CREATE INDEX IF NOT EXISTS ItemDerivadoIX2 ON ItemDerivado (idItemContratoDerivado, idItemServicoDerivado)");
		}
	}
}
