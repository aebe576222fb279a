/*
 * Lists the segments of a Planejamento for one advance situation, with each segment as a centered
 * text row. The constructor and atualizarItens build the list the same way: take the segments from
 * getMedicoesItemAvancoPorSituacao, add the earlier executions only when the situation is
 * EXECUTADO, then sort by the segments' natural ordering. atualizarItens replaces the list and
 * notifies observers, so the same adapter can switch situations. Editable segments are drawn in
 * blue.
 */
package br.gov.sydenia.siesc.view.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.gov.sydenia.siesc.model.Planejamento;
import br.gov.sydenia.siesc.model.TrechoPlanejamento;
import br.gov.sydenia.siesc.model.enums.SituacaoAvanco;
import br.gov.sydenia.siesc.util.ThemeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ItemAvancoMedicaoAdapter extends BaseAdapter {

	private List<TrechoPlanejamento> trechosPlanejamento;
	private Context contexto;
	private Planejamento planejamento;

	public ItemAvancoMedicaoAdapter(Context context, Planejamento planejamento, SituacaoAvanco situacao) {
		contexto = context;
		
		trechosPlanejamento = new ArrayList<TrechoPlanejamento>();		
		trechosPlanejamento.addAll(planejamento.getMedicoesItemAvancoPorSituacao(situacao));
		if(situacao == SituacaoAvanco.EXECUTADO){			
			trechosPlanejamento.addAll(planejamento.getExecucoesAnteriores());
		}
		
		// Sorting the merged list mixes earlier executions in with the current ones by compareTo
		// order, so they do not form a separate block at the end.
		Collections.sort(trechosPlanejamento);

		this.planejamento = planejamento;		
	}

	@Override
	public int getCount() {		
		return (trechosPlanejamento != null) ? trechosPlanejamento.size() : 0;
	}

	@Override
	public TrechoPlanejamento getItem(int position) {
		// An empty list yields null here instead of letting List.get throw.
		return (trechosPlanejamento != null && !trechosPlanejamento.isEmpty()) ? trechosPlanejamento.get(position) : null;
	}
	
	@Override
	public long getItemId(int position) {
		TrechoPlanejamento item = getItem(position);
		return (item != null) ? item.getChavePrimaria() : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TrechoPlanejamento item = getItem(position);

		// A new TextView is built on each call and convertView is ignored, so a reused row can
		// never keep the blue color of an editable segment.
		TextView tvwSegmento = new TextView(contexto);
		tvwSegmento.setText(item.getSegmentoFormatado());
		tvwSegmento.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ThemeUtils.TEXT_SIZE_18DP);
		tvwSegmento.setGravity(Gravity.CENTER);
		if (item.isEditavel()) {
			tvwSegmento.setTextColor(ThemeUtils.COLOR_BLUE);
		}

		return tvwSegmento;
	}
	
	/**
	 * Atualiza a lista de itens baseado na nova situação informada.
	 * 
	 * @param situacao
	 */
	public void atualizarItens(SituacaoAvanco situacao){
		trechosPlanejamento = new ArrayList<TrechoPlanejamento>();		
		trechosPlanejamento.addAll(planejamento.getMedicoesItemAvancoPorSituacao(situacao));
		if(situacao == SituacaoAvanco.EXECUTADO){			
			trechosPlanejamento.addAll(planejamento.getExecucoesAnteriores());
		}		
		Collections.sort(trechosPlanejamento);		
		
		notifyDataSetChanged();		
	}

}
