/*
 * Lists the measurements of one status in the table that ListaTabelaActivity manages, one row per
 * measurement with its contract's data. A radio group picks the status, with pending as the
 * default and as the fallback, and each change re-queries and redraws. Tapping a row opens
 * ContratoActivity for that contract and measurement, in edit mode only when pending measurements
 * are listed. An empty result shows a notice dialog instead of rows.
 */
package br.gov.sydenia.siesc.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TableRow;

import br.gov.sydenia.siesc.R;
import br.gov.sydenia.siesc.model.Contrato;
import br.gov.sydenia.siesc.model.Medicao;
import br.gov.sydenia.siesc.model.enums.Status;
import br.gov.sydenia.siesc.util.TabelaUtil;

import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.lancamento)
public class LancamentoActivity extends ListaTabelaActivity implements RadioGroup.OnCheckedChangeListener, DialogInterface.OnClickListener {
	
	private List<Medicao> medicoes;
	/**
	 * Kept because onStart reloads with the current choice and executarEmModoEdicao reads it.
	 */
	private Status statusMedicoes;
	@InjectView(R.id.rgp_lancamento_situacao_medicoes) private RadioGroup rgpSituacao;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rgpSituacao.setOnCheckedChangeListener(this);
		statusMedicoes = Status.PENDENTE;
		// Runs after super.onCreate has set the annotated content view, because it looks views up
		// by id.
		inicializarComponentes();
	}

	@Override
	protected int getTituloAtividade() {
		return R.string.nom_lancamento;
	}

	@Override
	protected int getIdTabela() {
		return R.id.tlt_lancamento_contratos;
	}

	@Override
	protected int getIdSelecionarTodos() {
		return 0;
	}

	@Override
	protected int[] getColunasTabela() {
		int colunas[] = {R.string.no_contrato, R.string.no_medicao, R.string.tipo_intervencao, R.string.empresa, R.string.unid_fiscal, R.string.unid_gestora};
		return colunas;
	}

	@Override
	protected int getMensagemFinalizacao(boolean sucesso) {
		return 0;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Reloading in onStart means that returning from ContratoActivity shows measurements whose
		// status changed meanwhile.
		recuperarMedicoes(statusMedicoes);
		carregarTabela();
	}
	
	private void recuperarMedicoes(Status status){
		medicoes = Medicao.findByStatus(status);
	}

	@Override
	protected void carregarTabela() {
		// The superclass clears every row and adds the header again, so each call redraws from
		// scratch.
		super.carregarTabela();
		if (medicoes == null || medicoes.isEmpty()) {
			// A new dialog is shown on every empty load, including each radio change to an empty
			// status.
			criarPopupListaVazia();
		} else {
			for (Medicao medicao : medicoes) {
				incluirLinhaMedicao(medicao);
			}
			TabelaUtil.mudarCorLinhasTabela(getTabela());
		}
	}
	
	@Override
	protected void criarPopupListaVazia() {
		super.criarPopupListaVazia();
		// The superclass only builds the dialog. This adds the button, whose handler is the empty
		// onClick below, and shows it.
		alertaListaVazia.setNeutralButton(R.string.btn_ok, this);
		AlertDialog alerta = alertaListaVazia.create();
		alerta.show();
	}

	private void incluirLinhaMedicao(Medicao medicao) {
		TableRow linhaMedicao = new TableRow(this);
		// Every row shares ID_LINHA_TABELA, so onClick recognises any row by this id and finds its
		// Medicao through the tag.
		linhaMedicao.setId(ID_LINHA_TABELA);
		linhaMedicao.setTag(medicao);
		linhaMedicao.setGravity(Gravity.FILL_VERTICAL);
		linhaMedicao.setOnClickListener(this);
		Contrato contrato = medicao.getContrato();
		linhaMedicao.addView(TabelaUtil.criarCelulaTexto(this, contrato.numero, Gravity.CENTER));
		linhaMedicao.addView(TabelaUtil.criarCelulaTexto(this, Integer.toString(medicao.numMedicao), Gravity.CENTER));
		linhaMedicao.addView(TabelaUtil.criarCelulaTexto(this, contrato.interv, Gravity.LEFT));
		linhaMedicao.addView(TabelaUtil.criarCelulaTexto(this, contrato.empresa, Gravity.LEFT));
		linhaMedicao.addView(TabelaUtil.criarCelulaTexto(this, contrato.fiscal, Gravity.CENTER));
		linhaMedicao.addView(TabelaUtil.criarCelulaTexto(this, contrato.gestor, Gravity.CENTER));
		getTabela().addView(linhaMedicao);
	}
	
	private boolean executarEmModoEdicao(){
		// Only pending measurements open in edit mode. Sent and released ones open read-only.
		return statusMedicoes == Status.PENDENTE;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int idSelecionado) {
		switch (idSelecionado) {
		case R.id.rbn_lancamento_situacao_medicoes_enviadas:
			statusMedicoes = Status.ENVIADA;
			break;
		case R.id.rbn_lancamento_situacao_medicoes_disponibilizadas:
			statusMedicoes = Status.DISPONIBILIZADA;
			break;
		// Any unlisted radio id, including the pending one, falls back to PENDENTE.
		default:
			statusMedicoes = Status.PENDENTE;
			break;
		}
		
		recuperarMedicoes(statusMedicoes);
		carregarTabela();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case ID_LINHA_TABELA:
			// Marks the tapped row as selected before the next screen opens.
			v.setBackgroundColor(TabelaUtil.getColorTableLineSelected());
			Medicao medicao = (Medicao) v.getTag();
			Intent intent = new Intent(getApplicationContext(), ContratoActivity.class);
			intent.putExtra(PrincipalActivity.EXTRA_INT_NUM_CONTRATO, medicao.idContrato);
			intent.putExtra(PrincipalActivity.EXTRA_INT_NUM_MEDICAO, medicao.numMedicao);
			intent.putExtra(PrincipalActivity.EXTRA_BOL_MODO_EDICAO, executarEmModoEdicao());
			startActivity(intent);
			break;
		default:
			break;
		}

	}

}
