/*
 * Lets a type supply a text description through getDescricao.
 */
package br.gov.sydenia.siesc.model;

public interface Descritivo {

	public abstract String getDescricao();

}
