/*
 * Lists three record statuses, each carrying the display text that getDescricao returns.
 */
package br.gov.sydenia.siesc.model.enums;

import br.gov.sydenia.siesc.model.Descritivo;

public enum Status implements Descritivo {
	PENDENTE("Pendente"), ENVIADA("Enviada"), DISPONIBILIZADA("Disponibilizada");

	private final String descricao;

	private Status(String descricao) {
		this.descricao = descricao;
	}

	@Override
	public String getDescricao() {
		return descricao;
	}
}
