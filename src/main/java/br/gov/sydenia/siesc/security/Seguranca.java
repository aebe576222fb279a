/*
 * Holds the single, lazily created authentication state: a logged-in flag and a UsuarioMobile
 * built from the user's CPF and MD5-hashed password. A session counts as expired once more than
 * TIMEOUT_AUTENTICACAO milliseconds have passed since SIESCMobile.tempoUltimaAtividade.
 * isAutenticado then clears the flag.
 */
package br.gov.sydenia.siesc.security;

import br.gov.sydenia.siesc.SIESCMobile;
import br.gov.tordetra.sunce.dnit.siesc.ws.bean.UsuarioMobile;

public class Seguranca {

	/**
	 * 300000 milliseconds is five minutes.
	 */
	public static final int TIMEOUT_AUTENTICACAO = 300000;

	private static Seguranca instance;

	private UsuarioMobile usuarioMobile;

	private boolean autenticado;

	private Seguranca() {
		autenticado = false;
	}

	public static Seguranca getInstance() {
		if (instance == null) {
			instance = new Seguranca();
		}
		return instance;
	}

	public boolean isAutenticado() {
		// On expiry the flag is dropped before it is returned, and SIESCMobile.registrarAtividade
		// is called.
		if (isSessaoExpirada()) {
			autenticado = false;
			SIESCMobile.registrarAtividade();
		}
		return autenticado;
	}

	public static boolean isSessaoExpirada() {
		final long tempoAtual = System.currentTimeMillis();
		return tempoAtual - SIESCMobile.tempoUltimaAtividade > TIMEOUT_AUTENTICACAO;
	}

	public void setAutenticado(boolean autenticado) {
		this.autenticado = autenticado;
	}

	public UsuarioMobile getUsuarioMobile() {
		return usuarioMobile;
	}

	private static UsuarioMobile criarUsuarioMobile(String usuario, String senha) {
		UsuarioMobile um = new UsuarioMobile();
		um.setCpf(usuario);
		um.setSenha(Checksums.md5(senha));
		return um;
	}

	public void salvarDadosAutenticacao(String usuario, String senha) {
		usuarioMobile = criarUsuarioMobile(usuario, senha);
	}

	public String getUsuarioAutenticado() {
		// This returns null until salvarDadosAutenticacao has run.
		return usuarioMobile != null ? usuarioMobile.getCpf() : null;
	}

}
