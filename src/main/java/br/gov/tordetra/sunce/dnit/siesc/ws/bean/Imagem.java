/*
 * Carries one image record as plain strings and boxed floats: a name, date and time as separate
 * strings, a description, a hash, the image content and an optional position. The accessors only
 * store and return values, so nothing here formats the date or checks the hash against the
 * content.
 */
package br.gov.tordetra.sunce.dnit.siesc.ws.bean;

import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPObject;
import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPProperty;
import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPPropertyOptional;

import java.io.Serializable;

/**
 * Imagem de uma medição, com o conteúdo em Base64 e o hash SHA-1 do arquivo.
 */
@SOAPObject
public class Imagem implements Serializable {

	/**
	 * Kept constant for Java serialization; changing it breaks reading instances serialized
	 * before.
	 */
	private static final long serialVersionUID = 8135667032945319024L;

	@SOAPProperty(name = "nome")
	private String nome;

	/**
	 * Date and time are held as text, and their format is whatever the caller sets.
	 */
	@SOAPProperty(name = "data")
	private String data;

	@SOAPProperty(name = "hora")
	private String hora;

	@SOAPProperty(name = "descricao")
	@SOAPPropertyOptional
	private String descricao;

	@SOAPProperty(name = "hash")
	private String hash;

	@SOAPProperty(name = "imagem")
	private String imagem;

	/**
	 * Latitude, longitude and altitude are boxed, so each can be left null, and each is set on its
	 * own.
	 */
	@SOAPProperty(name = "latitude")
	@SOAPPropertyOptional
	private Float latitude;

	@SOAPProperty(name = "longitude")
	@SOAPPropertyOptional
	private Float longitude;

	@SOAPProperty(name = "altitude")
	@SOAPPropertyOptional
	private Float altitude;

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getHora() {
		return hora;
	}

	public void setHora(String hora) {
		this.hora = hora;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public String getImagem() {
		return imagem;
	}

	public void setImagem(String imagem) {
		this.imagem = imagem;
	}

	public Float getLatitude() {
		return latitude;
	}

	public void setLatitude(Float latitude) {
		this.latitude = latitude;
	}

	public Float getLongitude() {
		return longitude;
	}

	public void setLongitude(Float longitude) {
		this.longitude = longitude;
	}

	public Float getAltitude() {
		return altitude;
	}

	public void setAltitude(Float altitude) {
		this.altitude = altitude;
	}
}
