/*
 * Holds one error description a service returns; as a @SOAPObject it can be built and filled from
 * a response element by reflection.
 */
package br.gov.tordetra.android.component.ws.client.bean;

import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPObject;
import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPProperty;

import java.io.Serializable;

/**
 * Erro retornado por um serviço (elemento errors da resposta).
 */
@SOAPObject
public class ErroService implements Serializable {

	private static final long serialVersionUID = 5132876409162201447L;

	/**
	 * The name must equal the child element's local name, since fields are matched to response
	 * children by it.
	 */
	@SOAPProperty(name = "descricao")
	private String descricao;

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
}
