/*
 * Base for two-way converters between a persisted model and a web-service bean; subclasses supply
 * the single-object builders and inherit wrappers that return null for null input. The collection
 * methods keep input order in a new ArrayList and give an empty list for an empty input.
 * getColecaoModelos forwards the same ids to every element, which is how a parent passes its own
 * keys down to its children.
 */
package br.gov.sydenia.siesc.integration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.alienlabs.aliendroid.activerecord.Model;

public abstract class AbstractConverter<M extends Model,V> {
	
	/**
	 * ids carry parent keys in an order each subclass fixes, for example contract id then
	 * measurement number.
	 */
	protected abstract M construirModelo(V vo, long... ids);
	
	protected abstract V construirVO(M model);
	

	public M getModelo(V vo) {
		M modelo = null;
		
		if(vo != null) {
			modelo = construirModelo(vo);			
		}

		return modelo;
	}
	
	
	public V getVO(M modelo) {
		V vo = null; 
		
		if(modelo != null) {
			vo = construirVO(modelo);
		}
		
		return vo;
	}
	
	
	public Collection<V> getColecaoVOs(Collection<M> modelos) {
		List<V> vos = null;
		
		if(modelos != null) {
			vos = new ArrayList<V>();

			for (M modelo : modelos) {
				vos.add(construirVO(modelo));
			}
			
			return vos;
		}
		else {
			return vos;
		}
	}
	
	
	public Collection<M> getColecaoModelos(Collection<V> vos, long... ids) {
		List<M> modelos = null;
		
		if(vos != null) {
			modelos = new ArrayList<M>();
			
			for (V vo : vos) {
				modelos.add(construirModelo(vo,ids));
			}

			return modelos;
		}
		else {
			return modelos;
		}
	}
}
