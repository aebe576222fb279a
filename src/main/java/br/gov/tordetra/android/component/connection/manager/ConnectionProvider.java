package br.gov.tordetra.android.component.connection.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Informa se o aparelho tem uma conexão de rede ativa.
 */
public class ConnectionProvider {

	private final Context context;

	public ConnectionProvider(Context context) {
		this.context = context;
	}

	/**
	 * True quando a rede ativa (wifi ou móvel) está conectada.
	 */
	public boolean hasInternetConnection() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
