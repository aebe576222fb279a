package br.gov.sydenia.siesc.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import br.gov.sydenia.siesc.R;

/**
 * Exibe alertas com um único botão de confirmação.
 */
public class AlertDialogHelper {

	/**
	 * Ação executada quando o alerta é fechado, pelo botão ou pelo cancelamento.
	 */
	public interface OnCloseListener {
		public void onClose(Context context);
	}

	public static void show(Context context, String title, String message) {
		show(context, title, message, null);
	}

	public static void show(final Context context, String title, String message, final OnCloseListener listener) {
		new AlertDialog.Builder(context)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(R.string.btn_ok, null)
			.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (listener != null) {
						listener.onClose(context);
					}
				}
			})
			.show();
	}

}
