/*
 * Lists calculation modes with fixed integer codes, and valueOf(int) maps a code back to its mode.
 */
package br.gov.sydenia.siesc.model.enums;

public enum FormaCalculo {
	EXTENSAO(1),
	PERCENTUAL(2),
	UNIDADE(3);

	private int codigo;

	private FormaCalculo(int codigo) {
		this.codigo = codigo;
	}

	public int getCodigo() {
		return codigo;
	}

	/**
	 * The lookup scans every value linearly, and an unknown code such as 4 gives null.
	 */
	public static FormaCalculo valueOf(int codigo) {
		for (FormaCalculo enumCadastro : values()) {
			if (codigo == enumCadastro.codigo) {
				return enumCadastro;
			}
		}

		return null;
	}
}
