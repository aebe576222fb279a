package br.gov.sydenia.siesc.view.format;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Formatação de números exibidos nas telas: vírgula como separador decimal e sem separador de
 * milhares, para que o texto possa ser lido de volta trocando a vírgula por ponto.
 */
public class SimpleDecimalFormat {

	/**
	 * Formata o valor com o número de casas decimais informado, por exemplo 1234.5 com 2 casas
	 * resulta em "1234,50". Um valor nulo resulta em texto vazio.
	 */
	public static String format(Number valor, int casasDecimais) {
		if (valor == null) {
			return "";
		}
		DecimalFormatSymbols simbolos = new DecimalFormatSymbols();
		simbolos.setDecimalSeparator(',');
		simbolos.setMinusSign('-');
		DecimalFormat formato = new DecimalFormat("0", simbolos);
		formato.setGroupingUsed(false);
		formato.setMinimumFractionDigits(casasDecimais);
		formato.setMaximumFractionDigits(casasDecimais);
		return formato.format(valor.doubleValue());
	}

}
