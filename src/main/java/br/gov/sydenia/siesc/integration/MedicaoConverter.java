/*
 * Converts a contract's measurements and, through the item and advance-item converters, the whole
 * tree beneath them. Inbound, the contract id comes from ids[0], and the measurement number and
 * dd/MM/yyyy dates come from the bean; both keys are passed to every child item. Outbound, the
 * number, the dates and the converted children are sent back.
 */
package br.gov.sydenia.siesc.integration;

import br.gov.sydenia.siesc.model.Medicao;
import br.gov.tordetra.sunce.dnit.siesc.ws.bean.ItemAvancoFisico;
import br.gov.tordetra.sunce.dnit.siesc.ws.bean.ItemMedicao;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import roboguice.util.Ln;

public class MedicaoConverter extends AbstractConverter<Medicao, br.gov.tordetra.sunce.dnit.siesc.ws.bean.Medicao> {

	private static MedicaoConverter instance;
	
	private final ItemAvancoConverter itemAvancoConverter;
	
	private final ItemMedicaoConverter itemMedicaoConverter; 
	
	private final DateFormat dateFormat;
	
	
	public static MedicaoConverter getInstance() {
		if(instance == null) {
			instance = new MedicaoConverter();
		}
		
		return instance;
	}
	
	
	private MedicaoConverter() {
		itemAvancoConverter = ItemAvancoConverter.getInstance();
		itemMedicaoConverter = ItemMedicaoConverter.getInstance();
		// Uses a four-digit year pattern, unlike the two-digit one ImagemConverter uses for
		// photos.
		dateFormat  = new SimpleDateFormat("dd/MM/yyyy");
	}
	

	@Override
	public Medicao construirModelo(br.gov.tordetra.sunce.dnit.siesc.ws.bean.Medicao vo, long... ids) {
		Medicao modelo = new Medicao();
		
		// ids[0] must be the contract id, as ContratoConverter passes it; the number is taken from
		// the bean, not from ids.
		modelo.idContrato = ids[0]; 
		modelo.numMedicao = vo.getNumero();
		
		try {
			modelo.dataInicio = dateFormat.parse(vo.getDataInicio());
		} catch (ParseException e) {
			// A bad date is logged and skipped, so the rest of the measurement, including its
			// items, is still converted.
			Ln.e("Data de início recebida é inválida: %s", vo.getDataInicio());
		}
		
		try {
			modelo.dataTermino = dateFormat.parse(vo.getDataTermino());
		} catch (ParseException e) {
			Ln.e("Data de término recebida é inválida: %s", vo.getDataTermino());
		}

		List<ItemMedicao> itensMedicao = vo.getItensMedicao(); 
		if(itensMedicao != null && !itensMedicao.isEmpty()) {
			// Both child converters receive the contract id and the measurement number in that
			// order and read them as ids[0] and ids[1].
			modelo.setItensMedicao(itemMedicaoConverter.getColecaoModelos(itensMedicao, modelo.idContrato, modelo.numMedicao));
		}
		
		List<ItemAvancoFisico> itensAvanco = vo.getItensAvancoFisico(); 
		if(itensAvanco != null && !itensAvanco.isEmpty()) {
			modelo.setItensAvanco(this.itemAvancoConverter.getColecaoModelos(itensAvanco, modelo.idContrato, modelo.numMedicao));
		}

		return modelo;
	}


	@Override
	public br.gov.tordetra.sunce.dnit.siesc.ws.bean.Medicao construirVO(Medicao modelo) {
		br.gov.tordetra.sunce.dnit.siesc.ws.bean.Medicao vo = new br.gov.tordetra.sunce.dnit.siesc.ws.bean.Medicao();
		
		vo.setNumero(modelo.numMedicao);
		// Formatting uses the same pattern as parsing, so dates go back in the form they arrived. A
		// date that arrived unparseable was left unset and goes back empty.
		vo.setDataTermino(modelo.dataTermino != null ? dateFormat.format(modelo.dataTermino) : null);
		vo.setDataInicio(modelo.dataInicio != null ? dateFormat.format(modelo.dataInicio) : null);
		
		List<br.gov.sydenia.siesc.model.ItemMedicao> itensMedicao = modelo.getItensMedicao();
		// Children are sent only when present, so a measurement with none leaves the bean's lists
		// at their defaults.
		if(itensMedicao != null && !itensMedicao.isEmpty()) {
			vo.setItensMedicao(new ArrayList<br.gov.tordetra.sunce.dnit.siesc.ws.bean.ItemMedicao>(
					itemMedicaoConverter.getColecaoVOs(itensMedicao)));
		}
		
		List<br.gov.sydenia.siesc.model.ItemAvanco> itensAvanco = modelo.getItensAvanco();
		if(itensAvanco != null && !itensAvanco.isEmpty()) {
			vo.setItensAvancoFisico(new ArrayList<br.gov.tordetra.sunce.dnit.siesc.ws.bean.ItemAvancoFisico>(
					itemAvancoConverter.getColecaoVOs(itensAvanco)));
		}
		
		return vo;
	}
	
}
