package br.gov.sydenia.siesc.util;

import br.gov.sydenia.siesc.model.ItemAvancoMedicao;
import br.gov.sydenia.siesc.model.TrechoPlanejamento;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrechoPlanejamentoUtil {

	/**Calcula a quantidade em acumulada total do trecho levando em consideração os trechos
	 * que estão sobrepostos, isto é, não há duplicidade da quantidade.
	 * 
	 * @param itens Trechos a serem somados.
	 * @return Soma das distâncias dos trechos unidos.
	 */
	public static Float calculaQuantidadeAcumulada(List<TrechoPlanejamento> itens) {
		List<TrechoPlanejamento> itensUnidos = new ArrayList<TrechoPlanejamento>();
		if (itens != null && !itens.isEmpty()) {
			// Em ordem de km inicial, um trecho só pode se sobrepor ao último trecho unido
			itens = new ArrayList<TrechoPlanejamento>(itens);
			Collections.sort(itens);
			TrechoPlanejamento trechoAnterior = itens.get(0);
			TrechoPlanejamento trechoNovo = null;
			itensUnidos.add(unirTrechos(trechoAnterior, trechoAnterior));
			for (int i = 1; i < itens.size(); i++) {
				TrechoPlanejamento trechoAtual = itens.get(i);
				boolean trechoUnido = false;
				boolean trechoUnidoSalvo = false;
				if (trechoAtual.isSobreposto(trechoAnterior)) {
					trechoNovo = unirTrechos(trechoAnterior, trechoAtual);
					trechoUnido = true;
					// Estende o primeiro trecho já unido que se sobrepõe ao novo trecho
					for (TrechoPlanejamento itemUnido : itensUnidos) {
						if (trechoNovo.isSobreposto(itemUnido)) {
							// This mutates the stored object in place. Stored entries are copies,
							// so the caller's own segments keep their km range.
							itemUnido.setKmInicial(getMenorKmInicial(itemUnido, trechoNovo));
							itemUnido.setKmFinal(getMaiorKmFinal(itemUnido, trechoNovo));
							trechoUnidoSalvo = true;
							break;
						}
					}
				}
				if (trechoUnido && !trechoUnidoSalvo) {
					itensUnidos.add(trechoNovo);
				}
				if (!trechoUnido) {
					itensUnidos.add(unirTrechos(trechoAtual, trechoAtual));
				}
				if (trechoUnido) {
					// After a merge, the last stored entry becomes the comparison base, even when
					// an earlier entry was the one extended.
					trechoAnterior = itensUnidos.get(itensUnidos.size() - 1);
				} else {
					trechoAnterior = trechoAtual;
				}
				trechoNovo = null;
			}
		}
		return calcularDistanciasTrechos(itensUnidos);
	}

	private static Float calcularDistanciasTrechos(List<TrechoPlanejamento> itensUnidos) {
		Float distancia = new Float(0);
		for (TrechoPlanejamento itemAvanco : itensUnidos) {
			// Example: km 0–10 and 5–15 merge into 0–15, giving 15 rather than 20.
			distancia += itemAvanco.getKmFinal() - itemAvanco.getKmInicial();
		}
		return distancia;
	}

	private static ItemAvancoMedicao unirTrechos(TrechoPlanejamento trechoAnterior,
			TrechoPlanejamento trechoAtual) {
		ItemAvancoMedicao trechoNovo = new ItemAvancoMedicao();
		trechoNovo.setKmInicial(getMenorKmInicial(trechoAnterior, trechoAtual));
		trechoNovo.setKmFinal(getMaiorKmFinal(trechoAnterior, trechoAtual));
		return trechoNovo;
	}

	private static Float getMaiorKmFinal(TrechoPlanejamento trechoAnterior, TrechoPlanejamento trechoAtual) {
		// On a tie, trechoAnterior's value is kept.
		return trechoAnterior.getKmFinal() >= trechoAtual.getKmFinal() ? trechoAnterior
				.getKmFinal() : trechoAtual.getKmFinal();
	}

	private static Float getMenorKmInicial(TrechoPlanejamento trechoAnterior,
			TrechoPlanejamento trechoAtual) {
		return trechoAnterior.getKmInicial() <= trechoAtual.getKmInicial() ? trechoAnterior
				.getKmInicial() : trechoAtual.getKmInicial();
	}

}
