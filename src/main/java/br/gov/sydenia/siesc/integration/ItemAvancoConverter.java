/*
 * Converts the physical-advance items of a measurement and passes their plannings to
 * PlanejamentoConverter. Inbound, the item takes its contract and measurement keys from ids and
 * hands those keys, plus its own code, down to each planning. Outbound, only the code and the
 * converted plannings are sent.
 */
package br.gov.sydenia.siesc.integration;

import br.gov.sydenia.siesc.model.ItemAvanco;
import br.gov.sydenia.siesc.model.enums.FormaCalculo;

import java.util.ArrayList;
import java.util.List;

public class ItemAvancoConverter extends AbstractConverter<ItemAvanco, br.gov.tordetra.sunce.dnit.siesc.ws.bean.ItemAvancoFisico> {

	private static ItemAvancoConverter instance;
	
	private PlanejamentoConverter planejamentoConverter;

	
	public static ItemAvancoConverter getInstance() {
		if(instance == null) {
			instance = new ItemAvancoConverter();
		}
		
		return instance;
	}
	
	
	private ItemAvancoConverter() {
		planejamentoConverter = PlanejamentoConverter.getInstance();
	}

	
	@Override
	public ItemAvanco construirModelo(br.gov.tordetra.sunce.dnit.siesc.ws.bean.ItemAvancoFisico vo, long... ids) {
		ItemAvanco modelo = new ItemAvanco();
		
		// Expects ids as contract id then measurement number, the order MedicaoConverter uses; the
		// measurement number travels as a long and is narrowed back to int.
		modelo.idContrato = ids[0];
		modelo.numMedicao = (int) ids[1];
		modelo.idItemAvanco = vo.getCodigo();
		modelo.descItemAvanco = vo.getDescricaoFormatado();
		modelo.formaCalculo = FormaCalculo.valueOf(vo.getFormaCalculo());
		modelo.unidade = vo.getUnidadeMedida();
		
		List<br.gov.tordetra.sunce.dnit.siesc.ws.bean.Planejamento> planejamentos = vo.getPlanejamentos(); 
		if(planejamentos != null && !planejamentos.isEmpty()) {
			// These three keys arrive in PlanejamentoConverter as ids[0], ids[1] and ids[2].
			modelo.setPlanejamentos(planejamentoConverter.getColecaoModelos(planejamentos, modelo.idContrato, modelo.numMedicao, modelo.idItemAvanco));
		}

		return modelo;
	}

	
	@Override
	public br.gov.tordetra.sunce.dnit.siesc.ws.bean.ItemAvancoFisico construirVO(ItemAvanco modelo) {
		br.gov.tordetra.sunce.dnit.siesc.ws.bean.ItemAvancoFisico vo = new br.gov.tordetra.sunce.dnit.siesc.ws.bean.ItemAvancoFisico();
		
		vo.setCodigo(modelo.idItemAvanco);
		vo.setPlanejamentos(new ArrayList<br.gov.tordetra.sunce.dnit.siesc.ws.bean.Planejamento>(planejamentoConverter.getColecaoVOs(modelo.getPlanejamentos())));
		
		return vo;
	}

}
