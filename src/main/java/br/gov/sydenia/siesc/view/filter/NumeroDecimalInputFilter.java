/*
 * Input filter for decimal fields. It rebuilds the text an edit would produce and rejects it
 * unless it fully matches a pattern of limited integer and fraction digits. It then parses the
 * text with the default-locale number format and checks the result against a minimum and maximum.
 * Accepted edits return null, so the field keeps the typed text. Rejected ones return an empty
 * string, which drops the insertion.
 */
package br.gov.sydenia.siesc.view.filter;

import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumeroDecimalInputFilter implements InputFilter {
 
	// Default
	private static final NumeroDecimalInputFilter instancia = new NumeroDecimalInputFilter(7, 2);
	/**
	 * Shared default filter: 7 total digits with 2 after the separator.
	 */
	public static NumeroDecimalInputFilter getInstancia() {
		return instancia;
	}
 
	public static NumeroDecimalInputFilter criarInstancia(int totalDigitos, int digitosAposVirgula) {
		return new NumeroDecimalInputFilter(totalDigitos, digitosAposVirgula);
	}
	
    // Cache dos filtros que podem ser estaticamente inicializados, para evitar
    // a criação de novas instâncias.
    private static final NumeroDecimalInputFilter[] instancias = new NumeroDecimalInputFilter[] { instancia };
    public static NumeroDecimalInputFilter[] getInstancias() {
        return instancias;
    }
	
	private float minValue;
	private float maxValue;
	
    private final Pattern pattern;
 
	/**
	 * The range defaults to 0 through Float.MAX_VALUE.
	 */
	private NumeroDecimalInputFilter(int totalDigitos, int digitosAposVirgula) {
		this(totalDigitos, digitosAposVirgula, 0, Float.MAX_VALUE);
	}

    private NumeroDecimalInputFilter(int totalDigitos, int digitosAposVirgula, float valorMinimo, float valorMaximo) {
    	minValue = valorMinimo;
    	maxValue = valorMaximo;
    	
    	// The separator, comma or dot, counts as one of totalDigitos. For 7 and 2 this gives 7 -
    	// (2 + 1) = 4 integer digits, so "1234,56" matches and "12345" does not.
    	int numDigitosAntesVirgula = totalDigitos - (digitosAposVirgula + 1);
    	
        pattern = Pattern.compile(
            "^\\d{1," + numDigitosAntesVirgula + "}([\\,\\.](\\d{1," + digitosAposVirgula + "})?)?", /* Nro decimal */
            0);
    }
 
    public CharSequence filter(CharSequence numero, int inicio, int fim, Spanned dest, int dstart, int dend) {
        // Only insertions are checked. A deletion (empty source) is always kept.
        if (fim > inicio) {
            String destTxt = dest.toString();
            StringBuffer resultado = new StringBuffer();
            // For example, dest "12,3" with the caret at 4 and "4" typed builds "12,34", which
            // passes. Typing another digit builds "12,345", which exceeds the two-digit fraction.
            resultado.append(destTxt.substring(0, dstart));
            resultado.append(numero.subSequence(inicio, fim));
            resultado.append(destTxt.substring(dend));
        
            String resultadoTxt = resultado.toString();
            
            Matcher matcher = pattern.matcher(resultadoTxt);
            if (!matcher.matches()) {
                return new String();
            }

            NumberFormat nf = DecimalFormat.getInstance();
            Float valor = null;
            try {
	            Number num = nf.parse(resultadoTxt);
	            valor = num.floatValue();
            } catch (ParseException e) {
            	Log.w( getClass().getName(), e.getMessage() );
            }
            // An unparsable text or a value outside the range rejects the insertion.
            if ( valor == null || valor < minValue || valor > maxValue) {
                return new String();
            }
        }
        // Pode manter no campo o valor digitado
        return null;
    }
 
}
