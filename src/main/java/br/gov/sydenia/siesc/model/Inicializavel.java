/*
 * Contract for models that prepare their own database table, such as creating indexes.
 */
package br.gov.sydenia.siesc.model;

public interface Inicializavel {

	public void inicializar();

}
