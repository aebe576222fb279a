/*
 * Shows the contract items of one measurement in a grid, each with its name and progress text. The
 * progress is green above 75 percent and red otherwise. The Medicao comes from the fragment
 * arguments, and the private adapter reloads the items for it on every onStart. Tapping an item
 * hands it to ContratoActivity.exibirConteudoMedicao, so the fragment must live inside that
 * activity.
 */
package br.gov.sydenia.siesc.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import br.gov.sydenia.siesc.R;
import br.gov.sydenia.siesc.model.ItemContrato;
import br.gov.sydenia.siesc.model.Medicao;
import br.gov.sydenia.siesc.util.ThemeUtils;

import java.util.List;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class MedicaoFragment extends RoboFragment implements AdapterView.OnItemClickListener {

	/**
	 * The test is strictly greater than: exactly 75 is shown red, and 75.1 green.
	 */
	private static final Float PERCENTUAL_MINIMO_VERDE = Float.valueOf(75);
	@InjectView(R.id.gvw_con_medic_itens) private GridView gridView;
	
	private ItensContratoAdapter adapter;
	private Medicao medicao;
	
	/**
	 * Necessário para que o Android possa recriar o fragmento; a medição vem dos argumentos.
	 */
	public MedicaoFragment() {
	}
	
	public MedicaoFragment(Medicao medicao) {
		Bundle argumentos = new Bundle();
		// Stored serialized in the arguments, so the measurement is restored when Android
		// recreates the fragment through the empty constructor.
		argumentos.putSerializable("medicao", medicao);
		setArguments(argumentos);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		medicao = (Medicao) getArguments().getSerializable("medicao");
		// The adapter starts with no items and reports a count of 0 until onStart loads them.
		adapter = new ItensContratoAdapter(getActivity());
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		PrincipalActivity.setTitle(getActivity(), R.string.nom_lancamento, R.string.nom_con_medic);
		return inflater.inflate(R.layout.con_medic, container, false);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Reloads on every start, so the progress shown is current after returning from the item
		// screen.
		adapter.atualizarItens();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		ItemContrato itemContrato = (ItemContrato) gridView.getItemAtPosition(position);
		((ContratoActivity)getActivity()).exibirConteudoMedicao(itemContrato);
	}
	
	/**
	 * Inner class so that atualizarItens can read the enclosing fragment's medicao.
	 */
	private class ItensContratoAdapter extends BaseAdapter {

		private Context mContext;
		private List<ItemContrato> mItens;

		public ItensContratoAdapter(Context context) {
			mContext = context;
			mItens = null;
		}
		
		@Override
		public int getCount() {
			return mItens != null ? mItens.size() : 0;
		}

		@Override
		public ItemContrato getItem(int position) {
			// Returns null before the first load, so callers must not assume an item exists.
			return mItens != null ? mItens.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			ItemContrato tipo = getItem(position);
			return tipo != null ? tipo.codigo : null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled view when the grid offers one. Only a new view is inflated.
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.con_medic_tipo_item, null);
			}
			
			ItemContrato item = getItem(position);
			
			TextView tvwNome = (TextView) convertView.findViewById(R.id.tvw_con_medic_tipo_item);
			TextView tvwAndamento = (TextView) convertView.findViewById(R.id.tvw_con_medic_andamento);
			tvwNome.setText(item.nome);
			tvwAndamento.setText(item.getAndamento());
			tvwAndamento.setTextColor(item.getPercAndamento() > PERCENTUAL_MINIMO_VERDE ? ThemeUtils.COLOR_GREEN : ThemeUtils.COLOR_RED);
			
			return convertView;
		}
		
		public void atualizarItens(){
			// Replaces the whole list, then notifyDataSetChanged makes the grid redraw with the
			// new items.
			mItens = ItemContrato.findByMedicao(medicao);
			notifyDataSetChanged();
		}
		
	}
	
}
