/*
 * Turns a previous-execution bean into a model row holding its km range and the key of the
 * planning it belongs to.
 */
package br.gov.sydenia.siesc.integration;

import br.gov.sydenia.siesc.model.ExecucaoAnterior;

public class ExecucaoAnteriorConverter extends AbstractConverter<ExecucaoAnterior, br.gov.tordetra.sunce.dnit.siesc.ws.bean.ExecucaoAnterior> {

	private static ExecucaoAnteriorConverter instance;
	
	
	public static ExecucaoAnteriorConverter getInstance() {
		if(instance == null) {
			instance = new ExecucaoAnteriorConverter();
		}
		
		return instance;
	}


	/**
	 * Private so that getInstance is the only way to obtain one.
	 */
	private ExecucaoAnteriorConverter() {}
	
	
	@Override
	protected ExecucaoAnterior construirModelo(br.gov.tordetra.sunce.dnit.siesc.ws.bean.ExecucaoAnterior vo, long... ids) {
		ExecucaoAnterior modelo = new ExecucaoAnterior();
		
		// ids[0] must be the planning id; PlanejamentoConverter passes it and then numbers the
		// resulting rows by position.
		modelo.idPlanejamento = ids[0];
		modelo.setKmInicial(vo.getKmInicial());
		modelo.setKmFinal(vo.getKmFinal());

		return modelo;
	}

	@Override
	protected br.gov.tordetra.sunce.dnit.siesc.ws.bean.ExecucaoAnterior construirVO(ExecucaoAnterior modelo) {
		br.gov.tordetra.sunce.dnit.siesc.ws.bean.ExecucaoAnterior vo = new br.gov.tordetra.sunce.dnit.siesc.ws.bean.ExecucaoAnterior();
		
		return vo;
	}

}
