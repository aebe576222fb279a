/*
 * Declares the MedicaoService SOAP contract, bound to the shared namespace and server address.
 * Every operation starts with the same five values: assinatura, dataHora, usuario, the device
 * identifier and the app version. After those, it carries either a whole Contrato or, for images,
 * the contract and measurement identifiers plus one Imagem. Each operation returns its own
 * response type.
 */
package br.gov.tordetra.sunce.dnit.siesc.ws.client;

import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPService;
import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPServiceOperation;
import br.gov.tordetra.sunce.dnit.siesc.ws.bean.Contrato;
import br.gov.tordetra.sunce.dnit.siesc.ws.bean.Imagem;
import br.gov.tordetra.sunce.dnit.siesc.ws.bean.UsuarioMobile;
import br.gov.tordetra.sunce.dnit.siesc.ws.response.EnviarImagemResponse;
import br.gov.tordetra.sunce.dnit.siesc.ws.response.EnviarMedicaoParcialResponse;
import br.gov.tordetra.sunce.dnit.siesc.ws.response.EnviarMedicaoResponse;
import br.gov.tordetra.sunce.dnit.siesc.ws.response.SolicitarMedicaoResponse;

/**
 * Definição do Web Service MedicaoService
 *
 */
@SOAPService(namespace = AppConstants.NAMESPACE, serverUrl = AppConstants.URL, serviceName = "MedicaoService", timeout = 600000)
public interface MedicaoService {

	/**
	 * Sends the full Contrato as the sixth argument, named contrato; idDisp goes out as
	 * idDispositivo.
	 */
	@SOAPServiceOperation(name = "enviarMedicao", parameterNames = {"assinatura", "dataHora", "usuario", "idDispositivo", "versaoApp", "contrato"})
	public EnviarMedicaoResponse enviarMedicao(String assinatura, String dataHora, UsuarioMobile usuario, String idDisp, String versaoApp, Contrato contrato);

	/**
	 * Takes the same arguments as enviarMedicao but answers with EnviarMedicaoParcialResponse,
	 * which adds no fields to ResponseDefault.
	 */
	@SOAPServiceOperation(name = "enviarMedicaoParcial", parameterNames = {"assinatura", "dataHora", "usuario", "idDispositivo", "versaoApp", "contrato"})
	public EnviarMedicaoParcialResponse enviarMedicaoParcial(String assinatura, String dataHora, UsuarioMobile usuario, String idDisp, String versaoApp, Contrato contrato);
	
	/**
	 * Identifies the target by idContrato and idMedicao as boxed Long values rather than sending
	 * the whole Contrato, and carries a single Imagem; the eight names match the eight parameters
	 * in order.
	 */
	@SOAPServiceOperation(name = "enviarImagem", parameterNames = {"assinatura", "dataHora", "usuario", "idDispositivo", "versaoApp", "idContrato", "idMedicao", "imagem"})
	public EnviarImagemResponse enviarImagem(String assinatura, String dataHora, UsuarioMobile usuario, String idDisp, String versaoApp, Long idContrato, Long idMedicao, Imagem imagem);
	
	/**
	 * Same argument list as enviarMedicao, with a SolicitarMedicaoResponse result.
	 */
	@SOAPServiceOperation(name = "solicitarMedicao", parameterNames = {"assinatura", "dataHora", "usuario", "idDispositivo", "versaoApp", "contrato"})
	public SolicitarMedicaoResponse solicitarMedicao(String assinatura, String dataHora, UsuarioMobile usuario, String idDisp, String versaoApp, Contrato contrato);	
	
}
