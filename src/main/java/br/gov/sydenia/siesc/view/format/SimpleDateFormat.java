package br.gov.sydenia.siesc.view.format;

import java.util.Date;

/**
 * Formatação de datas exibidas nas telas.
 */
public class SimpleDateFormat {

	public static final String FORMATO_DATA = "dd/MM/yyyy";

	public static final String FORMATO_DATA_HORA = "dd/MM/yyyy HH:mm:ss";

	/**
	 * Formata a data como dd/MM/yyyy. Uma data nula resulta em texto vazio.
	 */
	public static String format(Date data) {
		return formatar(data, FORMATO_DATA);
	}

	/**
	 * Formata a data como dd/MM/yyyy HH:mm:ss. Uma data nula resulta em texto vazio.
	 */
	public static String formatWithHour(Date data) {
		return formatar(data, FORMATO_DATA_HORA);
	}

	private static String formatar(Date data, String formato) {
		return data != null ? new java.text.SimpleDateFormat(formato).format(data) : "";
	}

}
