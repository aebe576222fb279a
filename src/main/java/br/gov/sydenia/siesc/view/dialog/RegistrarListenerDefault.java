/*
 * Reports each registration outcome in an alert titled with the registration name, and finishes
 * the activity when that alert closes.
 */
package br.gov.sydenia.siesc.view.dialog;

import android.app.Activity;
import android.content.Context;

import br.gov.sydenia.siesc.R;

public class RegistrarListenerDefault implements RegistrarListener {

	private Context context;

	public RegistrarListenerDefault(Context context) {
		this.context = context;
	}
	
	@Override
	public void onSucesso() {
		AlertDialogHelper.show(context, context.getString(R.string.nom_registro),
				context.getString(R.string.msg_registrar_concluida), new AlertDialogHelper.OnCloseListener() {
					// The context handed to onClose is cast to Activity, so it must be one. The
					// same holds for all three outcomes.
					@Override
					public void onClose(Context context) {
						((Activity) context).finish();
					}
		});
	}

	@Override
	public void onFalha(String motivo) {
		// The failure alert shows the reason text exactly as the caller gave it.
		AlertDialogHelper.show(context, context.getString(R.string.nom_registro), motivo, new AlertDialogHelper.OnCloseListener() {
			@Override
			public void onClose(Context context) {
				((Activity) context).finish();
			}
		});
	}

	@Override
	public void onCancelamento() {
		AlertDialogHelper.show(context, context.getString(R.string.nom_registro),
				context.getString(R.string.msg_registrar_cancelada), new AlertDialogHelper.OnCloseListener() {
					@Override
					public void onClose(Context context) {
						((Activity) context).finish();
					}
		});
	}

}
