package br.gov.sydenia.siesc.model;

import br.gov.sydenia.siesc.view.format.SimpleDecimalFormat;

import java.util.List;

import org.alienlabs.aliendroid.activerecord.Model;

/**
 * A segment already executed in a plan. It is read-only, so isEditavel always returns false.
 */
public class ExecucaoAnterior extends Model implements Inicializavel, TrechoPlanejamento {

    private static final long serialVersionUID = -6733480380801581780L;
    
    public long idPlanejamento;
    public int seqExecucao;
    private float kmInicial;
    private float kmFinal;
    
    public long getChavePrimaria() {
        return _id.intValue();
    }
    
    @Override
    public boolean isEditavel() {
        return false;
    }

    public Float getKmInicial() {
        return kmInicial;
    }

    /**
     * Null is not accepted, because unboxing into the float field throws NullPointerException.
     */
    public void setKmInicial(Float kmInicial) {
        this.kmInicial = kmInicial;
    }

    public Float getKmFinal() {
        return kmFinal;
    }

    public void setKmFinal(Float kmFinal) {
        this.kmFinal = kmFinal;
    }

    /**
     * For example, km 12.5 to 15.0 gives 2.5. The result is negative when kmFinal is below
     * kmInicial.
     */
    public Float getExtensao() {
        return this.kmFinal - this.kmInicial;
    }
    
    public String getExtensaoFormatada() {
        return SimpleDecimalFormat.format(getExtensao(), 2) + " km";
    }

    public String getKmInicialFormatado() {
        return SimpleDecimalFormat.format(this.kmInicial, 2);
    }

    public String getKmFinalFormatado() {
        return SimpleDecimalFormat.format(this.kmFinal, 2);
    }

    public String getSegmentoFormatado() {
        return SimpleDecimalFormat.format(kmInicial, 2) + "-" + SimpleDecimalFormat.format(kmFinal, 2);
    }
    
    /**
     * Verifica se este trecho possui interseção com outro trecho qualquer.
     * 
     * @param outroTrecho O outro trecho contra o qual será realizada a verificação de intersecção.
     * @return <code>true</code> se este trecho se intersecciona com o outro trecho.
     */
    public boolean isSobreposto(TrechoPlanejamento outroTrecho) {
        // Both ends of the other segment are inclusive for this start, but its start is exclusive
        // for this end. So 10–15 overlaps 5–10, while 5–10 does not overlap 10–20. A segment that
        // holds the other one, such as 0–20 over 5–10, overlaps it too.
        return (this.kmInicial >= outroTrecho.getKmInicial() && this.kmInicial <= outroTrecho.getKmFinal()) ||
            (this.kmFinal > outroTrecho.getKmInicial() && this.kmFinal <= outroTrecho.getKmFinal()) ||
            (this.kmInicial < outroTrecho.getKmInicial() && this.kmFinal > outroTrecho.getKmFinal());
    }

    @Override
    public String toString() {
        return "ExecucaoAnterior <idPlanejamento=" + idPlanejamento
                + ", seqExecucao=" + seqExecucao + ", segmento=" + getSegmentoFormatado() + ">";
    }
    
    @Override
    public boolean equals(Object obj) {
        final boolean resultado;
        if (this == obj) {
            resultado = true;
        } else if (obj == null) {
            resultado = false;
        } else if (getClass() != obj.getClass()) {
            resultado = false;
        } else {
            ExecucaoAnterior other = (ExecucaoAnterior) obj;
            if (this.idPlanejamento != other.idPlanejamento) {
                resultado = false;
            } else if (this.seqExecucao != other.seqExecucao) {
                resultado = false;
            } else {
                resultado = true;
            }
        }
        return resultado;
    }

    @Override
    public int hashCode() {
        return 31 * (int) (idPlanejamento ^ (idPlanejamento >>> 32)) + seqExecucao;
    }
    
    /**
     * Compara um trecho com outro pelo km inicial. 
     * 
     * @param trecho O trecho com o qual este trecho será comparado.
     * @return Valor inteiro em função da posição entre este trecho e o trecho informado. <ul>
     * <li><code>0</code> se este trecho tiver kmInicial igual ao do outro trecho.</li> 
     * <li><code>1</code> se este trecho tiver kmInicial maior que o outro trecho.</li>
     * <li><code>-1</code> se este trecho tiver kmInicial menor que o outro trecho.</li>
     * </ul>
     */
    @Override
    public int compareTo(TrechoPlanejamento trecho) {
        // Ordering uses only kmInicial, so two different segments starting at the same km compare
        // as 0.
        return Float.compare(this.kmInicial, trecho.getKmInicial());
    }

    public static List<ExecucaoAnterior> findByPlanejamento(Planejamento planejamento) {
        // Rows come back already sorted by kmInicial, the same order compareTo gives.
        return Model.where(ExecucaoAnterior.class, "idPlanejamento = ? ORDER BY kmInicial", String.valueOf(planejamento.idPlanejamento));
    }

    @Override
    public void inicializar() {
        // The unique index is created only while the table is empty. IF NOT EXISTS makes a
        // repeated call harmless.
        if (Model.count(ExecucaoAnterior.class) == 0) {
            Model.executeSQL("CREATE UNIQUE INDEX IF NOT EXISTS ExecucaoAnteriorIX1 ON ExecucaoAnterior (idPlanejamento, seqExecucao)");
        }
    }

}
