package br.gov.sydenia.siesc;

import android.content.Context;
import android.content.Intent;

import br.gov.sydenia.siesc.view.PrincipalActivity;

/**
 * Classe que inicializa alguns serviços do sistema do aplicativo.
 */
public class SIESCMobile
{
	/** Tempo em <i>milissegundos</i> da última vez em que o usuário interagiu com a aplicação. */
	public static long tempoUltimaAtividade = System.currentTimeMillis();

	/**
	 * Retorna o usuário para a tela inicial do aplicativo.
	 * 
	 * @param contexto	Contexto associado a esta operação
	 */
	public static void retornarTelaPrincipal(Context contexto)
	{
		Intent intent = new Intent(contexto, PrincipalActivity.class);
		// If PrincipalActivity is already in the back stack, the activities above it are closed
		// instead of a new copy being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		contexto.startActivity(intent);
	}

	/**
	 * Atualiza o tempo em <i>milissegundos</i> da última vez em que o usuário interagiu com a
	 * aplicação.
	 */
	public static void registrarAtividade()
	{
		// This is wall-clock time, so changing the device clock shifts any elapsed time measured
		// from it.
		tempoUltimaAtividade = System.currentTimeMillis();
	}
}
