package br.gov.sydenia.siesc;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import br.gov.sydenia.siesc.model.Contrato;
import br.gov.sydenia.siesc.model.ExecucaoAnterior;
import br.gov.sydenia.siesc.model.Imagem;
import br.gov.sydenia.siesc.model.Inicializavel;
import br.gov.sydenia.siesc.model.ItemAvanco;
import br.gov.sydenia.siesc.model.ItemAvancoMedicao;
import br.gov.sydenia.siesc.model.ItemDerivado;
import br.gov.sydenia.siesc.model.ItemMedicao;
import br.gov.sydenia.siesc.model.Medicao;
import br.gov.sydenia.siesc.model.Planejamento;
import br.gov.sydenia.siesc.model.Trecho;
import br.gov.sydenia.siesc.model.Usuario;

import org.alienlabs.aliendroid.util.Beans;

import roboguice.RoboGuice;
import roboguice.util.Ln;

/**
 * Aplicação Android que incluí as operações de inicialização.
 */
public class MainApplication extends Application
{
	/** Contexto associado a esta aplicação. */
	private static Context mContext;

	/** Versão do aplicativo atualmente em utilização. */
	private static String mAppVersion;

	@Override
	public void onCreate()
	{
		super.onCreate();

		// getContext() and getAppVersion() depend on this field, which stays null until onCreate
		// has run.
		mContext = this.getApplicationContext();

		Beans.setInjector(RoboGuice.getInjector(mContext));

		// Turns off HTTP connection reuse for the whole process, so every request opens a new
		// connection. It is set before any table is initialized.
		System.setProperty("http.keepAlive", "false");

		inicializarTabelasNegocio();
	}

	/**
	 * Cria e inicializa as tabelas de negócio do banco de dados.
	 */
	private void inicializarTabelasNegocio()
	{
		// Tables are initialized in this array order, once per process start.
		Inicializavel[] tabelas = {new Contrato(), new Medicao(), new ItemMedicao(), new ItemDerivado(), new Imagem(), 
									new ItemAvanco(), new ItemAvancoMedicao(), new Planejamento(), new ExecucaoAnterior(), new Trecho(),
									new Usuario()};
		
		for (Inicializavel tab : tabelas)
		{
			Ln.d("Inicializando tabela " + tab.getClass().getSimpleName() + "...");
			tab.inicializar();
		}
	}

	/**
	 * Retorna o contexto associado a esta aplicação.
	 *
	 * @return    Contexto associado a esta aplicação.
	 */
	public static Context getContext()
	{
		return mContext;
	}

	/**
	 * Retorna o nome da versão do aplicativo atualmente em utilização.
	 * 
	 * @return	Nome da versão do aplicativo atualmente em utilização.
	 */
	public static String getAppVersion()
	{
		// The version is read only on the first call and then cached for the life of the process.
		if (mAppVersion == null)
		{
			PackageManager pm = getContext().getPackageManager();
			PackageInfo pi = null;
			
			try
			{
				pi = pm.getPackageInfo(getContext().getPackageName(), 0);
			}
			catch (PackageManager.NameNotFoundException e)
			{
				;
			}
			
			// If the package lookup fails, the empty string is cached, so later calls never retry.
			mAppVersion = (pi != null) ? pi.versionName : "";
		}
		
		return mAppVersion;
	}
}
