/*
 * Keeps one shared, indeterminate progress dialog for a running service task. show replaces the
 * dialog, hide and setMessage act on the latest one, and cancelling the dialog cancels the task.
 */
package br.gov.sydenia.siesc.view.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import br.gov.tordetra.android.component.ws.client.soap.ServiceTask;

public class LoadingDialogHelper {

	/**
	 * Holds only the latest dialog created. hide and setMessage do nothing while it is null.
	 */
	private static ProgressDialog mDialog;

	public static void show(Context context, ServiceTask task, int title, int message) {
		mDialog = create(context, task);
		mDialog.setTitle(title);
		mDialog.setMessage(context.getString(message));
		mDialog.show();
	}

	public static void show(Context context, ServiceTask task, String title, String message) {
		mDialog = create(context, task);
		mDialog.setTitle(title);
		mDialog.setMessage(message);
		mDialog.show();
	}

	private static ProgressDialog create(Context context, final ServiceTask task) {
		
		mDialog = new ProgressDialog(context);
        mDialog.setIndeterminate(true);
		
		mDialog.setCancelable(true);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog, for example with the back key, cancels the task with
				// interruption allowed.
				task.cancel(true);
			}
		});
		return mDialog;
	}

	public static void hide() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
	
	public static void setMessage(String message) {
		if (mDialog != null) {
			mDialog.setMessage(message);
		}
	}

	public static void setMessage(int message) {
		if (mDialog != null) {
			mDialog.setMessage(mDialog.getContext().getString(message));
		}
	}

}
