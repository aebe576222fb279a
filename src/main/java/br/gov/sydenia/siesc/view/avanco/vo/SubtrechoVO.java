/*
 * Groups the planning details of one progress item within one subtrecho, whose name is kept in
 * descricao. montarVO builds and fills a DetalheVO for each matching Planejamento and counts
 * total, filled and percentage-type details for ItemAvancoVO.
 */
package br.gov.sydenia.siesc.view.avanco.vo;

import br.gov.sydenia.siesc.model.Planejamento;
import br.gov.sydenia.siesc.model.enums.FormaCalculo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SubtrechoVO extends AvancoFisicoVO {

	private static final long serialVersionUID = 7726451399561297157L;
	
	private int detalhesTipoPercentual;
	
	public List<DetalheVO> detalhes;
	public int qtdItensPreenchidos;
	public int qtdTotalItens;
	
	public SubtrechoVO(long idItemAvanco, String subtrecho) {
		this.idItemAvanco = idItemAvanco;
		this.descricao = subtrecho;
		
		detalhes = new ArrayList<DetalheVO>();
		qtdItensPreenchidos = 0;
		qtdTotalItens = 0;
		detalhesTipoPercentual = 0;
	}
	
	@Override
	public void montarVO(List<Planejamento> planejamentos) {
		Iterator<Planejamento> it = planejamentos.iterator();

		while (it.hasNext()) {
			Planejamento planejamento = it.next();

			// Every matching row adds a detail, and each DetalheVO scans the whole list again in
			// its own montarVO, so each match costs another full pass.
			if (this.idItemAvanco == planejamento.idItemAvanco &&
					this.descricao.equals(planejamento.subtrecho)) {

				DetalheVO detalhe = new DetalheVO(this.idItemAvanco, 
						planejamento.idPlanejamento, planejamento.subtrecho);
				
				detalhe.montarVO(planejamentos);
				this.detalhes.add(detalhe);
				
				qtdTotalItens++;
				if (detalhe.isPreenchido())
					qtdItensPreenchidos++;

				if (detalhe.formaCalculo == FormaCalculo.PERCENTUAL)
					detalhesTipoPercentual++;
			}
		}
	}
	
	public boolean ehTipoPercentual() {
		return detalhesTipoPercentual > 0;
	}
}
