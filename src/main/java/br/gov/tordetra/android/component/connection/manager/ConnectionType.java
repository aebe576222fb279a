/*
 * Enumerates the two connection kinds: Wi-Fi and mobile.
 */
package br.gov.tordetra.android.component.connection.manager;

public enum ConnectionType {

	WIFI, MOBILE;

}
