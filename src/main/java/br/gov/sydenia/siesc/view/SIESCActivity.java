package br.gov.sydenia.siesc.view;

import br.gov.sydenia.siesc.SIESCMobile;
import br.gov.sydenia.siesc.security.Seguranca;

import roboguice.activity.RoboActivity;

/**
 * Activity base que registra a atividade do usuário enquanto a sessão não expirou.
 * 
 */
public class SIESCActivity extends RoboActivity {

	/* (non-Javadoc)
	 * @see roboguice.activity.RoboActivity#onStart()
	 */
	@Override
	protected void onStart() {
		// Activity is registered only when the session is still valid.
		super.onStart();
		// Registra a atividade apenas enquanto a sessão ainda está válida
		if (!Seguranca.isSessaoExpirada()) {
			SIESCMobile.registrarAtividade();		
		}
	}

}
