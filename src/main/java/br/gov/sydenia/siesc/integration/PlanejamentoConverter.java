/*
 * Converts a plan entry of an advance item together with its readings, road sections and previous
 * executions. Inbound, the contract, measurement and advance-item keys come from ids, and the
 * planning's own code keys its children. Sections and previous executions are numbered by
 * position. Outbound, only the planning code and its readings are sent.
 */
package br.gov.sydenia.siesc.integration;

import br.gov.sydenia.siesc.model.Planejamento;
import br.gov.tordetra.sunce.dnit.siesc.ws.bean.AvancoFisicoMedicao;

import java.util.ArrayList;
import java.util.List;

public class PlanejamentoConverter extends AbstractConverter<Planejamento, br.gov.tordetra.sunce.dnit.siesc.ws.bean.Planejamento> {

	private static PlanejamentoConverter instance;

	private TrechoConverter trechoConverter;
	
	private ItemAvancoMedicaoConverter itemAvancoMedicaoConverter;
	
	private ExecucaoAnteriorConverter execucaoAnteriorConverter;
	

	public static PlanejamentoConverter getInstance() {
		if(instance == null) {
			instance = new PlanejamentoConverter();
		}

		return instance;
	}


	private PlanejamentoConverter() {
		trechoConverter = TrechoConverter.getInstance();
		itemAvancoMedicaoConverter = ItemAvancoMedicaoConverter.getInstance();
		execucaoAnteriorConverter = ExecucaoAnteriorConverter.getInstance();
	}

	@Override
	public Planejamento construirModelo(br.gov.tordetra.sunce.dnit.siesc.ws.bean.Planejamento vo, long... ids) {
		Planejamento modelo = new Planejamento();
		
		modelo.idPlanejamento = vo.getCodigoPlanejamento();
		modelo.subtrecho = vo.getSegmentoFormatado();
		modelo.detalhe = vo.getDetalhePlanejamento();
		// ids order is contract id, measurement number, advance item id, as ItemAvancoConverter
		// passes them.
		modelo.idContrato = ids[0];
		modelo.numMedicao = (int) ids[1];
		modelo.idItemAvanco = ids[2];
		
		List<AvancoFisicoMedicao> medicoesAvancoFisicoVO = vo.getAvancosFisicosMedicao();
		if(medicoesAvancoFisicoVO != null && !medicoesAvancoFisicoVO.isEmpty()) {
			// Readings get the planning id then the advance item id, the order
			// ItemAvancoMedicaoConverter reads.
			modelo.setMedicoesItemAvanco(this.itemAvancoMedicaoConverter.getColecaoModelos(medicoesAvancoFisicoVO, modelo.idPlanejamento, modelo.idItemAvanco));
		}

		List<br.gov.tordetra.sunce.dnit.siesc.ws.bean.Trecho> trechosVO = vo.getTrechos();
		if(trechosVO != null && !trechosVO.isEmpty()){
			// The cast holds because getColecaoModelos builds an ArrayList. That list keeps the
			// bean order, which the loop turns into a 1-based sequence, so three sections get 1, 2
			// and 3.
			List<br.gov.sydenia.siesc.model.Trecho> trechosModelo = (List<br.gov.sydenia.siesc.model.Trecho>) trechoConverter.getColecaoModelos(trechosVO, modelo.idPlanejamento);
			for (int i = 0; i < trechosModelo.size(); i++) {
				trechosModelo.get(i).seqTrecho = i+1;
			}
			modelo.setTrechos(trechosModelo);
		}
		
		List<br.gov.tordetra.sunce.dnit.siesc.ws.bean.ExecucaoAnterior> execucoesAnteriores = vo.getExecucoesAnteriores();
		if(execucoesAnteriores != null && !execucoesAnteriores.isEmpty()) {
			List<br.gov.sydenia.siesc.model.ExecucaoAnterior> execucoesModelo = (List<br.gov.sydenia.siesc.model.ExecucaoAnterior>) this.execucaoAnteriorConverter.getColecaoModelos(execucoesAnteriores, modelo.idPlanejamento);

			for (int i = 0; i < execucoesModelo.size(); i++) {
				// Uses the same 1-based numbering as the sections, restarting at 1 for each
				// planning.
				execucoesModelo.get(i).seqExecucao = i+1;
			}
			
			modelo.setExecucoesAnteriores(execucoesModelo);
		}

		return modelo;
	}


	@Override
	public br.gov.tordetra.sunce.dnit.siesc.ws.bean.Planejamento construirVO(Planejamento modelo) {
		br.gov.tordetra.sunce.dnit.siesc.ws.bean.Planejamento vo = new br.gov.tordetra.sunce.dnit.siesc.ws.bean.Planejamento();
		
		vo.setCodigoPlanejamento(modelo.idPlanejamento);
		// Only the readings go back; sections and previous executions stay local.
		vo.setAvancosFisicosMedicao(new ArrayList<AvancoFisicoMedicao>(this.itemAvancoMedicaoConverter.getColecaoVOs(modelo.getMedicoesItemAvanco())));
		
		return vo;
	}
}
