package br.gov.sydenia.siesc.model;

import br.gov.sydenia.siesc.model.enums.Status;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.alienlabs.aliendroid.activerecord.Model;

import roboguice.util.Ln;

/**
 * Registra uma medição de um contrato. Cada contrato pode ter um número
 * "infinito" de medições. Cada medição possui uma situação.
 */
public class Medicao extends Model implements Inicializavel {

	public long idContrato;

	/**
	 * Numero da medição
	 */
	public int numMedicao;

	public Date dataInicio;

	public Date dataTermino;

	public Date dataHoraEnvio;

	public String protocolo;

	public String usuario;

	public Status status;

	/**
	 * Contrato (opcional, é preenchido por request)
	 */
	private transient Contrato contrato;

	
	private List<ItemMedicao> itensMedicao;

	/**
	 * Lista de itens de avanço (semanais) da medição (opcional, é preenchido
	 * por request)
	 */
	private List<ItemAvanco> itensAvanco;

	/**
	 * Lista de imagens associadas a medição (opcional, é preenchido por
	 * request)
	 */
	private List<Imagem> imagens;

	/**
	 * Obtém o contrato referente à medição. Caso a relação não tenha sido
	 * resolvida ainda, fazê-lo.
	 * 
	 * @return
	 */
	public Contrato getContrato() {
		if (contrato == null) {
			// Loaded once and then cached. With idContrato 0 or less the result stays null, and
			// the check repeats on every call.
			contrato = idContrato > 0 ? Contrato.load(idContrato) : null;
		}
		return contrato;
	}

	public void setContrato(Contrato contrato) {
		this.contrato = contrato;
	}

	/**
	 * Obtém a lista de itens de avanço (Planejamento semanal). Não carrega os
	 * trechos.. Caso a relação ainda não tenha sido carregada, fazê-la de
	 * imediato.
	 * 
	 * @return
	 */
	public List<ItemAvanco> getItensAvanco() {
		if (itensAvanco == null) {
			itensAvanco = ItemAvanco.findByMedicao(this);
		}
		return itensAvanco;
	}

	public void setItensAvanco(Collection<ItemAvanco> itensAvanco) {
		// Copies into a new list, so later changes to the argument do not reach this medição. A
		// null argument throws.
		this.itensAvanco = new ArrayList<ItemAvanco>(itensAvanco);
	}

	public void incluirItemAvanco(ItemAvanco ia) {
		if (itensAvanco == null) {
			itensAvanco = new ArrayList<ItemAvanco>();
		}
		itensAvanco.add(ia);
	}

	/**
	 * Obtém a lista de itens de medição. Caso a relação ainda não tenha sido
	 * carregada, fazê-la de imediato.
	 * 
	 * @return
	 */
	public List<ItemMedicao> getItensMedicao() {
		// Cached after the first load, so rows changed later in the table are not seen.
		if (itensMedicao == null) {
			itensMedicao = ItemMedicao.findByContratoMedicao(idContrato,
					numMedicao);
		}
		return itensMedicao;
	}

	public void setItensMedicao(Collection<ItemMedicao> itensMedicao) {
		this.itensMedicao = new ArrayList<ItemMedicao>(itensMedicao);
	}

	public void incluirItemMedicao(ItemMedicao im) {
		if (itensMedicao == null) {
			itensMedicao = new ArrayList<ItemMedicao>();
		}
		itensMedicao.add(im);
	}

	/**
	 * Obtém a lista de imagens. Caso a relação ainda não tenha sido carregada,
	 * fazê-la de imediato.
	 * 
	 * @return
	 */
	public List<Imagem> getImagens() {
		if (imagens == null) {
			imagens = Imagem.findByMedicao(this);
		}
		return imagens;
	}

	public void setImagens(Collection<Imagem> imagens) {
		this.imagens = new ArrayList<Imagem>(imagens);
	}

	public Float getValorTotalMedicao() {
		float total = 0f;
		for (ItemMedicao item : getItensMedicao()) {
			// Uses the planned quantity, not qtdAtual. qtdPlanejada and valorUnitario must be
			// non-null for every item, or unboxing throws.
			total += item.qtdPlanejada * item.valorUnitario;
		}
		return total;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the same fields as equals. For example, idContrato 5 and numMedicao 2 give 31 × (31
		// + 5) + 2 = 1118. The shift folds the high 32 bits of the long into the result.
		result = prime * result + (int) (idContrato ^ (idContrato >>> 32));
		result = prime * result + numMedicao;
		return result;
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
		final Medicao other = (Medicao) obj;
		// field comparison
		if (idContrato != other.idContrato)
			return false;
		if (numMedicao != other.numMedicao)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "Medicao <idContrato=" + idContrato + ", numMedicao="
				+ numMedicao + ">";
	}

	public static Medicao load(long idContrato, int numMedicao) {
		return Model
				.findFirst(
						Medicao.class,
						"idContrato = ? AND numMedicao = ?",
						String.valueOf(idContrato),
						String.valueOf(numMedicao));
	}

	public static List<Medicao> findByContrato(Contrato contrato) {
		return Model.where(Medicao.class, "idContrato = ?",
				String.valueOf(contrato.idContrato));
	}

	public static Medicao findFirstByContrato(Contrato contrato) {
		return findFirst(Medicao.class, "idContrato = ?",
				String.valueOf(contrato.idContrato));
	}

	public static List<Medicao> findAllPendentes() {
		return findByStatus(Status.PENDENTE);
	}

	public static List<Medicao> findByStatus(Status status) {
		// Status is matched by ordinal, so reordering the Status constants changes which stored
		// rows match.
		return where(Medicao.class, "status = ? ORDER BY idContrato",
				String.valueOf(status.ordinal()));
	}

	/**
	 * Faz a busca de medições enviadas para as quais existem imagens
	 * pendentes de envio.
	 * 
	 * @return
	 */
	public static List<Medicao> findEnviadasComImagensPendentes() {
		// DISTINCT is needed because the join yields one row per pending image.
		return createSQLQuery(Medicao.class,"SELECT DISTINCT m.* FROM Medicao m, Imagem i "
				+ "WHERE m.numMedicao = i.numMedicao AND m.idContrato = i.idContrato AND m.status = ? AND i.status = ?",
				String.valueOf(Status.ENVIADA.ordinal()),
				String.valueOf(Status.PENDENTE.ordinal()));
	}

	@Override
	public void save() {
		// Only lists already loaded or filled in memory are saved after the medição row. Imagens
		// are not saved here.
		super.save();

		if (itensMedicao != null) {
			for (ItemMedicao im : itensMedicao) {
				Ln.d("Salvando %s", im);
				im.save();
			}
		}

		if (itensAvanco != null) {
			for (ItemAvanco ia : itensAvanco) {
				Ln.d("Salvando %s", ia);
				ia.save();
			}
		}
	}

	/**
	 * This removes the data of the whole contract, not only this medição, because every statement
	 * filters on idContrato alone.
	 */
	public static void removerEmCascata(Medicao medicao) {
		long idContrato = medicao.idContrato;

		// excluindo o relacionamento entre medições e trechos e os trechos
		executeSQL("DELETE FROM ItemAvancoMedicao " +
				"WHERE idPlanejamento IN (SELECT p.idPlanejamento FROM Planejamento p WHERE p.idContrato = ?)",
				String.valueOf(idContrato));
		executeSQL("DELETE FROM Trecho " +
				"WHERE idPlanejamento IN (SELECT p.idPlanejamento FROM Planejamento p WHERE p.idContrato = ?)",
				String.valueOf(idContrato));
	
		
		// excluindo as execuções anteriores e os planejamentos do contrato
		executeSQL("DELETE FROM ExecucaoAnterior " +
				"WHERE idPlanejamento IN (SELECT p.idPlanejamento FROM Planejamento p WHERE p.idContrato = ?)",
				String.valueOf(idContrato));
		
		// Planejamento is deleted only after ItemAvancoMedicao, Trecho and ExecucaoAnterior, whose
		// deletes find their rows through a subquery on Planejamento. Deleting it first would
		// leave those rows behind.
		executeSQL("DELETE FROM Planejamento WHERE idContrato = ?",
				String.valueOf(idContrato));

		// excluindo todos os itens de avanço e imagens
		executeSQL("DELETE FROM ItemAvanco WHERE idContrato = ?",
				String.valueOf(idContrato));
		executeSQL("DELETE FROM Imagem WHERE idContrato = ?",
				String.valueOf(idContrato));

		// excluindo as relaçÕes entre itens derivados e base e os itens de
		// medição
		executeSQL(
				"DELETE FROM ItemDerivado "
						+ "WHERE (idItemContratoBase * 10000000 + idItemServicoBase)"
						+ " IN (SELECT idItemContrato * 10000000 + idItemServico FROM ItemMedicao WHERE idContrato = ?)",
				String.valueOf(idContrato));
		// The ItemDerivado delete above must run first, since it finds its rows through
		// ItemMedicao. It packs each pair into one number, item × 10000000 + service, so item 12
		// with service 345 gives 120000345. Pairs stay distinct only while service ids are below
		// 10000000, and only rows whose base item belongs to the contract are matched.
		executeSQL("DELETE FROM ItemMedicao WHERE idContrato = ?",
				String.valueOf(idContrato));

		// excluindo as medições do contrato
		executeSQL("DELETE FROM Medicao WHERE idContrato = ?",
				String.valueOf(idContrato));
	}

	@Override
	public void inicializar() {
		if (count(Medicao.class) == 0) {
			// Unique on the same key that equals uses, and created only while the table is empty.
			executeSQL("CREATE UNIQUE INDEX IF NOT EXISTS MedicaoIX1 ON Medicao (idContrato, numMedicao)");
			executeSQL("CREATE INDEX IF NOT EXISTS MedicaoIX2 ON Medicao (status, idContrato)");
		}
	}
}
