package br.gov.sydenia.siesc.model;

import br.gov.sydenia.siesc.model.enums.SituacaoAvanco;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.alienlabs.aliendroid.activerecord.Model;

import roboguice.util.Ln;

/**
 * Representa um planejamento de serviço a ser desempenhado num contrato. Um
 * planejamento está ligado a um contrato e a um item de avanço. O PLANEJAMENTO
 * (de avanço de serviço) estabelece a quantidade que se pretende avançar por
 * item do contrato, subtrecho e detalhe.
 */
public class Planejamento extends Model implements Inicializavel {

	public long idPlanejamento;

	public long idContrato;

	public long idItemAvanco;

	public int numMedicao;

	public String subtrecho;

	public String detalhe;

	/**
	 * Relação de trechos (opcional). Não carregado por padrão.
	 */
	private List<Trecho> trechos;

	/**
	 * Relação de execuções anteriores (opcional). Não carregado por padrão.
	 */
	private List<ExecucaoAnterior> execucoesAnteriores;

	/**
	 * Ligação entre planejamento e a medição semanal(opcional). Não carregado
	 * por padrão.
	 */
	private List<ItemAvancoMedicao> medicoesItemAvanco;

	/**
	 * Item de avanço relacionado (opcional). Não carregado por padrão.
	 */
	private transient ItemAvanco itemAvanco;

	/**
	 * Obtem a lista de trechos relacionado ao planejamento.
	 * 
	 * Caso a relação não tenha sido carregada, faz de imediato.
	 * 
	 * @return
	 */
	public List<Trecho> getTrechos() {
		if (trechos == null) {
			// Loaded once by idPlanejamento, so later table changes are not seen until setTrechos
			// replaces the list.
			trechos = Trecho.findByPlanejamento(idPlanejamento);
		}
		return trechos;
	}

	public void setTrechos(Collection<Trecho> trechos) {
		// Copies the collection, so later changes to the argument do not affect this planejamento.
		this.trechos = new ArrayList<Trecho>(trechos);
	}

	/**
	 * Obtem a lista de execuções anteriores relacionadas ao planejamento.
	 * 
	 * Caso a relação não tenha sido carregada, faz de imediato.
	 * 
	 * @return
	 */
	public List<ExecucaoAnterior> getExecucoesAnteriores() {
		if (execucoesAnteriores == null) {
			execucoesAnteriores = ExecucaoAnterior.findByPlanejamento(this);
		}
		return execucoesAnteriores;
	}

	public void setExecucoesAnteriores(
			Collection<ExecucaoAnterior> execucoesAnteriores) {
		this.execucoesAnteriores = new ArrayList<ExecucaoAnterior>(
				execucoesAnteriores);
	}

	public void incluirExecucaoAnterior(ExecucaoAnterior ea) {
		if (execucoesAnteriores == null) {
			execucoesAnteriores = new ArrayList<ExecucaoAnterior>();
		}
		execucoesAnteriores.add(ea);
	}

	/**
	 * Obtem a lista de itens de avanço conectados ao planejamento por meio da
	 * medição semanal.
	 * 
	 * Caso a relação não tenha sido carregada, faz de imediato.
	 * 
	 * @return
	 */
	public List<ItemAvancoMedicao> getMedicoesItemAvanco() {
		if (medicoesItemAvanco == null) {
			medicoesItemAvanco = ItemAvancoMedicao.findByPlanejamento(this);
		}
		return medicoesItemAvanco;
	}

	public void setMedicoesItemAvanco(
			Collection<ItemAvancoMedicao> medicoesItemAvanco) {
		this.medicoesItemAvanco = new ArrayList<ItemAvancoMedicao>(
				medicoesItemAvanco);
	}

	public void incluirItemAvancoMedicao(ItemAvancoMedicao iam) {
		if (medicoesItemAvanco == null) {
			medicoesItemAvanco = new ArrayList<ItemAvancoMedicao>();
		}
		medicoesItemAvanco.add(iam);
	}

	public void removerItemAvancoMedicao(ItemAvancoMedicao iam) {
		// Only drops the element from the loaded list, matched by ItemAvancoMedicao.equals, so
		// save() no longer touches it. Nothing happens if the list was never loaded.
		if (medicoesItemAvanco != null) {
			medicoesItemAvanco.remove(iam);
		}
	}

	/**
	 * Obtem as medições de itens de avanço com base no status de execução de um
	 * planejamento.
	 * 
	 * @param situacao
	 * @return
	 */
	public List<TrechoPlanejamento> getMedicoesItemAvancoPorSituacao(
			SituacaoAvanco situacao) {
		List<TrechoPlanejamento> itens = new ArrayList<TrechoPlanejamento>();
		for (ItemAvancoMedicao iam : getMedicoesItemAvanco()) {
			// The relation is loaded first if needed. ItemAvancoMedicao entries are returned typed
			// as TrechoPlanejamento.
			if (iam.situacao == situacao) {
				itens.add(iam);
			}
		}
		return itens;
	}

	/**
	 * Obtem o item de avanço (planejamento semanal) conectado ao planejamento.
	 * 
	 * Caso a relação não tenha sido carregada, faz de imediato.
	 * 
	 * @return
	 */
	public ItemAvanco getItemAvanco() {
		if (itemAvanco == null) {
			// An idItemAvanco of 0 or less means no item, and the result stays null. The lookup
			// also needs this planejamento's idContrato and numMedicao, not the item id alone.
			itemAvanco = idItemAvanco > 0 ? ItemAvanco.load(idContrato,
					numMedicao, idItemAvanco) : null;
		}
		return itemAvanco;
	}

	public void setItemAvanco(ItemAvanco itemAvanco) {
		this.itemAvanco = itemAvanco;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final Planejamento other = (Planejamento) obj;
		// Identity is idPlanejamento alone, the column of the unique index PlanejamentoIX1.
		if (idPlanejamento != other.idPlanejamento)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "Planejamento <idPlanejamento=" + idPlanejamento + ">";
	}

	public static Planejamento load(long idPlanejamento) {
		return findFirst(Planejamento.class,
				"idPlanejamento = ?", String.valueOf(idPlanejamento));
	}

	public static List<Planejamento> findByMedicao(Medicao medicao) {
		// Ordered by item, subtrecho and detalhe, so planejamentos of the same item come out
		// together.
		return Model
				.createSQLQuery(
						Planejamento.class,
						"SELECT * FROM Planejamento WHERE idContrato = ? AND numMedicao = ? ORDER BY idItemAvanco, subtrecho, detalhe",
						String.valueOf(medicao.idContrato),
						String.valueOf(medicao.numMedicao));
	}

	@Override
	public void save() {
		// The planejamento row is saved before its children. Only relations loaded or filled in
		// memory are saved, in the order execuções, medições and trechos.
		super.save();

		// salva as instancias relacionadas
		if (execucoesAnteriores != null) {
			for (ExecucaoAnterior ea : execucoesAnteriores) {
				Ln.d("Salvando %s", ea);
				ea.save();
			}
		}

		if (medicoesItemAvanco != null) {
			for (ItemAvancoMedicao iam : medicoesItemAvanco) {
				Ln.d("Salvando %s", iam);
				iam.save();
			}
		}

		if (trechos != null) {
			for (Trecho trecho : trechos) {
				Ln.d("Salvando %s", trecho);
				trecho.save();
			}
		}
	}

	@Override
	public void inicializar() {
		if (count(Planejamento.class) == 0) {
			// Indexes are created only on an empty table. IX2 serves the idContrato, numMedicao
			// and idItemAvanco filters of the finders.
			executeSQL("CREATE UNIQUE INDEX IF NOT EXISTS PlanejamentoIX1 ON Planejamento (idPlanejamento)");
			executeSQL("CREATE INDEX IF NOT EXISTS PlanejamentoIX2 ON Planejamento (idContrato, numMedicao, idItemAvanco)");
		}
	}

	public static List<Planejamento> findByMedicaoItemAvanco(
			Medicao medicao, long idItemAvanco) {
		return Model
				.createSQLQuery(
						Planejamento.class,
						"SELECT * FROM Planejamento WHERE idContrato = ? AND numMedicao = ? AND idItemAvanco = ? ORDER BY idItemAvanco, subtrecho, detalhe",
						String.valueOf(medicao.idContrato),
						String.valueOf(medicao.numMedicao),
						String.valueOf(idItemAvanco));
	}

}
