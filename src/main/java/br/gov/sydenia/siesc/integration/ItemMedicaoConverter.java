/*
 * Converts the measured service items of a measurement. Inbound, the item takes its contract and
 * measurement keys from ids, copies codes, descriptions, quantities and prices, and records any
 * base items it is derived from. Outbound, only the contract-item code, the service-item code and
 * the current net quantity are sent, with each code wrapped in a new nested bean.
 */
package br.gov.sydenia.siesc.integration;

import br.gov.sydenia.siesc.model.ItemDerivado;
import br.gov.sydenia.siesc.model.ItemMedicao;
import br.gov.sydenia.siesc.model.enums.FormaCalculo;
import br.gov.tordetra.sunce.dnit.siesc.ws.bean.ItemContrato;
import br.gov.tordetra.sunce.dnit.siesc.ws.bean.ItemMedicaoBase;
import br.gov.tordetra.sunce.dnit.siesc.ws.bean.ItemServico;

import java.util.List;

public class ItemMedicaoConverter extends AbstractConverter<ItemMedicao, br.gov.tordetra.sunce.dnit.siesc.ws.bean.ItemMedicao> {

	private static ItemMedicaoConverter instance;
	
	
	public static ItemMedicaoConverter getInstance() {
		if(instance == null) {
			instance = new ItemMedicaoConverter();
		}
		
		return instance;
	}
	
	
	private ItemMedicaoConverter() {}

	
	@Override
	public ItemMedicao construirModelo(br.gov.tordetra.sunce.dnit.siesc.ws.bean.ItemMedicao vo, long... ids) {
		ItemMedicao modelo = new ItemMedicao();

		// ids order is contract id then measurement number, as MedicaoConverter passes them.
		modelo.idContrato = ids[0];
		modelo.numMedicao = (int) ids[1];
		modelo.idItemContrato = vo.getItemContrato().getCodigo();
		modelo.idItemServico = vo.getItemServico().getCodigo();
		modelo.descItemContrato = vo.getItemContrato().getDescricaoFormatado();
		modelo.descItemServico = vo.getItemServico().getDescricaoFormatada();
		modelo.qtdPlanejada = vo.getQuantidadeProjeto();
		modelo.qtdAnterior = vo.getQuantidadeMedidaAnteriormente();
		modelo.qtdAtual = vo.getQuantidadeLiquida();
		modelo.valorUnitario = vo.getPrecoUnitario();
		modelo.fatorReajust = vo.getFatorReajustamento();
		modelo.formaCalculo = FormaCalculo.valueOf(vo.getFormaCalculo());

		List<ItemMedicaoBase> itensBaseVO = vo.getItensMedicaoBase();
		// An item with at least one base entry is marked derived; a null list and an empty list
		// both count as not derived.
		if(itensBaseVO != null && !itensBaseVO.isEmpty()) {
			modelo.derivado = true;
			
			for (ItemMedicaoBase itemMedicaoBase : itensBaseVO) {
				// Each link pairs the base item's contract and service codes with this item's own
				// codes, so two base entries give two derivations on the same item.
				ItemDerivado itemDerivado = new ItemDerivado(itemMedicaoBase.getCodigoItemContrato(), 
						itemMedicaoBase.getCodigoItemServico(), modelo.idItemContrato, modelo.idItemServico);
				modelo.incluirDerivacao(itemDerivado);
			}
		}
		else {
			modelo.derivado = false;
		}
		
		// Without an advance-item code, the field keeps the model's default.
		if(vo.getCoItemAvancoFisico() != null) {
			modelo.idItemAvanco = vo.getCoItemAvancoFisico();
		}

		return modelo;
	}

	
	@Override
	public br.gov.tordetra.sunce.dnit.siesc.ws.bean.ItemMedicao construirVO(ItemMedicao modelo) {
		br.gov.tordetra.sunce.dnit.siesc.ws.bean.ItemMedicao itemMedicaoVO = new br.gov.tordetra.sunce.dnit.siesc.ws.bean.ItemMedicao();
		
		ItemContrato itemContrato = new ItemContrato();
		itemContrato.setCodigo(modelo.idItemContrato);
		itemMedicaoVO.setItemContrato(itemContrato);
		
		ItemServico itemServico = new ItemServico();
		itemServico.setCodigo(modelo.idItemServico);
		itemMedicaoVO.setItemServico(itemServico);
		
		itemMedicaoVO.setQuantidadeLiquida(modelo.qtdAtual);
		
		return itemMedicaoVO;
	}

}
