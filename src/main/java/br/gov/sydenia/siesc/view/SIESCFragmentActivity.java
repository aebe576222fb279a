package br.gov.sydenia.siesc.view;

import br.gov.sydenia.siesc.SIESCMobile;
import br.gov.sydenia.siesc.security.Seguranca;

import roboguice.activity.RoboFragmentActivity;

/**
 * FragmentActivity base que registra a atividade do usuário enquanto a sessão não expirou.
 * 
 */
public class SIESCFragmentActivity extends RoboFragmentActivity {

	/* (non-Javadoc)
	 * @see roboguice.activity.RoboFragmentActivity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Registra a atividade apenas enquanto a sessão ainda está válida
		if (!Seguranca.isSessaoExpirada()) {
			SIESCMobile.registrarAtividade();		
		}
	}

}
