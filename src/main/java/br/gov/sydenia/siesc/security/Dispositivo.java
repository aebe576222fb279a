/*
 * Returns the platform's ANDROID_ID setting, read through the application context, as the device
 * identifier.
 */
package br.gov.sydenia.siesc.security;

import android.provider.Settings;

import br.gov.sydenia.siesc.MainApplication;

public class Dispositivo {

	public static String getIdentificacaoUnica() {
		String androidId = Settings.Secure.getString(MainApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		return androidId;
	}

}
