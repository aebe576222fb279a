/*
 * Declares the AppService SOAP contract: each annotated method names a remote operation, and the
 * interface annotation binds all of them to the shared namespace and server address with a fixed
 * timeout. Each operation sends the user, a device identifier and the app version, and returns its
 * own response type.
 */
package br.gov.tordetra.sunce.dnit.siesc.ws.client;

import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPService;
import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPServiceOperation;
import br.gov.tordetra.sunce.dnit.siesc.ws.bean.UsuarioMobile;
import br.gov.tordetra.sunce.dnit.siesc.ws.response.AutenticarResponse;
import br.gov.tordetra.sunce.dnit.siesc.ws.response.EnviarErroResponse;
import br.gov.tordetra.sunce.dnit.siesc.ws.response.RegistrarDispositivoResponse;

/**
 * Definição do Web Service AppService
 *
 */
@SOAPService(namespace = AppConstants.NAMESPACE, serverUrl = AppConstants.URL, serviceName = "AppService", timeout = 600000)
public interface AppService {

	/**
	 * The parameterNames entries match the Java parameters one-for-one and in order; idDisp goes
	 * out under the name idDispositivo.
	 */
	@SOAPServiceOperation(name = "autenticar", parameterNames = {"assinatura", "dataHora", "usuario", "idDispositivo", "versaoApp"})
	public AutenticarResponse autenticar(String assinatura, String dataHora, UsuarioMobile usuario, String idDisp, String versaoApp);
	
	/**
	 * Same leading fields as autenticar except that the first is erro instead of assinatura, plus
	 * a trailing stackTrace.
	 */
	@SOAPServiceOperation(name = "enviarErro", parameterNames = {"erro", "dataHora", "usuario", "idDispositivo", "versaoApp", "stackTrace"})
	public EnviarErroResponse enviarErro(String erro, String dataHora, UsuarioMobile usuario, String idDisp, String versaoApp, String stackTrace);
	
	/**
	 * Unlike the other two operations, takes no assinatura or dataHora, only the user, device
	 * identifier and app version.
	 */
	@SOAPServiceOperation(name = "registrarDispositivo", parameterNames = {"usuario", "idDispositivo", "versaoApp"})
	public RegistrarDispositivoResponse registrarDispositivo(UsuarioMobile usuario, String idDisp, String versaoApp);
	
}
