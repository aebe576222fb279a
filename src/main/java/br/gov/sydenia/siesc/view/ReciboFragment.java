package br.gov.sydenia.siesc.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.gov.sydenia.siesc.R;
import br.gov.sydenia.siesc.model.Medicao;
import br.gov.sydenia.siesc.view.format.SimpleDateFormat;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

/**
 * Fragmento responsável por exibir os dados principais referentes ao recibo da medição enviada para o servidor
 * 
 */
public class ReciboFragment extends RoboFragment {

	/** Medição */
	private Medicao medicao;

	/** Label para exibir o número do protocolo da medição */
	@InjectView(R.id.tvw_con_recibo_protocolo)		private TextView tvwProtocolo;

	/** Label para exibir o usuário que realizou o registro da medicação */
	@InjectView(R.id.tvw_con_recibo_usuario)		private TextView tvwUsuario;

	/** Label para exibir a data e a hora do registro da medição no servidor */
	@InjectView(R.id.tvw_con_recibo_data_hora)		private TextView tvwDataHora;

	/**
	 * Necessário para que o Android possa recriar o fragmento; a medição vem dos argumentos.
	 */
	public ReciboFragment() {
	}

	/**
	 * Construtor
	 * @param medicao {@link Medicao} 
	 */
	public ReciboFragment(final Medicao medicao) {
		super();
		// The measurement goes in the fragment arguments, so a fragment the system recreates has it
		// too; onActivityCreated reads it back and onStart reads it again on every start.
		Bundle argumentos = new Bundle();
		argumentos.putSerializable("medicao", medicao);
		setArguments(argumentos);
	}

	/* (non-Javadoc)
	 * @see roboguice.fragment.RoboFragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		medicao = (Medicao) getArguments().getSerializable("medicao");
	}

	/* (non-Javadoc)
	 * @see roboguice.fragment.RoboFragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The title is set here, so it is applied each time the view is created, including when
		// the fragment is shown again.
		PrincipalActivity.setTitle(getActivity(), R.string.nom_lancamento, R.string.nom_con_recibo);
		return inflater.inflate(R.layout.con_recibo, container, false);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
		// The labels are filled here, because the injected views are only bound after the view has
		// been created. They are refilled on every start from the same measurement.
		tvwProtocolo.setText(medicao.protocolo);
		tvwUsuario.setText(medicao.usuario);
		tvwDataHora.setText(SimpleDateFormat.formatWithHour(medicao.dataHoraEnvio));
	}

}
