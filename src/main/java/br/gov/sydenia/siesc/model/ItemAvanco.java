/*
 * Stores one progress item of a contract measurement, keyed by idContrato, numMedicao and
 * idItemAvanco, together with its Planejamento list. The list is loaded lazily from the database
 * on first access and can be replaced or extended in memory. save writes the list after the item
 * itself, and inicializar sets up the unique key index.
 */
package br.gov.sydenia.siesc.model;

import br.gov.sydenia.siesc.model.enums.FormaCalculo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.alienlabs.aliendroid.activerecord.Model;

import roboguice.util.Ln;

public class ItemAvanco extends Model implements Inicializavel {
    public long idContrato;
    public int numMedicao;
    public long idItemAvanco;
    public FormaCalculo formaCalculo;
    public String unidade;
    public String descItemAvanco;

    /**
     * Null means the list has not been loaded yet; getPlanejamentos, setPlanejamentos and
     * incluirPlanejamento each fill it.
     */
    private List<Planejamento> planejamentos;

    /**
     * Builds a Medicao that holds only the two key fields, because the finder takes a Medicao. The
     * result is cached, so later calls don't query again.
     */
    public List<Planejamento> getPlanejamentos() {
        if (planejamentos == null) {
            Medicao medicao = new Medicao();
            medicao.idContrato = this.idContrato;
            medicao.numMedicao = this.numMedicao;
            this.planejamentos = Planejamento.findByMedicaoItemAvanco(medicao, this.idItemAvanco);
        }
        return this.planejamentos;
    }

    public void setPlanejamentos(Collection<Planejamento> planejamentos) {
        this.planejamentos = new ArrayList<Planejamento>(planejamentos);
    }

    /**
     * If the list was never loaded, this starts an empty one. From then on getPlanejamentos
     * returns only the added entries, not those stored in the database.
     */
    public void incluirPlanejamento(Planejamento p) {
        if (this.planejamentos == null)
            this.planejamentos = new ArrayList<Planejamento>();
        this.planejamentos.add(p);
    }

    /**
     * Identity is the three key fields; the other fields and the planejamento list don't count.
     */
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
        ItemAvanco other = (ItemAvanco) obj;
        if (this.idContrato != other.idContrato) {
            return false;
        }
        if (this.idItemAvanco != other.idItemAvanco) {
            return false;
        }
        if (this.numMedicao != other.numMedicao) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "ItemAvanco <idContrato=" + this.idContrato + ", numMedicao=" + this.numMedicao + ", idItemAvanco="
                + this.idItemAvanco + ">";
    }

    public static ItemAvanco load(long idContrato, int numMedicao, long idItemAvanco) {
        return Model.findFirst(ItemAvanco.class, "idContrato = ? AND numMedicao = ? AND idItemAvanco = ?",
                String.valueOf(idContrato), String.valueOf(numMedicao), String.valueOf(idItemAvanco));
    }

    public static List<ItemAvanco> findByMedicao(Medicao medicao) {
        return where(ItemAvanco.class, "idContrato = ? and numMedicao = ?", String.valueOf(medicao.idContrato),
                String.valueOf(medicao.numMedicao));
    }

    /**
     * The item row is saved first, then each planejamento in the list. If the list was never
     * loaded, none are saved.
     */
    @Override
    public void save() {
        super.save();
        if (this.planejamentos != null) {
            for (Planejamento p : this.planejamentos) {
                Ln.d("Salvando %s", p);
                p.save();
            }
        }
    }

    @Override
    public void inicializar() {
        // The unique index on the three key fields is created only while the table is empty.
        if (count(ItemAvanco.class) == 0) {
            executeSQL("CREATE UNIQUE INDEX IF NOT EXISTS ItemAvancoIX1 "
                    + "ON ItemAvanco (idContrato, numMedicao, idItemAvanco)");
        }
    }
}
