/*
 * Result of enviarErro; declares no fields beyond those inherited from ResponseDefault.
 */
package br.gov.tordetra.sunce.dnit.siesc.ws.response;

import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPObject;

/**
 * Response do Web Service EnviarErro
 *
 */
@SOAPObject
public class EnviarErroResponse extends ResponseDefault {

	private static final long serialVersionUID = -6085176718046030991L;

}
