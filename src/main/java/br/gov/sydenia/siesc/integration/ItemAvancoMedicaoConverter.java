/*
 * Converts one physical-advance reading of a planning. Code, km range, status and note are copied
 * both ways, and inbound the reading is also tied to its planning and advance item through ids.
 */
package br.gov.sydenia.siesc.integration;

import br.gov.sydenia.siesc.model.ItemAvancoMedicao;
import br.gov.sydenia.siesc.model.enums.SituacaoAvanco;
import br.gov.tordetra.sunce.dnit.siesc.ws.bean.AvancoFisicoMedicao;

public class ItemAvancoMedicaoConverter extends AbstractConverter<ItemAvancoMedicao, AvancoFisicoMedicao> {
	
	private static ItemAvancoMedicaoConverter instance;
	
	
	public static ItemAvancoMedicaoConverter getInstance() {
		if(instance == null) {
			instance = new ItemAvancoMedicaoConverter();
		}
		
		return instance;
	}

	
	private ItemAvancoMedicaoConverter() {}

	
	@Override
	protected ItemAvancoMedicao construirModelo(AvancoFisicoMedicao vo, long... ids) {
		ItemAvancoMedicao modelo = new ItemAvancoMedicao();
		
		modelo.idItemAvancoMedicao = vo.getCodigo();
		modelo.kmInicial = vo.getKmInicial();
		modelo.kmFinal = vo.getKmFinal();
		// The status travels as a code: valueOf maps it to SituacaoAvanco here, and getCodigo maps
		// it back in construirVO.
		modelo.situacao = SituacaoAvanco.valueOf(vo.getSituacao());
		modelo.observacao = vo.getObservacao();
		// ids order is planning id then advance item id, as PlanejamentoConverter passes them.
		modelo.idPlanejamento = ids[0];
		modelo.idItemAvanco = ids[1];

		return modelo;
	}

	
	@Override
	protected AvancoFisicoMedicao construirVO(ItemAvancoMedicao modelo) {
		AvancoFisicoMedicao vo = new AvancoFisicoMedicao();
		
		vo.setCodigo(modelo.idItemAvancoMedicao);
		vo.setKmFinal(modelo.kmFinal);
		vo.setKmInicial(modelo.kmInicial);
		vo.setSituacao(modelo.situacao.getCodigo());
		vo.setObservacao(modelo.observacao);
		
		return vo;
	}
}
