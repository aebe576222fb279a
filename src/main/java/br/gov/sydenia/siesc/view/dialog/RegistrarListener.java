/*
 * Receives a device registration's outcome: success, failure with reason, or cancellation.
 */
package br.gov.sydenia.siesc.view.dialog;

public interface RegistrarListener {
	void onSucesso();
	void onFalha(String motivo);
	void onCancelamento();
}
