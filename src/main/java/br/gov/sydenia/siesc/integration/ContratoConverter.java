/*
 * Converts contracts between the local model and the service bean, handing each contract's
 * measurements to the shared MedicaoConverter. Inbound, the descriptive fields are copied and the
 * contract id becomes the parent key of every measurement. Outbound, construirVO sends only the id
 * and the measurements, while construirVOSimples sends the id and number without measurements.
 */
package br.gov.sydenia.siesc.integration;

import br.gov.sydenia.siesc.model.Contrato;
import br.gov.tordetra.sunce.dnit.siesc.ws.bean.Medicao;

import java.util.ArrayList;
import java.util.List;

public class ContratoConverter extends AbstractConverter<Contrato, br.gov.tordetra.sunce.dnit.siesc.ws.bean.Contrato> {
	
	private static ContratoConverter instance;
	
	private MedicaoConverter medicaoConverter;
	
	
	public static ContratoConverter getInstance() {
		if(instance == null) {
			instance = new ContratoConverter();
		}
		
		return instance;
	}
	
	
	/**
	 * Fetching MedicaoConverter here triggers creation of its item, advance-item and planning
	 * converters, so the whole converter tree exists after the first getInstance call.
	 */
	private ContratoConverter() {
		medicaoConverter = MedicaoConverter.getInstance();
	}
	

	@Override
	public Contrato construirModelo(br.gov.tordetra.sunce.dnit.siesc.ws.bean.Contrato vo, long... ids) {
		Contrato modelo = new Contrato();
		
		modelo.idContrato = vo.getIdContrato();
		modelo.numero = vo.getNumero();
		modelo.empresa = vo.getEmpresa();
		modelo.interv = vo.getTipoIntervencao();
		modelo.fiscal = vo.getUnidadeFiscalizadora();
		modelo.gestor = vo.getUnidadeGestora();

		List<Medicao> medicoes = vo.getMedicoes();
		if(medicoes != null && !medicoes.isEmpty()) {
			// Measurements are set only when the list has entries; a null or empty list leaves the
			// model's default untouched.
			modelo.setMedicoes(medicaoConverter.getColecaoModelos(medicoes, modelo.idContrato));
		}


		return modelo;
	}

	
	@Override
	public br.gov.tordetra.sunce.dnit.siesc.ws.bean.Contrato construirVO(Contrato modelo) {
		br.gov.tordetra.sunce.dnit.siesc.ws.bean.Contrato vo = new br.gov.tordetra.sunce.dnit.siesc.ws.bean.Contrato();
		
		vo.setIdContrato(modelo.idContrato);
		
		List<br.gov.sydenia.siesc.model.Medicao> medicoes = modelo.getMedicoes();
		if(medicoes != null && !medicoes.isEmpty()) {
			vo.setMedicoes(new ArrayList<Medicao>(medicaoConverter.getColecaoVOs(medicoes)));
		}

		return vo;
	}
	
	
	public br.gov.tordetra.sunce.dnit.siesc.ws.bean.Contrato construirVOSimples(Contrato modelo) {
		br.gov.tordetra.sunce.dnit.siesc.ws.bean.Contrato vo = new br.gov.tordetra.sunce.dnit.siesc.ws.bean.Contrato();
		
		vo.setIdContrato(modelo.idContrato);
		vo.setNumero(modelo.numero);
		
		return vo;
	}
}
