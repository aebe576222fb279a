/*
 * Receives a login's outcome: success, failure with reason, or cancellation.
 */
package br.gov.sydenia.siesc.view.dialog;

public interface AutenticarListener {
	void onSucesso();
	void onFalha(String motivo);
	void onCancelamento();
}
