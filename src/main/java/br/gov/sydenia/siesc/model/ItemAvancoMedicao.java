/*
 * Represents one km segment of a Planejamento as a TrechoPlanejamento. It formats the segment's
 * start, end and length, checks overlap with another segment, and orders segments by start km. A
 * key is generated on the first save from the highest key already stored for the same
 * planejamento, so saving must go through this class's save. The finders return a planejamento's
 * segments ordered by km, or its first or last segment by key, and inicializar builds the indexes
 * those lookups use.
 */
package br.gov.sydenia.siesc.model;

import br.gov.sydenia.siesc.model.enums.SituacaoAvanco;
import br.gov.sydenia.siesc.view.format.SimpleDecimalFormat;

import java.util.List;

import org.alienlabs.aliendroid.activerecord.Model;

public class ItemAvancoMedicao extends Model implements Inicializavel, TrechoPlanejamento {

    private static final long serialVersionUID = 451012929082427437L;

    public long idItemAvancoMedicao;
    public Float kmInicial;
    public Float kmFinal;
    public String observacao;
    public SituacaoAvanco situacao;
    public long idPlanejamento;
    public long idItemAvanco;

    /**
     * The generated idItemAvancoMedicao serves as the primary key.
     */
    @Override
    public long getChavePrimaria() {
        return this.idItemAvancoMedicao;
    }

    @Override
    public boolean isEditavel() {
        return true;
    }

    @Override
    public Float getKmInicial() {
        return this.kmInicial;
    }

    @Override
    public void setKmInicial(Float kmInicial) {
        this.kmInicial = kmInicial;
    }

    @Override
    public Float getKmFinal() {
        return this.kmFinal;
    }

    @Override
    public void setKmFinal(Float kmFinal) {
        this.kmFinal = kmFinal;
    }

    /**
     * Length is end minus start, so 12.5 to 15.0 gives 2.5. Both ends must be set, because
     * unboxing a null Float throws.
     */
    @Override
    public Float getExtensao() {
        return Float.valueOf(kmFinal - kmInicial);
    }

    /**
     * Each formatted value uses two decimal places.
     */
    @Override
    public String getKmInicialFormatado() {
        return SimpleDecimalFormat.format(kmInicial, 2);
    }

    @Override
    public String getKmFinalFormatado() {
        return SimpleDecimalFormat.format(kmFinal, 2);
    }

    @Override
    public String getExtensaoFormatada() {
        return SimpleDecimalFormat.format(getExtensao(), 2);
    }

    /**
     * Joins the start and the end with a hyphen, each with two decimals.
     */
    @Override
    public String getSegmentoFormatado() {
        return SimpleDecimalFormat.format(kmInicial, 2) + "-" + SimpleDecimalFormat.format(kmFinal, 2);
    }

    /**
     * True when this start lies in [other start, other end], or this end lies in (other start,
     * other end], or this segment holds the other one. With other = 12-15: 14-18 is true, 15-18
     * is true, 10-20 is true, and 8-12 is false.
     */
    @Override
    public boolean isSobreposto(TrechoPlanejamento outroItem) {
        return (this.kmInicial >= outroItem.getKmInicial()
                && this.kmInicial <= outroItem.getKmFinal())
                || (this.kmFinal > outroItem.getKmInicial()
                && this.kmFinal <= outroItem.getKmFinal())
                || (this.kmInicial < outroItem.getKmInicial()
                && this.kmFinal > outroItem.getKmFinal());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // Equality uses only the key, so two segments that are not yet saved both have key 0 and
        // compare equal.
        ItemAvancoMedicao other = (ItemAvancoMedicao) obj;
        if (this.idItemAvancoMedicao != other.idItemAvancoMedicao) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "ItemAvancoMedicao <idItemAvancoMedicao=" + this.idItemAvancoMedicao
                + ", segmento=" + getSegmentoFormatado() + ">";
    }

    /**
     * Orders by start km only; segments with the same start compare as 0 whatever their ends.
     */
    @Override
    public int compareTo(TrechoPlanejamento trecho) {
        return Float.compare(this.kmInicial, trecho.getKmInicial());
    }

    /**
     * The next key is one above the last key stored for the planejamento, or idPlanejamento*1000+1
     * when it has none. With idPlanejamento 7 the first segment gets 7001, and after 7003 comes
     * 7004.
     */
    private static long gerarChavePrimaria(long idPlanejamento) {
        ItemAvancoMedicao iam = findLastByPlanejamento(idPlanejamento);
        return 1 + (iam != null ? iam.idItemAvancoMedicao : (idPlanejamento * 1000L));
    }

    /**
     * The ORDER BY is carried in the where text, so the results come back sorted by start km.
     */
    public static List<ItemAvancoMedicao> findByPlanejamento(Planejamento planejamento) {
        return where(ItemAvancoMedicao.class,
                "idPlanejamento = ? ORDER BY kmInicial",
                String.valueOf(planejamento.idPlanejamento));
    }

    /**
     * A key is assigned only on the first save; later saves keep it.
     */
    @Override
    public void save() {
        if (!isSaved())
            this.idItemAvancoMedicao = gerarChavePrimaria(this.idPlanejamento);
        super.save();
    }

    public static ItemAvancoMedicao findFirstByPlanejamento(long idPlanejamento) {
        return findFirst(ItemAvancoMedicao.class,
                "idPlanejamento = ? ORDER BY idItemAvancoMedicao",
                String.valueOf(idPlanejamento));
    }

    public static ItemAvancoMedicao findLastByPlanejamento(long idPlanejamento) {
        return findFirst(ItemAvancoMedicao.class,
                "idPlanejamento = ? ORDER BY idItemAvancoMedicao DESC",
                String.valueOf(idPlanejamento));
    }

    @Override
    public void inicializar() {
        // Both indexes are created only while the table is empty: a unique one on the key, and one
        // on idPlanejamento for the finders above.
        if (count(ItemAvancoMedicao.class) == 0) {
            executeSQL("CREATE UNIQUE INDEX IF NOT EXISTS ItemAvancoMedicaoIX1 "
                    + "ON ItemAvancoMedicao (idItemAvancoMedicao)");
            executeSQL("CREATE INDEX IF NOT EXISTS ItemAvancoMedicaoIX2 " +
                    "ON ItemAvancoMedicao (idPlanejamento)");
        }
    }

}
