/*
 * Persists a planning segment as an active-record row identified by planning id and sequence
 * number, holding float start and end kilometre marks. Length, the two-decimal formatted strings,
 * the overlap test and the ordering are all derived from those two marks. findByPlanejamento loads
 * one plan's segments sorted by start mark. inicializar creates a unique index on (idPlanejamento,
 * seqTrecho) while the table is still empty.
 */
package br.gov.sydenia.siesc.model;

import br.gov.sydenia.siesc.view.format.SimpleDecimalFormat;

import java.util.List;

import org.alienlabs.aliendroid.activerecord.Model;

public class Trecho extends Model implements Inicializavel, TrechoPlanejamento {

	private static final long serialVersionUID = -6139990160147091423L;

	public long idPlanejamento;

	public int seqTrecho;

	private float kmFinal;

	private float kmInicial;

	@Override
	public long getChavePrimaria() {
		// Only seqTrecho is returned as the key, while equals below also compares idPlanejamento.
		return seqTrecho;
	}

	public long getIdPlanejamento() {
		return idPlanejamento;
	}

	public void setIdPlanejamento(long idPlanejamento) {
		this.idPlanejamento = idPlanejamento;
	}

	@Override
	public Float getKmInicial() {
		return kmInicial;
	}

	@Override
	public void setKmInicial(Float kmInicial) {
		this.kmInicial = kmInicial;
	}

	@Override
	public Float getKmFinal() {
		return kmFinal;
	}

	@Override
	public void setKmFinal(Float kmFinal) {
		this.kmFinal = kmFinal;
	}

	@Override
	public Float getExtensao() {
		// Length is end minus start: a segment from 10.0 to 12.5 gives 2.5, and reversed marks
		// give a negative value.
		return kmFinal - kmInicial;
	}

	@Override
	public String getExtensaoFormatada() {
		return SimpleDecimalFormat.format(getExtensao(), 2) + " km";
	}

	@Override
	public String getKmInicialFormatado() {
        return SimpleDecimalFormat.format(kmInicial, 2);
	}

	@Override
	public String getKmFinalFormatado() {
        return SimpleDecimalFormat.format(kmFinal, 2);
	}

	@Override
	public String getSegmentoFormatado() {
		return SimpleDecimalFormat.format(kmInicial, 2) + "-" + SimpleDecimalFormat.format(kmFinal, 2);
	}

	@Override
	public boolean isSobreposto(TrechoPlanejamento outroTrecho) {
		// Overlap holds when either of this segment's ends lies inside the other one, bounds
		// inclusive, or when this segment spans the other completely. Touching ends count: 0–5
		// against 5–8 is true because 5 <= 5. The other segment's marks are unboxed, so null marks
		// on it throw.
		return kmInicial >= outroTrecho.getKmInicial() && kmInicial <= outroTrecho.getKmFinal()
		    || kmFinal >= outroTrecho.getKmInicial() && kmFinal <= outroTrecho.getKmFinal()
		    || kmInicial < outroTrecho.getKmInicial() && kmFinal > outroTrecho.getKmFinal();
	}

	@Override
	public int compareTo(TrechoPlanejamento trecho) {
		// Ordering uses the start mark only, so two segments with the same start compare as 0 even
		// when their ends differ.
		return Float.compare(kmInicial, trecho.getKmInicial());
	}

	@Override
	public boolean isEditavel() {
		return false;
	}

	@Override
	public String toString() {
		return new StringBuilder().append("Trecho <")
		                          .append("idPlanejamento=").append(idPlanejamento)
		                          .append(", seqTrecho=").append(seqTrecho)
		                          .append(", segmento=").append(getSegmentoFormatado())
		                          .append(">").toString();
	}

	@Override
	public boolean equals(Object obj) {
		// Instances are equal when they are the same object, or when they have exactly the same
		// class and matching idPlanejamento and seqTrecho.
		boolean retorno = true;
		if (this != obj) {
			if (obj == null)
				retorno = false;
			else if (getClass() != obj.getClass())
				retorno = false;
			else {
				Trecho other = (Trecho) obj;
				if (idPlanejamento != other.idPlanejamento)
					retorno = false;
				else if (seqTrecho != other.seqTrecho)
					retorno = false;
			}
		}
		return retorno;
	}

	public static List<Trecho> findByPlanejamento(long idPlanejamento) {
		return Model.where(Trecho.class, "idPlanejamento = ? ORDER BY kmInicial", String.valueOf(idPlanejamento));
	}

	@Override
	public void inicializar() {
		// The index is attempted only while the table is empty, and IF NOT EXISTS keeps a repeated
		// call harmless.
		if (Model.count(Trecho.class) == 0)
			Model.executeSQL("CREATE UNIQUE INDEX IF NOT EXISTS TrechoIX1 ON Trecho (idPlanejamento, seqTrecho)");

	}
}
