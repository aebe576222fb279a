/*
 * Shows a login dialog. On OK it either authenticates the typed user through the remote
 * "autenticar" call or first registers the device through "registrarDispositivo". Both paths run
 * as background service tasks behind a loading dialog. Login outcomes go to AutenticarListener and
 * registration outcomes to RegistrarListener. Closing or cancelling the dialog is reported as a
 * login cancellation.
 */
package br.gov.sydenia.siesc.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import br.gov.sydenia.siesc.MainApplication;
import br.gov.sydenia.siesc.R;
import br.gov.sydenia.siesc.model.Usuario;
import br.gov.sydenia.siesc.security.Dispositivo;
import br.gov.sydenia.siesc.security.Seguranca;
import br.gov.sydenia.siesc.service.SafeServiceTask;
import br.gov.tordetra.android.component.ws.client.bean.ResponseService;
import br.gov.tordetra.sunce.dnit.siesc.ws.bean.UsuarioMobile;
import br.gov.tordetra.sunce.dnit.siesc.ws.client.AppService;
import br.gov.tordetra.sunce.dnit.siesc.ws.response.AutenticarResponse;
import br.gov.tordetra.sunce.dnit.siesc.ws.response.RegistrarDispositivoResponse;

import roboguice.util.Ln;

/**
 * Acts as its own button and cancel listener, so every button press and every cancel of the dialog
 * arrives at onClick or onCancel.
 */
public class AutenticarDialog implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener  {

	private final Dialog mDialog;
	private final Context mContext;
	private final AutenticarListener mAutenticarListener;
	private final RegistrarListener mRegistrarListener;
	private final EditText ettUsuario;
	private final EditText ettSenha;
	
	/**
	 * Autenticar o técnico no sistema.
	 */
	public static void show(Context context, AutenticarListener autenticarListener, RegistrarListener registrarListener) {
		// The constructor is private, so this is the only way to create and show the dialog.
		new AutenticarDialog(context, autenticarListener, registrarListener).show();
	}
	
	private AutenticarDialog(Context context, AutenticarListener autenticarListener, RegistrarListener registrarListener) {
		mContext = context;
		mAutenticarListener = autenticarListener;
		mRegistrarListener = registrarListener;
		
		LayoutInflater factory = LayoutInflater.from(context);
        View viewDialogo = factory.inflate(R.layout.dialogo_autenticacao, null);
        ettUsuario = (EditText) viewDialogo.findViewById(R.id.ett_dialogo_usuario);
        ettSenha = (EditText) viewDialogo.findViewById(R.id.ett_dialogo_senha);
		
		// The close button and a cancel of the dialog both end in onCancelamento of the login
		// listener.
		mDialog = new AlertDialog.Builder(context)
			.setIconAttribute(android.R.attr.alertDialogIcon)
			.setTitle(R.string.nom_autent)
			.setView(viewDialogo)
			.setPositiveButton(R.string.btn_ok, this)
			.setNegativeButton(R.string.btn_fechar, this)
			.setOnCancelListener(this)
			.create();
	}

	private void show() {
		mDialog.show();
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {

			final String usuario = ettUsuario.getText().toString();
			final String senha = ettSenha.getText().toString();
			
			// The password is checked against the local store first. The typed credentials are
			// then stored in Seguranca whatever the check returns, before either remote call
			// starts.
			boolean existeUsuario = Usuario.verificarSenha(usuario, senha);
			Seguranca.getInstance().salvarDadosAutenticacao(usuario, senha);
			
			if (!existeUsuario) {
				Usuario usuarioLocal = Usuario.load(usuario);
				// When the local check fails, registration replaces login if there is no local
				// user or the stored user's key is not empty. A local user with an empty key falls
				// through to the remote login instead.
				if (usuarioLocal == null || (usuarioLocal != null && !usuarioLocal.getChave().equals(""))) {
					registraDispositivo(usuario, senha);
					return;
				}
			} else {
				Ln.d("Usu\u00e1rio j\u00e1 existe na base local: %s", usuario);
			}

			// onPostExecute reads usuario and senha from the enclosing method, which is why they
			// are final.
			SafeServiceTask<Object, Void, AppService> task = new SafeServiceTask<Object, Void, AppService>(AppService.class, "autenticar", mContext) {
				
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					LoadingDialogHelper.show(mContext, this, R.string.nom_autent,
							R.string.msg_autenticando);
				}
				
				@Override
				protected void onPostExecute(ResponseService result) {
					
					LoadingDialogHelper.hide();
					
					// Logs the error flag, or null when there is no result.
					Ln.d("AutenticarDialog - onPostExecute: %s", result != null ? result.hasError() : result);
					
					// An error response reports its own error text. Otherwise a null result, or
					// one not marked authenticated, gets the generic failure message.
					if (result != null && result.hasError()) {
						Ln.d("AutenticarDialog - onPostExecute: %s", result.getErrorsString());
						mAutenticarListener.onFalha(result.getErrorsString());
					} else {
						AutenticarResponse response = (AutenticarResponse) result;
						if (response != null && response.isAutenticado()) {
							// On success the password is written to the local user record and the
							// session is flagged authenticated before the listener is told.
							Usuario usuarioLocal = Usuario.load(usuario); 
							usuarioLocal.setSenha(senha);
							usuarioLocal.save();
							Seguranca.getInstance().setAutenticado(true);
							mAutenticarListener.onSucesso();
						} else {
							mAutenticarListener.onFalha(mContext.getString(R.string.msg_autenticacao_falhou));
						}
					}
				}
				
				@Override
				protected void onCancelled() {
					// Reached when the task is cancelled, for example from the loading dialog, and
					// reported as a login cancellation.
					mAutenticarListener.onCancelamento();
				}

			};
			// Login runs through executeWithLogin with no explicit arguments, unlike registration
			// below.
			task.executeWithLogin();
			
		} else if (which == DialogInterface.BUTTON_NEGATIVE) {
			mAutenticarListener.onCancelamento();
		}
	}
	
	/**
	 * Sends the session's mobile user, this device's unique id and the app version. A non-empty
	 * returned key is saved together with the password.
	 */
	private void registraDispositivo(final String usuario, final String senha) {
		
		UsuarioMobile usuarioMobile = Seguranca.getInstance().getUsuarioMobile();
		
		SafeServiceTask<Object, Void, AppService> task = new SafeServiceTask<Object, Void, AppService>(AppService.class, "registrarDispositivo", mContext) {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				LoadingDialogHelper.show(mContext, this, R.string.nom_registro,
						R.string.msg_registrando_dispositivo);
			}
			
			@Override
			protected void onPostExecute(ResponseService result) {
				
				LoadingDialogHelper.hide();
				
				if (result != null && result.hasError()) {
					mRegistrarListener.onFalha(result.getErrorsString());
				} else {
					
					RegistrarDispositivoResponse response = (RegistrarDispositivoResponse) result;
					
					// A null result, or a null or empty key, counts as a failed registration, and
					// nothing is saved.
					if (response != null && response.getChave() != null && !response.getChave().equals("")) {

						UsuarioMobile usuarioMobile = Seguranca.getInstance().getUsuarioMobile();
						// The record is looked up by the CPF of the session's mobile user, not by
						// the typed user name. When absent, it is created with that CPF as id.
						Usuario usuarioLocal = Usuario.load(usuarioMobile.getCpf());
						if (usuarioLocal == null) {
							usuarioLocal = new Usuario();
							usuarioLocal.setId(usuarioMobile.getCpf());
						}
						usuarioLocal.setSenha(senha);
						usuarioLocal.setChave(response.getChave());
						usuarioLocal.save();

						Seguranca.getInstance().setAutenticado(true);
						
						mRegistrarListener.onSucesso();
					} else {
						mRegistrarListener.onFalha(mContext.getString(R.string.msg_registrar_falhou));
					}
				}
			}
			
			@Override
			protected void onCancelled() {
				mRegistrarListener.onCancelamento();
			}
		};
        // Arguments go in this order: mobile user, device id, app version.
        task.execute(usuarioMobile, Dispositivo.getIdentificacaoUnica(), MainApplication.getAppVersion());
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// A cancel of the dialog, such as by the back key, counts as a login cancellation, just
		// like the close button.
		mAutenticarListener.onCancelamento();
	}

}
