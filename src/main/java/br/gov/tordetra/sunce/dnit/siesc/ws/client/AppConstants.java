/*
 * Namespace and server address used by the SOAP service annotations.
 */
package br.gov.tordetra.sunce.dnit.siesc.ws.client;

public class AppConstants {

    public static final String NAMESPACE = "http://sisdnit.sydenia.gov.br/";

    public static final String URL = "https://sisdnit.sydenia.gov.br/siesc-ws";
}
