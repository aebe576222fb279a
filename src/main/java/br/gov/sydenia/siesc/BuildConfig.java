package br.gov.sydenia.siesc;

/**
 * Contém as constantes de compilação do aplicativo
 */
public final class BuildConfig {
	/** Verdadeiro caso a versão seja de debug, falso caso seja uma versão de produção. */
	public final static boolean DEBUG = true;
}
