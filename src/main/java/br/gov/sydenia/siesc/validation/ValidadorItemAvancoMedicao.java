package br.gov.sydenia.siesc.validation;

import android.content.Context;

import br.gov.sydenia.siesc.R;
import br.gov.sydenia.siesc.exception.SIESCMobileException;
import br.gov.sydenia.siesc.model.ExecucaoAnterior;
import br.gov.sydenia.siesc.model.ItemAvancoMedicao;
import br.gov.sydenia.siesc.model.Planejamento;
import br.gov.sydenia.siesc.model.TrechoPlanejamento;
import br.gov.sydenia.siesc.model.enums.SituacaoAvanco;

/**
 * Valida um item de avanço de medição para garantir regras básicas de validação de dados
 */
public class ValidadorItemAvancoMedicao {

	/**
	 * Valida a situação do avanço da medição
	 * 
	 * @param contexto
	 * @param itemAvancoMedicao
	 * @throws SIESCMobileException
	 *             se a medição possuir uma situação inválida
	 */
	public static void validarSituacao(Context contexto, ItemAvancoMedicao itemAvancoMedicao) throws SIESCMobileException {
		// A null situacao is rejected first, so the checks below can compare it against ESTORNO
		// without a null check.
		if (itemAvancoMedicao.situacao == null) {
			throw new SIESCMobileException(contexto.getString(R.string.ER0X1));
		}

		// An ESTORNO needs an observation, and one that is empty or only whitespace counts as
		// missing. The km check below never applies to an ESTORNO.
		if (itemAvancoMedicao.situacao == SituacaoAvanco.ESTORNO
				&& (itemAvancoMedicao.observacao == null || "".equals(itemAvancoMedicao.observacao.trim()))) {
			throw new SIESCMobileException(contexto.getString(R.string.ER044));
		}

		// Teste sem else intencional, justamente porque a validação é diferente para o caso de estorno
		if (itemAvancoMedicao.situacao != SituacaoAvanco.ESTORNO
				&& (itemAvancoMedicao.kmInicial < 0 || itemAvancoMedicao.kmFinal < 0)) {
			throw new SIESCMobileException(contexto.getString(R.string.ER0XX));
		}
	}

	/**
	 * Realiza a validação de itens de avanço em relação a outros itens de avanço já medidos e que não sejam a atual
	 * medição
	 * 
	 * @param contexto
	 * @param planejamento
	 * @param itemAvancoMedicao
	 * @throws SIESCMobileException
	 */
	public static void validarItemAvancoMedicaoExecucoesAnteriores(	Context contexto,
																	Planejamento planejamento,
																	ItemAvancoMedicao itemAvancoMedicao)
																																																throws SIESCMobileException {
		for (ExecucaoAnterior execAnterior : planejamento.getExecucoesAnteriores()) {
			if (execAnterior.equals(itemAvancoMedicao)) {
				continue;
			}

			// Overlapping an earlier execution is allowed only when the item carries a non-blank
			// observation.
			if (execAnterior.isSobreposto(itemAvancoMedicao)
					&& (itemAvancoMedicao.observacao == null || "".equals(itemAvancoMedicao.observacao.trim()))) {
				throw new SIESCMobileException(contexto.getString(R.string.ER040));
			}
		}

	}

	/**
	 * Realiza a validação do item de avanço em relação aos limites do planejamento ou em relação a algum item de
	 * avanço medido na execução atual
	 * 
	 * @param contexto
	 * @param planejamento
	 * @param itemAvancoMedicao
	 * @throws SIESCMobileException
	 */
	public static void validarItemAvancoMedicaoExecucaoAtual(	Context contexto,
																Planejamento planejamento,
																ItemAvancoMedicao itemAvancoMedicao)
																																													throws SIESCMobileException {
		// Overlap is checked before km order, so an overlapping item reports ER043 even when its
		// kms are also reversed.
		if (possuiTrechosCoincidentesMedicaoAtual(planejamento, itemAvancoMedicao)) {
			throw new SIESCMobileException(contexto.getString(R.string.ER043));
		}

		// Equal kms are rejected too, so a segment must have a positive length.
		if (itemAvancoMedicao.kmFinal <= itemAvancoMedicao.kmInicial) {
			throw new SIESCMobileException(contexto.getString(R.string.ER041));
		}

		if (limitesTrechoExcedemLimitesPlanejamento(planejamento, itemAvancoMedicao)) {
			throw new SIESCMobileException(contexto.getString(R.string.ER042));
		}
	}

	private static boolean possuiTrechosCoincidentesMedicaoAtual(	Planejamento planejamento,
																	ItemAvancoMedicao itemAvancoMedicao) {
		boolean possuiTrechosCoincidentes = false;

		for (ItemAvancoMedicao itemAux : planejamento.getMedicoesItemAvanco()) {
			// This skips entries equal to the item under validation, so the item is not compared
			// with itself. An empty list returns false.
			if (itemAux.equals(itemAvancoMedicao)) {
				continue;
			}

			if (itemAux.isSobreposto(itemAvancoMedicao)) {
				possuiTrechosCoincidentes = true;
				break;
			}
		}
		return possuiTrechosCoincidentes;
	}

	private static boolean limitesTrechoExcedemLimitesPlanejamento(	Planejamento planejamento,
																	ItemAvancoMedicao itemAvancoMedicao) {
		int trechosQueExcedem = 0;

		// The item must fit entirely inside at least one trecho. With trechos 0–10 and 20–30, an
		// item from 5 to 12 exceeds both and is rejected, while 22 to 25 fits the second and
		// passes. With no trechos the count is 0 == 0, so every item is rejected.
		for (TrechoPlanejamento trecho : planejamento.getTrechos()) {
			if ((itemAvancoMedicao.kmInicial < trecho.getKmInicial())
					|| (itemAvancoMedicao.kmInicial > trecho.getKmFinal())
					|| (itemAvancoMedicao.kmFinal < trecho.getKmInicial())
					|| (itemAvancoMedicao.kmFinal > trecho.getKmFinal())) {
				trechosQueExcedem++;
			}
		}

		return trechosQueExcedem == planejamento.getTrechos().size();
	}
}
