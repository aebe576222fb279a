/*
 * Empty serializable subclass of ErroService marked @SOAPObject; apart from its serialVersionUID,
 * all its state and behavior come from ErroService.
 */
package br.gov.tordetra.sunce.dnit.siesc.ws.bean;

import br.gov.tordetra.android.component.ws.client.bean.ErroService;
import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPObject;

import java.io.Serializable;

/**
 * Erro padrão para todos os serviços
 */

@SOAPObject
public class ErroDefault extends ErroService implements Serializable {

	private static final long serialVersionUID = -627560506448948258L;

}
