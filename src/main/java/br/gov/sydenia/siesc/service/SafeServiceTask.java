/*
 * Wraps a SOAP service task so that each call carries a signed login header and so that a missing
 * network connection ends as an error result. executeWithLogin gathers the stored UsuarioMobile,
 * the device id and the app version, puts a signature and timestamp in front, and then calls
 * execute with the combined list. onPreExecute cancels the task when there is no internet
 * connection. onCancelled then turns that case into a ResponseService carrying a connection error
 * and hands it to onPostExecute.
 */
package br.gov.sydenia.siesc.service;

import android.content.Context;

import br.gov.sydenia.siesc.MainApplication;
import br.gov.sydenia.siesc.R;
import br.gov.sydenia.siesc.model.Usuario;
import br.gov.sydenia.siesc.security.Dispositivo;
import br.gov.sydenia.siesc.security.Seguranca;
import br.gov.tordetra.android.component.connection.manager.ConnectionProvider;
import br.gov.tordetra.android.component.ws.client.bean.ErroService;
import br.gov.tordetra.android.component.ws.client.bean.ResponseService;
import br.gov.tordetra.android.component.ws.client.soap.ServiceTaskDefault;
import br.gov.tordetra.sunce.dnit.siesc.criptography.CryptographyUtil;
import br.gov.tordetra.sunce.dnit.siesc.ws.bean.UsuarioMobile;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class SafeServiceTask<Params, Progress, Service> extends ServiceTaskDefault<Params, Progress, ResponseService, Service> {

	private final Context mContext;

	private final ConnectionProvider connection;

	/**
	 * Only onPreExecute sets this flag, so that onCancelled can tell a missing-connection cancel
	 * apart from any other cancel.
	 */
	private boolean canceladoPorFaltaDeConexao;

	public SafeServiceTask(Class<?> serviceClass, String nameMethod, Context context) {
		super(serviceClass, nameMethod);
		mContext = context;
		connection = new ConnectionProvider(context);
	}

	@Override
	protected void onPreExecute() {
		// The superclass onPreExecute still runs after cancel(true) is called.
		if (!connection.hasInternetConnection()) {
			canceladoPorFaltaDeConexao = true;
			cancel(true);
		}

		super.onPreExecute();
	}

	public void executeWithLogin(Params... params) {

		// salvarDadosAutenticacao must have run first, because adicionarParametros reads the CPF
		// from this object.
		final UsuarioMobile usuarioMobile = Seguranca.getInstance().getUsuarioMobile();
		final String idDispositivo = Dispositivo.getIdentificacaoUnica();
		final String appVersion = MainApplication.getAppVersion();

		List<Params> newParams = adicionarParametros(usuarioMobile, idDispositivo, appVersion, params);

		execute((Params[]) newParams.toArray());
	}

	protected List<Params> adicionarParametros(final UsuarioMobile usuarioMobile, final String idDispositivo, final String appVersion,
			Params... params) {
		final Date date = GregorianCalendar.getInstance().getTime();
		final String dataMili = String.valueOf(date.getTime());

		// The same millisecond timestamp string is both signed and sent, so the receiver can
		// rebuild the signed text.
		final String ass = generateAssinatura(usuarioMobile.getCpf(), Dispositivo.getIdentificacaoUnica(), dataMili);

		// The parameter order is fixed: signature, timestamp, user, device id and app version,
		// followed by the caller's own params in their original order.
		List<Params> newParams = new ArrayList<Params>();
		newParams.add((Params) ass);
		newParams.add((Params) dataMili);
		newParams.add((Params) usuarioMobile);
		newParams.add((Params) idDispositivo);
		newParams.add((Params) appVersion);
		for (Params par : params) {
			newParams.add(par);
		}
		return newParams;
	}

	/**
	 * Encrypts "cpf-dispositivo-dataMili" with the stored user key; returns an
	 * error message if the signature cannot be generated.
	 */
	protected String generateAssinatura(String cpf, String dispositivo, String dataMili) {

		String strRet = "Não foi possível gerar a assinatura.";

		try {
			// The user key is looked up by CPF, and load hashes the CPF. When no row exists, the
			// failure while reading the key is caught and the default message stays.
			final Usuario usuario = Usuario.load(cpf);

			// For CPF 123, device abc and time 1000, the text that gets encrypted is
			// "123-abc-1000".
			final StringBuilder dataToConvert = new StringBuilder().append(cpf)
			                                                 .append("-").append(dispositivo)
			                                                 .append("-").append(dataMili);

			strRet = CryptographyUtil.encryptString(usuario.getChave(), dataToConvert.toString());
		} catch (Throwable e) {
		}

		return strRet;
	}

	@Override
	protected void onCancelled(ResponseService result) {
		// A null result is replaced by a fresh ResponseService so that the error can be attached,
		// and onPostExecute then delivers it like a normal completion. Any other cancel goes to
		// the no-argument onCancelled.
		if (canceladoPorFaltaDeConexao) {
			ErroService erro = new ErroService();
			erro.setDescricao(mContext.getString(R.string.msg_erro_conexao_indisponivel));
			if (result == null) {
				result = new ResponseService();
			}
			result.addError(erro);
			onPostExecute(result);
		} else {
			onCancelled();
		}
	}

}
