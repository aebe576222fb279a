/*
 * Defines the contract for kilometre segments: start and end marks with setters, derived length
 * and formatted text, an editability flag, an overlap test, natural ordering and serializability.
 */
package br.gov.sydenia.siesc.model;

import java.io.Serializable;

public interface TrechoPlanejamento extends Serializable, Comparable<TrechoPlanejamento> {

	public long getChavePrimaria();

	public Float getKmInicial();

	public void setKmInicial(Float km);

	public Float getKmFinal();

	public void setKmFinal(Float km);

	public Float getExtensao();

	public String getExtensaoFormatada();

	public String getKmInicialFormatado();

	public String getKmFinalFormatado();

	public String getSegmentoFormatado();

	public boolean isEditavel();

	public boolean isSobreposto(TrechoPlanejamento trecho);
}
