/*
 * Lists progress situations, each with a fixed integer code and a display description exposed
 * through Descritivo.
 */
package br.gov.sydenia.siesc.model.enums;

import br.gov.sydenia.siesc.model.Descritivo;

public enum SituacaoAvanco implements Descritivo {
	EXECUTADO(1, "Executado no mês"),
	ATACADO(2, "Atacado"),
	ESTORNO(3, "Estorno");

	private final int codigo;

	private final String descricao;

	private SituacaoAvanco(int codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	public int getCodigo() {
		return codigo;
	}

	@Override
	public String getDescricao() {
		return descricao;
	}

	/**
	 * The lookup scans all values for a matching code, and an unmatched code gives null rather
	 * than an exception.
	 */
	public static SituacaoAvanco valueOf(int codigo) {
		for (SituacaoAvanco enumCadastro : values()) {
			if (codigo == enumCadastro.codigo) {
				return enumCadastro;
			}
		}

		return null;
	}
}
