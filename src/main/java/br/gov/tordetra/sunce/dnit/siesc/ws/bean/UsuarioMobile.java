/*
 * Holds the caller's credentials as two strings, cpf and senha. They are stored exactly as set,
 * and this class does no formatting or hashing.
 */
package br.gov.tordetra.sunce.dnit.siesc.ws.bean;

import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPObject;
import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPProperty;

import java.io.Serializable;

/**
 * Usuário que acessa os serviços: CPF e senha (MD5).
 */
@SOAPObject
public class UsuarioMobile implements Serializable {

	/**
	 * Kept constant for Java serialization; changing it breaks loading users serialized before.
	 */
	private static final long serialVersionUID = -4215038201742271311L;

	@SOAPProperty(name = "cpf")
	private String cpf;

	@SOAPProperty(name = "senha")
	private String senha;

	public String getCpf() {
		return cpf;
	}

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}
}
