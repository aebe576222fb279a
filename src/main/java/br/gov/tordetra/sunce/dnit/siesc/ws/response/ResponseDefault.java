/*
 * Abstract base that the service response classes extend; it adds no fields to ResponseService,
 * only the SOAPObject marker.
 */
package br.gov.tordetra.sunce.dnit.siesc.ws.response;

import br.gov.tordetra.android.component.ws.client.bean.ResponseService;
import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPObject;

/**
 * Response padrão dos Web Services
 *
 */
@SOAPObject
public abstract class ResponseDefault extends ResponseService {

	private static final long serialVersionUID = -7015935308484575955L;

}
