/*
 * Serializable base for progress view objects that hold an item id and a description, each filled
 * from Planejamento rows by montarVO.
 */
package br.gov.sydenia.siesc.view.avanco.vo;

import br.gov.sydenia.siesc.model.Planejamento;

import java.io.Serializable;
import java.util.List;

public abstract class AvancoFisicoVO implements Serializable {
	
	private static final long serialVersionUID = 4357726076633492401L;
	
	public long idItemAvanco;
	
	public String descricao;
	
	public abstract void montarVO(List<Planejamento> planejamentos);
}
