/*
 * Declares the ContratoService SOAP contract, bound to the shared namespace and server address;
 * both operations take the same five values and return ListarContratosResponse.
 */
package br.gov.tordetra.sunce.dnit.siesc.ws.client;

import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPService;
import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPServiceOperation;
import br.gov.tordetra.sunce.dnit.siesc.ws.bean.UsuarioMobile;
import br.gov.tordetra.sunce.dnit.siesc.ws.response.ListarContratosResponse;

/**
 * Definição do Web Service ContratoService
 *
 */
@SOAPService(namespace = AppConstants.NAMESPACE, serverUrl = AppConstants.URL, serviceName = "ContratoService", timeout = 600000)
public interface ContratoService {

	/**
	 * Parameters follow the order of parameterNames; idDisp goes out under the name idDispositivo.
	 */
	@SOAPServiceOperation(name = "listarContratos", parameterNames = {"assinatura", "dataHora", "usuario", "idDispositivo", "versaoApp"})
	public ListarContratosResponse listarContratos(String assinatura, String dataHora, UsuarioMobile usuario, String idDisp, String versaoApp);
	
	/**
	 * Same arguments and response type as listarContratos; only the remote operation name differs.
	 */
	@SOAPServiceOperation(name = "listarContratosParaAnexarImagem", parameterNames = {"assinatura", "dataHora", "usuario", "idDispositivo", "versaoApp"})
	public ListarContratosResponse listarContratosParaAnexarImagem(String assinatura, String dataHora, UsuarioMobile usuario, String idDisp, String versaoApp);
	
}
