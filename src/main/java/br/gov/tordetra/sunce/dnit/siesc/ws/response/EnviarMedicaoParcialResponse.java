/*
 * Result of enviarMedicaoParcial; adds no fields to those inherited from ResponseDefault.
 */
package br.gov.tordetra.sunce.dnit.siesc.ws.response;

import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPObject;

/**
 * Response do Web Service EnviarMedicaoParcial
 *
 */
@SOAPObject
public class EnviarMedicaoParcialResponse extends ResponseDefault {

	private static final long serialVersionUID = -6085176718046030991L;

}
