/*
 * Reads and converts user input from Android spinners and text views, turning empty or bad input
 * into null or 0 and logging the exception instead of throwing. Spinner variants read a named
 * field of the selected item by reflection. Text variants trim the text first. recuperarStrInteger
 * turns a stored number back into display text.
 */
package br.gov.sydenia.siesc.util;

import android.util.Log;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.Locale;

public class ParsingUtil {
	
	/**
	 * Uses getDeclaredField, so the field must be declared on clazz itself, not inherited; private
	 * fields work because access is opened around the read. Returns null when nothing is selected,
	 * the item is not a clazz, the field is missing or its value is null.
	 */
	public static String recuperarString(Spinner spinner, Class<?> clazz, String atributo) {
		Object selectedObj = null;
		try {
			selectedObj = spinner.getSelectedItem();
			if (selectedObj != null && clazz.isInstance(selectedObj)) {
				final Field field = clazz.getDeclaredField(atributo);
				field.setAccessible(true);
				final String selectedString = field.get(selectedObj).toString().trim();
				field.setAccessible(false);
				return selectedString;
			}
		} catch (Exception e) {
			Log.e("Erro de parsing", "recuperarString(" + spinner + ", " + clazz.getClass() + ", " + atributo + ") com o valor " + selectedObj + ".", e);
		}
		return null;
	}
	
	public static String recuperarString(TextView editText) {
		String value = null;
		try {
			value = editText.getText().toString().trim();
		} catch (Exception e) {
			Log.e("Erro de parsing", "recuperarString(" + editText + ") com o valor " + editText.getText() + ".", e);
		}
		return value;
	}
	
	public static int recuperarInt(Spinner spinner, Class<?> clazz, String atributo) {
		Object selectedObj = null;
		try {
			selectedObj = spinner.getSelectedItem();
			if (selectedObj != null && clazz.isInstance(selectedObj)) {
				// getField finds only public fields, inherited ones included, unlike the string
				// variant above; any failure gives 0.
				final Field field = clazz.getField(atributo);
				return field.getInt(selectedObj);
			}
		} catch (Exception e) {
			Log.e("Erro de parsing", "recuperarInt(" + spinner + ", " + clazz.getClass() + ", " + atributo + ") com o valor " + selectedObj + ".", e);
		}
		return 0;
	}
	
	public static Integer recuperarInteger(TextView editText) {
		Integer value = null;
		String strValue = editText.getText().toString().trim();
		if (strValue != null) {
			try {
				if (!strValue.isEmpty()) {
					int parsedValue = Integer.parseInt(strValue);
					// Zero and negatives also become null, so "0" and "-3" give null while " 12 "
					// gives 12.
					if (parsedValue > 0) {
						value = parsedValue;
					}
				}
			} catch (Exception e) {
				Log.e("Erro de parsing", "recuperarInteger(" + editText + ") com o valor " + editText.getText() + ".", e);
			}
		}

		return value;
	}
	
	public static Float recuperarFloat(TextView editText) {
		Float value = null;
		String strValue = editText.getText().toString().trim();
		if (strValue != null) {
			try {
				if (!strValue.isEmpty()) {
					strValue = strValue.replace(',', '.'); // ATENÇÃO: vírgula é tratada como separador decimal, só não pode
														   // usar vírgula e depois ponto
					Number number = DecimalFormat.getInstance(Locale.ENGLISH).parse(strValue);
					float parsedValue = number.floatValue();
					if (parsedValue > 0) {
						value = parsedValue;
					}
				}
			} catch (Exception e) {
				Log.e("Erro de parsing", "recuperarFloat(" + editText + ") com o valor " + editText.getText() + ".", e);
			}
		}

		return value;
	}
	
	public static float recuperarFloatPrimitivo(TextView editText) {
		Float valorFloat = recuperarFloat(editText);
		return valorFloat != null ? valorFloat.floatValue() : 0;
	}
	
	/**
	 * Unlike recuperarInteger, this keeps zero and negatives; only empty or unparsable text gives
	 * 0.
	 */
	public static int recuperarInt(TextView editText) {
		int value = 0;
		
		String strValue = editText.getText().toString().trim();
		if (strValue != null) {
			try {
				if (!strValue.isEmpty()) {
					value = Integer.parseInt(strValue);
				}
			} catch (Exception e) {
				Log.e("Erro de parsing", "recuperarInt(" + editText + ") com o valor " + editText.getText() + ".", e);
			}
		}
		
		return value;
	}
	
	public static CharSequence recuperarStrInteger(Integer valor) {
		CharSequence value = null;
		// Returning null for zero or negatives leaves the field blank, matching recuperarInteger,
		// which reads blank text back as null.
		if (valor != null && valor > 0) {
			value = valor.toString();
		}
		
		return value;
	}

}
