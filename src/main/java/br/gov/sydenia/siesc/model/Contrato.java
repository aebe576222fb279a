/*
 * Active-record model of a contract row identified by idContrato, whose measurements are loaded on
 * first request and cached in the object. Equality and hashing use idContrato alone, and
 * inicializar adds a unique index on that column while the table is empty.
 */
package br.gov.sydenia.siesc.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.alienlabs.aliendroid.activerecord.Model;

public class Contrato extends Model implements Inicializavel {
	
	public long idContrato;
	public String numero;
	public String empresa;
	public String interv;
	public String gestor;
	public String fiscal;
	private List<Medicao> medicoes;
	
	public List<Medicao> getMedicoes() {
		// Queries only on the first call; later calls return the cached list, even if rows change,
		// until setMedicoes replaces it.
		if (medicoes == null) {
			medicoes = Medicao.findByContrato(this);
		}
		return medicoes;
	}
	
	public void setMedicoes(Collection<Medicao> medicoes) {
		// Copies into a new list, so later changes to the passed collection do not reach this
		// object.
		this.medicoes = new ArrayList<Medicao>(medicoes);
	}
	
	public Float getValorTotalContrato() {
		Float totalContrato = 0f;
		// Only the first measurement's total is counted; with no measurement the result stays 0.
		final Medicao primeiraMedicao = Medicao.findFirstByContrato(this);
		if (primeiraMedicao != null) {
			totalContrato += primeiraMedicao.getValorTotalMedicao();
		}
		return totalContrato;
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean resultado = true;
		if (this == obj) {
			resultado = true;
		} else if (obj == null) {
			resultado = false;
		} else if (getClass() != obj.getClass()) {
			resultado = false;
		} else {
			Contrato other = (Contrato) obj;
			if (this.idContrato != other.idContrato) {
				resultado = false;
			}
		}
		return resultado;
	}
	
	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits by XOR of its halves; for example, id 5 gives 5 ^ 0 =
		// 5.
		return (int) (idContrato ^ (idContrato >>> 32));
	}
	
	@Override
	public String toString() {
		return "Contrato <idContrato=" + this.idContrato + ", numero="
				+ this.numero + ">";
	}

	public static Contrato load(long id) {
		return Model.findFirst(Contrato.class, "idContrato = ?", String.valueOf(id));
	}

	@Override
	public void inicializar() {
		if (Model.count(Contrato.class) == 0) {
			Model.executeSQL("CREATE UNIQUE INDEX IF NOT EXISTS ContratoIX1 ON Contrato (idContrato)");
		}
	}

}
