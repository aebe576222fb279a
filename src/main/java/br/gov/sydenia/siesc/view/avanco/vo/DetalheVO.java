/*
 * Builds the display values for one planning detail of a progress item within a subtrecho. The
 * constructor loads the measurement items and planned stretches and, when measurements exist,
 * precomputes the completed and accumulated percentages against the contract total. montarVO then
 * finds the matching Planejamento, copies its description, calculation form and unit, and formats
 * the attacked and concluded stretches, counting them in itensPreenchidos. The getters turn this
 * state into text, use "-" for empty values and branch on formaCalculo. Call montarVO before the
 * getters, because unidade, formaCalculo and the stretch lists are filled only there.
 */
package br.gov.sydenia.siesc.view.avanco.vo;

import br.gov.sydenia.siesc.model.Contrato;
import br.gov.sydenia.siesc.model.ExecucaoAnterior;
import br.gov.sydenia.siesc.model.ItemMedicao;
import br.gov.sydenia.siesc.model.Planejamento;
import br.gov.sydenia.siesc.model.Trecho;
import br.gov.sydenia.siesc.model.TrechoPlanejamento;
import br.gov.sydenia.siesc.model.enums.FormaCalculo;
import br.gov.sydenia.siesc.model.enums.SituacaoAvanco;
import br.gov.sydenia.siesc.util.TrechoPlanejamentoUtil;
import br.gov.sydenia.siesc.view.format.SimpleDecimalFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DetalheVO extends AvancoFisicoVO {

	private static final long serialVersionUID = -3727886387420213813L;

	public long idPlanejamento;
	
	public String subtrecho;
	
	public FormaCalculo formaCalculo;
	
	public String unidade;
	
	public String qtdLiqAtacada;
	
	public String qtdLiqConcluida;
	
	/**
	 * Number of attacked plus executed stretches found by montarVO; earlier executions are not
	 * counted. Any value above zero marks the detail as filled.
	 */
	public int itensPreenchidos;
	
	private List<TrechoPlanejamento> trechosAtacados;
	
	private List<TrechoPlanejamento> trechosExecutados;
	
	private List<ExecucaoAnterior> trechosExecAnteriores;
	
	private List<ItemMedicao> itensMedicao;
	
	private List<TrechoPlanejamento> trechosPlanejamento;
	
	/**
	 * Taken from the contract of the first measurement item. It stays 0 when there are no
	 * measurement items, which leaves both percentages at 0.
	 */
	private float valorTotalContrato;
	
	private float qtdConcluidaPercentual;
	
	private float qtdAcumuladaPercentual;
	
	public DetalheVO(long idItemAvanco, long idPlanejamento, String subtrecho) {
		this.idItemAvanco = idItemAvanco;
		this.idPlanejamento = idPlanejamento;
		this.subtrecho = subtrecho;
		
		this.itensPreenchidos = 0;
		
		this.trechosAtacados = new ArrayList<TrechoPlanejamento>();
		this.trechosExecutados = new ArrayList<TrechoPlanejamento>();
		this.trechosExecAnteriores = new ArrayList<ExecucaoAnterior>();
		
		// Measurement items are fetched by progress item, not by planning id, so every detail of
		// the same item gets the same percentages.
		this.itensMedicao = ItemMedicao.findByItemAvanco(idItemAvanco);
		this.trechosPlanejamento = new ArrayList<TrechoPlanejamento>(
				Trecho.findByPlanejamento(idPlanejamento));
		
		// Only the first measurement item's contract is loaded, and only when an item exists.
		if (itensMedicao != null && !itensMedicao.isEmpty()) {
			Contrato contrato = Contrato.load(
					itensMedicao.get(0).idContrato);
			this.valorTotalContrato = contrato.getValorTotalContrato();
			
			calcularQuantidadesPercentual();
		}
	}
	
	@Override
	public void montarVO(List<Planejamento> planejamentos) {
		
		Iterator<Planejamento> it = planejamentos.iterator();
		
		while (it.hasNext()) {
			Planejamento planejamento = it.next();
			
			// Only the first row matching item, planning id and subtrecho is used, because the
			// break ends the scan. If no row matches, descricao, formaCalculo and unidade stay
			// null.
			if (idItemAvanco == planejamento.idItemAvanco &&
					idPlanejamento == planejamento.idPlanejamento && 
					subtrecho.equals(planejamento.subtrecho)) {
				
				// A null or blank detail becomes "-", which isDescricaoVazia also treats as empty.
				if (planejamento.detalhe == null || "".equals(planejamento.detalhe.trim())) {
					this.descricao = "-";
				} else {
					this.descricao = planejamento.detalhe;
				}
				
				// formaCalculo must be set before formatarQtdLiqConcluida, which branches on it.
				this.formaCalculo = planejamento.getItemAvanco().formaCalculo;
				this.unidade = planejamento.getItemAvanco().unidade;
				this.qtdLiqAtacada = formatarQtdLiqAtacada(planejamento);
				this.qtdLiqConcluida = formatarQtdLiqConcluida(planejamento);
				
				break;
			}
		}
	}
	
	/**
	 * Sums value-weighted quantities over all measurement items and divides by the contract total.
	 * For example, qtdAtual 10, qtdAnterior 20, valorUnitario 5 and a total of 200 give 50/200*100
	 * = 25 concluded and 150/200*100 = 75 accumulated.
	 */
	private void calcularQuantidadesPercentual(){
		// A total of zero or less skips the division, so both percentages stay 0.
		if(valorTotalContrato > 0){
			for (ItemMedicao itemMedicao : itensMedicao) {
				qtdConcluidaPercentual += itemMedicao.qtdAtual * itemMedicao.valorUnitario;
				qtdAcumuladaPercentual += (itemMedicao.qtdAtual + itemMedicao.qtdAnterior) * itemMedicao.valorUnitario;
			}
			qtdConcluidaPercentual = qtdConcluidaPercentual / valorTotalContrato * 100;
			qtdAcumuladaPercentual = qtdAcumuladaPercentual / valorTotalContrato * 100;
		}
	}
	
	public String getSubtrecho() {
		String descSubtrecho = "-";
		if (subtrecho != null && !"".equals(subtrecho.trim()))
			descSubtrecho = subtrecho;
		
		return descSubtrecho;
	}
	
	public String getQtdLiqAtacadaFormatada() {
		String quantidade = "-";
		if (this.qtdLiqAtacada != null && 
				!"".equals(this.qtdLiqAtacada.trim()))
			quantidade = qtdLiqAtacada;
		
		return quantidade;
	}
	
	public String getQtdLiqConcluidaFormatada() {
		String quantidade = "-";
		if (this.qtdLiqConcluida != null && 
				!"".equals(this.qtdLiqConcluida.trim()))
			quantidade = qtdLiqConcluida;
		
		return quantidade;
	}
	 
	/**
	 * Sums the extension of every planned stretch, whatever its situation. If montarVO has not
	 * run, unidade is null and "null" is appended.
	 */
	public String getQtdTotalFormatada() {
		float qtdTotal = 0;
		for (TrechoPlanejamento trecho : trechosPlanejamento)
			qtdTotal += trecho.getExtensao();
		
		return SimpleDecimalFormat.format(qtdTotal, 2) + " " + this.unidade;
	}
	
	private String formatarQtdLiqAtacada(Planejamento planejamento) {
		this.trechosAtacados = planejamento.getMedicoesItemAvancoPorSituacao(SituacaoAvanco.ATACADO);
		this.itensPreenchidos += this.trechosAtacados.size();
		
		return formatarTrechos(this.trechosAtacados);
	}
	
	private String formatarQtdLiqConcluida(Planejamento planejamento) {
		String s;
		this.trechosExecutados = planejamento.getMedicoesItemAvancoPorSituacao(SituacaoAvanco.EXECUTADO);
		this.trechosExecAnteriores = planejamento.getExecucoesAnteriores();
		this.itensPreenchidos += this.trechosExecutados.size();
		
		// With EXTENSAO, executed and earlier-executed stretches are listed together as one sorted
		// range list.
		if (this.formaCalculo == FormaCalculo.EXTENSAO) {
			List<TrechoPlanejamento> trechosConcluidos = new ArrayList<TrechoPlanejamento>();
			trechosConcluidos.addAll(this.trechosExecutados);
			trechosConcluidos.addAll(this.trechosExecAnteriores);
			
			s = formatarTrechos(trechosConcluidos);
		} else { 
			s = "-";
			
			// UNIDADE shows only the extension of the first executed stretch.
			if (this.formaCalculo == FormaCalculo.UNIDADE && !trechosExecutados.isEmpty())
				s = SimpleDecimalFormat.format(trechosExecutados.get(0).getExtensao(), 2) + " " + unidade;
			
			// PERCENTUAL shows the precomputed completion percentage, which is 0 when the contract
			// total is not positive. Any other form leaves "-".
			if (this.formaCalculo == FormaCalculo.PERCENTUAL && !itensMedicao.isEmpty()){				
				s = SimpleDecimalFormat.format(qtdConcluidaPercentual, 2) + " " + unidade;
			}
		}
		
		return s;
	}

	private String formatarTrechos(List<TrechoPlanejamento> trechos) {
		StringBuffer sb = new StringBuffer();
		
		// Collections.sort reorders the given list in place using TrechoPlanejamento's natural
		// order, so the caller's field list is reordered too.
		Collections.sort(trechos);
		int cont = 1;
		
		for (TrechoPlanejamento trecho : trechos) {
			sb.append(trecho.getKmInicialFormatado() + "-" + trecho.getKmFinalFormatado());
			
			// A line separator goes between entries but not after the last, so two stretches give
			// two lines. An empty list gives "", which the *Formatada getters show as "-".
			if (cont < trechos.size())
				sb.append(System.getProperty("line.separator").toString());
			
			cont++;
		}
		
		return sb.toString();
	}
	
	public boolean isDescricaoVazia() {
		return (this.descricao == null || "".equals(this.descricao.trim()) || "-".equals(this.descricao.trim()));
	}
	
	public boolean isQtdLiqAtacadaVazia() {
		return getQtdLiqAtacadaFormatada().equals("-");
	}
	
	public boolean isQtdLiqConcluidaVazia() {
		return getQtdLiqConcluidaFormatada().equals("-");
	}
	
	public String getSegmentos() {
		StringBuffer segmentos = new StringBuffer();
		
		// Segments are listed only for EXTENSAO and joined by " | ". Any other form, or no planned
		// stretches, yields "-".
		if (this.formaCalculo == FormaCalculo.EXTENSAO) {
			for(int i = 0; i < this.trechosPlanejamento.size(); i++) {
				TrechoPlanejamento trecho = this.trechosPlanejamento.get(i);
				
				segmentos.append(trecho.getSegmentoFormatado());
				
				if (i < this.trechosPlanejamento.size() - 1)
					segmentos.append(" | ");
			}
		}
		
		return (segmentos.length() == 0) ? "-" : segmentos.toString();
	}
	
	public String getQtdAcumuladaFormatada() {
		
		String s;
		
		// PERCENTUAL uses the accumulated figure from the constructor instead of the stretch
		// lists.
		if (this.formaCalculo == FormaCalculo.PERCENTUAL) {
			s = SimpleDecimalFormat.format(qtdAcumuladaPercentual, 2) + " " + unidade;
		} else {
			List<TrechoPlanejamento> trechosConcluidos = new ArrayList<TrechoPlanejamento>();
			trechosConcluidos.addAll(trechosExecAnteriores);
			trechosConcluidos.addAll(trechosExecutados);
			
			// UNIDADE sums the extensions of earlier and current executions.
			if (this.formaCalculo == FormaCalculo.UNIDADE) {
				s = formatarQuantidadeAcumuladaUnidade(trechosConcluidos);
			} else {
				// Any other form, including a null formaCalculo, also adds the attacked stretches
				// and sorts them before TrechoPlanejamentoUtil computes the accumulated quantity.
				trechosConcluidos.addAll(trechosAtacados);
				Collections.sort(trechosConcluidos);
				
				Float qtdAcumulada = TrechoPlanejamentoUtil.calculaQuantidadeAcumulada(trechosConcluidos);
				
				s = SimpleDecimalFormat.format(qtdAcumulada, 2) + " " + this.unidade;
			}
		}
		
		return s;
	}
	
	private String formatarQuantidadeAcumuladaUnidade(List<TrechoPlanejamento> trechos) {
		float total = 0;
		
		for (TrechoPlanejamento trecho : trechos) {
			total += trecho.getExtensao();
		}
		
		return SimpleDecimalFormat.format(total, 2) + " " + unidade;
	}
	
	/**
	 * SubtrechoVO counts filled details with this check.
	 */
	public boolean isPreenchido(){
		return this.itensPreenchidos > 0;
	}
}
