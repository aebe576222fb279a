/*
 * Stores a local user row whose id and password are kept as MD5 hex hashes, applied inside the
 * setters. Lookups hash their arguments the same way before querying. The key field is stored as
 * given and is later read to sign service calls.
 */
package br.gov.sydenia.siesc.model;

import br.gov.sydenia.siesc.security.Checksums;

import org.alienlabs.aliendroid.activerecord.Model;

public class Usuario extends Model implements Inicializavel {

	private String chave;

	private String id;

	private String senha;

	public void setId(String id) {
		this.id = hash(id);
	}

	public void setSenha(String senha) {
		this.senha = hash(senha);
	}

	public String getId() {
		return id;
	}

	public String getSenha() {
		return senha;
	}

	public String getChave() {
		return chave;
	}

	public void setChave(String chave) {
		this.chave = chave;
	}

	public static final String hash(String string) {
		return Checksums.md5(string);
	}

	public static final boolean verificarSenha(String id, String senha) {
		// Both arguments are hashed here, so callers pass raw values and not hashes.
		return count(Usuario.class, "id = ? AND senha = ?", hash(id), hash(senha)) > 0;
	}

	public static Usuario load(String id) {
		return findFirst(Usuario.class, "id = ?", hash(id));
	}

	@Override
	public void inicializar() {
		// The unique index on id is attempted only while the table is empty.
		if (count(Usuario.class) == 0)
			Model.executeSQL("CREATE UNIQUE INDEX IF NOT EXISTS UsuarioIX1 ON Usuario (id)");
	}

}
