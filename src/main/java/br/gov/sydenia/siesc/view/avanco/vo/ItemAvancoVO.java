/*
 * Aggregates one progress item. montarVO builds a SubtrechoVO for each run of a subtrecho in the
 * planning list and sums their total and filled detail counts, which getPercAndamento and
 * getAndamento turn into a progress figure.
 */
package br.gov.sydenia.siesc.view.avanco.vo;

import br.gov.sydenia.siesc.model.Planejamento;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ItemAvancoVO extends AvancoFisicoVO {
	
	private static final long serialVersionUID = -7805621253060851094L;
	
	private int qtdTotalItens;
	private int qtdItensPreenchidos;
	private int subtrechosTipoPercentual;
	
	public List<SubtrechoVO> subtrechos;
	
	public ItemAvancoVO(long idItemAvanco, String descricao) {
		this.idItemAvanco = idItemAvanco;
		this.descricao = descricao;
		
		subtrechos = new ArrayList<SubtrechoVO>();
		qtdTotalItens = 0;
		qtdItensPreenchidos = 0;
		subtrechosTipoPercentual = 0;
	}
	
	@Override
	public void montarVO(List<Planejamento> planejamentos) {
		Iterator<Planejamento> it = planejamentos.iterator();
		
		String ultimoSubtrecho = null;
		
		while (it.hasNext()) {
			Planejamento planejamento = it.next();
			
			// A new SubtrechoVO starts only when the subtrecho differs from the previous matching
			// row, so each item's subtrechos must come in contiguous runs to get one entry each.
			if (this.idItemAvanco == planejamento.idItemAvanco &&
					!planejamento.subtrecho.equals(ultimoSubtrecho)) {

				SubtrechoVO subtrecho = new SubtrechoVO(this.idItemAvanco, planejamento.subtrecho);
				subtrecho.montarVO(planejamentos);
				
				this.subtrechos.add(subtrecho);
				
				this.qtdTotalItens += subtrecho.qtdTotalItens;
				this.qtdItensPreenchidos += subtrecho.qtdItensPreenchidos;
				
				if (subtrecho.ehTipoPercentual())
					subtrechosTipoPercentual++;
				
				ultimoSubtrecho = planejamento.subtrecho;
			}
		}
	}
	
	public Float getPercAndamento() {
		return (qtdTotalItens > 0) 
			? Float.valueOf((100.0f * qtdItensPreenchidos) / qtdTotalItens)
			: Float.valueOf(0);
	}
	
	/**
	 * For example, 3 filled of 4 gives "3 / 4 (75.00%)", with the default locale's decimal mark.
	 * No items gives an empty string.
	 */
	public String getAndamento(){
		return (qtdTotalItens > 0) 
			? String.format("%d / %d (%.2f%%)", qtdItensPreenchidos, qtdTotalItens, getPercAndamento())
			: "";
	}
	
	/**
	 * True only when no subtrecho has any PERCENTUAL detail.
	 */
	public boolean mostraPercentualAndamento() {
		return subtrechosTipoPercentual == 0;
	}
}
