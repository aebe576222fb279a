/*
 * Shows one planning entry's progress and lets the user record it, in one of two modes chosen by
 * the detail's calculation form. In extension mode, three grids list the executed, attacked and
 * reversed segments. Segments are added from the km fields, or tapped to load them for change or
 * deletion. In unit mode, a single ItemAvancoMedicao holds a net quantity that is saved and closes
 * the screen. The planning and the item being edited are shared by all handlers, so the screen
 * must be built in onCreate before any click arrives.
 */
package br.gov.sydenia.siesc.view.avanco;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import br.gov.sydenia.siesc.R;
import br.gov.sydenia.siesc.exception.SIESCMobileException;
import br.gov.sydenia.siesc.model.ItemAvancoMedicao;
import br.gov.sydenia.siesc.model.Planejamento;
import br.gov.sydenia.siesc.model.TrechoPlanejamento;
import br.gov.sydenia.siesc.model.enums.FormaCalculo;
import br.gov.sydenia.siesc.model.enums.SituacaoAvanco;
import br.gov.sydenia.siesc.validation.ValidadorItemAvancoMedicao;
import br.gov.sydenia.siesc.view.PrincipalActivity;
import br.gov.sydenia.siesc.view.adapter.EnumAdapter;
import br.gov.sydenia.siesc.view.adapter.ItemAvancoMedicaoAdapter;
import br.gov.sydenia.siesc.view.avanco.vo.DetalheVO;
import br.gov.sydenia.siesc.view.filter.NumeroDecimalInputFilter;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Layout views are injected before onCreate's body runs, so the view fields are usable right after
 * super.onCreate.
 */
@ContentView(R.layout.con_avanc_dialogo_edit_item)
public class AvancoIncluirItemActivity extends RoboActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * Format text passed to the ER002 error message whenever a km or quantity field fails to
	 * parse.
	 */
	private static final String		FORMATO_CAMPO_KM_QTD	= "Decimal(4,2)";
	private static final String		PONTO					= ".";
	private static final String		VIRGULA					= ",";
	/**
	 * The three grid adapters are created only in extension mode; unit mode leaves them unset.
	 */
	private ItemAvancoMedicaoAdapter adapterAtacados;
	private ItemAvancoMedicaoAdapter adapterConcluidos;
	private ItemAvancoMedicaoAdapter adapterEstornados;
	@InjectView(R.id.btn_con_avanc_dialogo_edit_item_alterar)
	private Button					btnAlterar;
	@InjectView(R.id.btn_con_avanc_dialogo_edit_item_cancelar)
	private Button					btnCancelar;
	@InjectView(R.id.btn_con_avanc_dialogo_edit_item_excluir)
	private Button					btnExcluir;
	@InjectView(R.id.btn_con_avanc_dialogo_edit_item_fechar)
	private Button					btnFechar;
	@InjectView(R.id.btn_con_avanc_dialogo_edit_item_incluir)
	private Button					btnIncluir;
	/**
	 * Detail received through the intent; its calculation form decides which layout and which
	 * Incluir action are used.
	 */
	private DetalheVO				detalhe;
	@InjectView(R.id.ett_con_avanc_dialogo_edit_item_ext_km_fim)
	private EditText				ettExtKmFinal;
	@InjectView(R.id.ett_con_avanc_dialogo_edit_item_ext_km_ini)
	private EditText				ettExtKmInicial;
	@InjectView(R.id.ett_con_avanc_dialogo_edit_item_ext_observacao)
	private EditText				ettExtObservacao;
	@InjectView(R.id.ett_con_avanc_dialogo_edit_item_und_qtd_liq)
	private EditText				ettUndQtdLiquida;
	@InjectView(R.id.gvw_con_avanc_dialogo_edit_atacado_valores)
	private GridView				gvwExtAtacadoValores;
	@InjectView(R.id.gvw_con_avanc_dialogo_edit_concluido_valores)
	private GridView				gvwExtConcluidoValores;
	@InjectView(R.id.gvw_con_avanc_dialogo_edit_estorno_valores)
	private GridView				gvwExtEstornadoValores;
	/**
	 * In unit mode, the single record that holds the quantity; in extension mode, the segment last
	 * tapped in a grid and loaded into the fields.
	 */
	private ItemAvancoMedicao		itemAvancoMedicaoEdicao;
	/**
	 * Read from the intent and true when the extra is absent; when false, the screen only displays
	 * data.
	 */
	private boolean					modoEdicao;
	private Planejamento			planejamento;
	@InjectView(R.id.spn_con_avanc_dialogo_edit_item_ext_situacao)
	private Spinner					spnExtSituacao;
	@InjectView(R.id.tvw_con_avanc_dialogo_edit_atacado_label)
	private TextView				tvwAtacadoLabel;
	@InjectView(R.id.tvw_con_avanc_dialogo_edit_concluido_label)
	private TextView				tvwConcluidoLabel;
	@InjectView(R.id.tvw_con_avanc_dialogo_edit_item_detalhe_segmento)
	private TextView				tvwDetalheSegmento;
	@InjectView(R.id.tvw_con_avanc_dialogo_edit_estorno_label)
	private TextView				tvwEstornadoLabel;
	@InjectView(R.id.tvw_con_avanc_dialogo_edit_item_avanco)
	private TextView				tvwItemAvanco;
	@InjectView(R.id.tvw_con_avanc_dialogo_edit_item_subtrecho)
	private TextView				tvwSubtrecho;
	@InjectView(R.id.tvw_con_avanc_dialogo_edit_item_und_qtd_liq_medida)
	private TextView				tvwUndQtdLiquidaMedida;
	@InjectView(R.id.llt_con_avanc_dialogo_edit_item_extensao)
	private LinearLayout			viewExtensao;
	@InjectView(R.id.llt_con_avanc_dialogo_edit_item_unidade)
	private LinearLayout			viewUnidade;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Defaults to edit mode when the caller sets no flag.
		modoEdicao = getIntent().getBooleanExtra(PrincipalActivity.EXTRA_BOL_MODO_EDICAO, true);
		detalhe = (DetalheVO) getIntent().getSerializableExtra(PrincipalActivity.EXTRA_OBJ_DETALHE_VO);
		// The planning is loaded by the id carried in the detail, so the adapters and validators
		// see its stored segments.
		planejamento = Planejamento.load(detalhe.idPlanejamento);

		tvwItemAvanco.setText(planejamento.getItemAvanco().descItemAvanco);
		tvwSubtrecho.setText(detalhe.getSubtrecho());
		tvwDetalheSegmento.setText(detalhe.descricao + " / " + detalhe.getSegmentos());

		if (detalhe.formaCalculo == FormaCalculo.EXTENSAO)
		{
			configuraTelaTipoExtensao();
		}
		else
		{
			configuraTelaTipoUnidade();
		}

		btnIncluir.setOnClickListener(this);
		btnAlterar.setOnClickListener(this);
		btnExcluir.setOnClickListener(this);
		btnCancelar.setOnClickListener(this);
		btnFechar.setOnClickListener(this);

		// Desabilita visão de edição.
		if (!modoEdicao)
		{
			// Only Fechar stays visible in read-only mode.
			btnIncluir.setVisibility(View.GONE);
			btnAlterar.setVisibility(View.GONE);
			btnExcluir.setVisibility(View.GONE);
			btnCancelar.setVisibility(View.GONE);
		}
	}

	/**
	 * Configura tela para seção do tipo de cálculo extensão.
	 * 
	 */
	private void configuraTelaTipoExtensao()
	{
		// Shows the km section and the three situation grids, and hides the unit section.
		viewExtensao.setVisibility(View.VISIBLE);
		viewUnidade.setVisibility(View.GONE);

		tvwConcluidoLabel.setVisibility(View.VISIBLE);
		gvwExtConcluidoValores.setVisibility(View.VISIBLE);
		tvwAtacadoLabel.setVisibility(View.VISIBLE);
		gvwExtAtacadoValores.setVisibility(View.VISIBLE);
		tvwEstornadoLabel.setVisibility(View.VISIBLE);
		gvwExtEstornadoValores.setVisibility(View.VISIBLE);

		// Each adapter is bound to one situation, so the same planning is split across three
		// grids.
		adapterConcluidos = new ItemAvancoMedicaoAdapter(this, planejamento, SituacaoAvanco.EXECUTADO);
		gvwExtConcluidoValores.setAdapter(adapterConcluidos);
		gvwExtConcluidoValores.setOnItemClickListener(this);

		adapterAtacados = new ItemAvancoMedicaoAdapter(this, planejamento, SituacaoAvanco.ATACADO);
		gvwExtAtacadoValores.setAdapter(adapterAtacados);
		gvwExtAtacadoValores.setOnItemClickListener(this);

		adapterEstornados = new ItemAvancoMedicaoAdapter(this, planejamento, SituacaoAvanco.ESTORNO);
		gvwExtEstornadoValores.setAdapter(adapterEstornados);
		gvwExtEstornadoValores.setOnItemClickListener(this);

		ettExtKmInicial.setFilters(NumeroDecimalInputFilter.getInstancias());
		ettExtKmFinal.setFilters(NumeroDecimalInputFilter.getInstancias());
		// Inputs are locked when not in edit mode; observation starts disabled until a situation
		// is chosen.
		ettExtKmInicial.setEnabled(modoEdicao);
		ettExtKmFinal.setEnabled(modoEdicao);
		spnExtSituacao.setEnabled(modoEdicao);
		ettExtObservacao.setEnabled(false);

		EnumAdapter<SituacaoAvanco> adapterStatus = new EnumAdapter<SituacaoAvanco>(this, SituacaoAvanco.values(), getString(R.string.situacao));
		spnExtSituacao.setAdapter(adapterStatus);
		spnExtSituacao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				if (modoEdicao)
				{
					// Observation is editable only when an entry other than the first is selected,
					// and only in edit mode.
					ettExtObservacao.setEnabled(position > 0);
				}
			}

			public void onNothingSelected(AdapterView<?> parent)
			{
				ettExtObservacao.setEnabled(false);
			}
		});
	}

	/**
	 * Configura tela para seção do tipo de cálculo unidade.
	 * 
	 */
	private void configuraTelaTipoUnidade()
	{
		// Hides every grid and shows only the quantity field with its unit.
		viewExtensao.setVisibility(View.GONE);
		viewUnidade.setVisibility(View.VISIBLE);

		tvwConcluidoLabel.setVisibility(View.GONE);
		gvwExtConcluidoValores.setVisibility(View.GONE);
		tvwAtacadoLabel.setVisibility(View.GONE);
		gvwExtAtacadoValores.setVisibility(View.GONE);
		tvwEstornadoLabel.setVisibility(View.GONE);
		gvwExtEstornadoValores.setVisibility(View.GONE);

		ettUndQtdLiquida.setEnabled(modoEdicao);
		ettUndQtdLiquida.setFilters(NumeroDecimalInputFilter.getInstancias());

		Planejamento p = new Planejamento();
		p.idPlanejamento = detalhe.idPlanejamento;
		// Reuses the first stored record of this planning, if one exists.
		itemAvancoMedicaoEdicao = ItemAvancoMedicao.findFirstByPlanejamento(p.idPlanejamento);

		if (itemAvancoMedicaoEdicao == null)
		{
			itemAvancoMedicaoEdicao = new ItemAvancoMedicao();
			itemAvancoMedicaoEdicao.idItemAvanco = detalhe.idItemAvanco;
			itemAvancoMedicaoEdicao.idPlanejamento = detalhe.idPlanejamento;
			itemAvancoMedicaoEdicao.situacao = SituacaoAvanco.EXECUTADO;
			// Starts at 0 like the 0-0 records from the service, since the quantity is read back as kmFinal - kmInicial.
			itemAvancoMedicaoEdicao.kmInicial = 0F;
		}

		if (!detalhe.isQtdLiqConcluidaVazia())
		{
			// The formatted quantity has its comma replaced by a dot so Float.parseFloat can read
			// it back, e.g. "12,50" becomes "12.50".
			ettUndQtdLiquida.setText(itemAvancoMedicaoEdicao.getExtensaoFormatada().replace(VIRGULA, PONTO));
		}
		tvwUndQtdLiquidaMedida.setText(detalhe.unidade);

		if (modoEdicao)
		{
			// In edit mode the two buttons become OK and Cancel, since Incluir here saves the
			// quantity instead of adding a segment.
			btnIncluir.setText(R.string.btn_ok);
			btnFechar.setText(R.string.btn_cancelar);
		}
	}

	/**
	 * Limpa campos e notifica alterações nos adapters de item.
	 * 
	 */
	private void atualizarTela()
	{
		// Fields are cleared first, then each adapter reloads its items for its own situation so
		// the grids show the latest saved data.
		limpaCampos();
		adapterConcluidos.atualizarItens(SituacaoAvanco.EXECUTADO);
		adapterAtacados.atualizarItens(SituacaoAvanco.ATACADO);
		adapterEstornados.atualizarItens(SituacaoAvanco.ESTORNO);
	}

	/**
	 * Cria caixa de diálogo para exibição de erro.
	 * 
	 * @param msg
	 *            Mensagem.
	 */
	private void criarAlertaErro(String msg)
	{
		// The dialog cannot be dismissed by back or outside touch; OK just closes it.
		AlertDialog.Builder construtor = new AlertDialog.Builder(this);

		construtor.setCancelable(false);
		construtor.setIcon(R.drawable.ico_alerta_atencao);
		construtor.setTitle(R.string.alerta_titulo_erro);
		construtor.setMessage(msg);
		construtor.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});

		AlertDialog alerta = construtor.create();
		alerta.show();
	}

	/**
	 * Restaura botões ao estado inicial.
	 * 
	 */
	private void resetBotoes()
	{
		// Returns to the add mode that is shown before any segment is tapped.
		btnIncluir.setVisibility(View.VISIBLE);
		btnFechar.setVisibility(View.VISIBLE);
		btnAlterar.setVisibility(View.GONE);
		btnExcluir.setVisibility(View.GONE);
		btnCancelar.setVisibility(View.GONE);
	}

	/**
	 * Limpa campos da tela.
	 * 
	 */
	private void limpaCampos()
	{
		// The spinner returns to its first entry and observation is locked again, matching the
		// state the selection listener gives to the first entry.
		ettExtKmInicial.setText(null);
		ettExtKmFinal.setText(null);
		ettExtObservacao.setText(null);
		ettExtObservacao.setEnabled(false);
		spnExtSituacao.setSelection(0);
	}

	/**
	 * Ação ao clicar no botão Incluir.
	 * 
	 */
	private void incluirSegmento()
	{
		// A null result means parsing or validation failed and the error was already shown, so
		// nothing is saved.
		ItemAvancoMedicao itemAvancoMedicao = recuperarItemAvancoMedicao(true);
		if (itemAvancoMedicao != null)
		{
			// Ids come from the loaded planning, not from the fields, so the new segment always
			// belongs to it.
			itemAvancoMedicao.idItemAvanco = planejamento.idItemAvanco;
			itemAvancoMedicao.idPlanejamento = planejamento.idPlanejamento;
			itemAvancoMedicao.save();

			// The planning's in-memory list is updated too, so later validations on this screen
			// count the new segment.
			planejamento.incluirItemAvancoMedicao(itemAvancoMedicao);

			atualizarTela();
		}
	}

	/**
	 * Grava a quantidade líquida concluída informada e fecha a tela.
	 * 
	 */
	private void atualizarQtdLiquidaConcluida()
	{
		try
		{
			// Empty or non-numeric text throws NumberFormatException, which shows the error and
			// keeps the screen open.
			Float valor = Float.parseFloat(ettUndQtdLiquida.getText().toString());
			// The quantity goes into kmFinal; with kmInicial at 0 the extension equals the value,
			// e.g. 7.5 gives 7.5 - 0 = 7.5.
			itemAvancoMedicaoEdicao.kmFinal = valor;
			itemAvancoMedicaoEdicao.save();

			finish();
		}
		catch (NumberFormatException e)
		{
			criarAlertaErro(getString(R.string.ER002, ettUndQtdLiquida.getHint(), FORMATO_CAMPO_KM_QTD));
		}
	}

	/**
	 * Ação ao clicar no botão Alterar.
	 * 
	 */
	private void alterarItemAvancoMedicao()
	{
		// With criarNovo false, the fields are written onto the edited instance itself before
		// validation runs.
		ItemAvancoMedicao itemAvancoMedicao = recuperarItemAvancoMedicao(false);
		if (itemAvancoMedicao != null)
		{
			itemAvancoMedicaoEdicao.kmInicial = itemAvancoMedicao.kmInicial;
			itemAvancoMedicaoEdicao.kmFinal = itemAvancoMedicao.kmFinal;
			itemAvancoMedicaoEdicao.situacao = itemAvancoMedicao.situacao;
			itemAvancoMedicaoEdicao.observacao = itemAvancoMedicao.observacao;
			itemAvancoMedicaoEdicao.save();

			// After a successful save the buttons go back to add mode and the fields are cleared.
			resetBotoes();
			atualizarTela();
		}
	}

	/**
	 * Ação ao clicar no botão Excluir.
	 * 
	 */
	private void excluirItemAvancoMedicao()
	{
		AlertDialog.Builder construtor = new AlertDialog.Builder(this);

		construtor.setCancelable(false);
		construtor.setIcon(R.drawable.ico_alerta_atencao);
		construtor.setTitle(R.string.AL000);
		// Confirmation names the segment through its formatted text.
		construtor.setMessage(getString(R.string.AL001, "o segmento " + itemAvancoMedicaoEdicao.getSegmentoFormatado()));
		construtor.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// The segment is removed from the planning's list before it is deleted from
				// storage, so the in-memory data matches what is saved.
				planejamento.removerItemAvancoMedicao(itemAvancoMedicaoEdicao);
				itemAvancoMedicaoEdicao.delete();

				resetBotoes();
				atualizarTela();
			}
		});
		construtor.setNegativeButton(R.string.nao, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
			}
		});

		AlertDialog alerta = construtor.create();
		alerta.show();
	}

	/**
	 * Recupera item de avanço segundo informações dos campos da tela.
	 * 
	 * @param criarNovo
	 *            Indicador de criação de nova instância.
	 * @return Instância de item de avanço.
	 */
	private ItemAvancoMedicao recuperarItemAvancoMedicao(boolean criarNovo)
	{
		ItemAvancoMedicao itemAvancoMedicao = null;

		try
		{
			try
			{
				// A new instance is used for Incluir; for Alterar the edited segment is filled
				// directly.
				itemAvancoMedicao = criarNovo ? new ItemAvancoMedicao() : itemAvancoMedicaoEdicao;
				// Both km fields must parse; an empty field throws NumberFormatException like any
				// bad text.
				itemAvancoMedicao.kmInicial = Float.parseFloat(ettExtKmInicial.getText().toString());
				itemAvancoMedicao.kmFinal = Float.parseFloat(ettExtKmFinal.getText().toString());
				itemAvancoMedicao.situacao = (SituacaoAvanco) spnExtSituacao.getSelectedItem();
				itemAvancoMedicao.observacao = ettExtObservacao.getText().toString();

				// Validators run in order: situation, then previous executions, then the current
				// one; the first SIESCMobileException stops the rest and its message is shown.
				ValidadorItemAvancoMedicao.validarSituacao(AvancoIncluirItemActivity.this, itemAvancoMedicao);
				ValidadorItemAvancoMedicao.validarItemAvancoMedicaoExecucoesAnteriores(AvancoIncluirItemActivity.this, planejamento, itemAvancoMedicao);
				ValidadorItemAvancoMedicao.validarItemAvancoMedicaoExecucaoAtual(AvancoIncluirItemActivity.this, planejamento, itemAvancoMedicao);
			}
			catch (NumberFormatException e)
			{
				// One message covers both km fields by joining their hints with a slash.
				criarAlertaErro(getString(R.string.ER002, ettExtKmInicial.getHint() + "/" + ettExtKmFinal.getHint(), FORMATO_CAMPO_KM_QTD));
				itemAvancoMedicao = null;
			}
			catch (SIESCMobileException e)
			{
				criarAlertaErro(e.getMessage());
				itemAvancoMedicao = null;
			}
		}
		catch (Throwable e)
		{
			// Demais falhas também devolvem null, e nada é gravado.
			itemAvancoMedicao = null;
		}

		return itemAvancoMedicao;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// Incluir adds a segment in extension mode and saves the quantity in unit mode.
			case R.id.btn_con_avanc_dialogo_edit_item_incluir:
				if (detalhe.formaCalculo == FormaCalculo.EXTENSAO)
				{
					incluirSegmento();
				}
				else
				{
					atualizarQtdLiquidaConcluida();
				}
				break;

			case R.id.btn_con_avanc_dialogo_edit_item_alterar:
				alterarItemAvancoMedicao();
				break;

			case R.id.btn_con_avanc_dialogo_edit_item_excluir:
				excluirItemAvancoMedicao();
				break;

			// Cancel drops the tapped segment's edit state and empties the fields.
			case R.id.btn_con_avanc_dialogo_edit_item_cancelar:
				resetBotoes();
				atualizarTela();
				break;

			case R.id.btn_con_avanc_dialogo_edit_item_fechar:
				finish();
				break;

			// Any other view id also closes the screen.
			default:
				finish();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		Log.d(getClass().getSimpleName(), "onItemClick(" + position + ")");
		TrechoPlanejamento trecho = null;

		// The grid is found from the parent's id; anything other than the executed or attacked
		// grid is handled as the reversed grid.
		if (parent.getId() == R.id.gvw_con_avanc_dialogo_edit_concluido_valores)
		{
			trecho = (TrechoPlanejamento) gvwExtConcluidoValores.getItemAtPosition(position);
		}
		else if (parent.getId() == R.id.gvw_con_avanc_dialogo_edit_atacado_valores)
		{
			trecho = (TrechoPlanejamento) gvwExtAtacadoValores.getItemAtPosition(position);
		}
		else
		{
			trecho = (TrechoPlanejamento) gvwExtEstornadoValores.getItemAtPosition(position);
		}

		// Only editable entries are loaded. The cast requires each editable entry to be an
		// ItemAvancoMedicao; a non-editable tap just clears the fields.
		if (trecho.isEditavel())
		{
			itemAvancoMedicaoEdicao = ((ItemAvancoMedicao) trecho);
			// Values are written with Float.toString, e.g. 1.5F becomes "1.5", which parses back
			// on save.
			ettExtKmInicial.setText(Float.toString(itemAvancoMedicaoEdicao.kmInicial));
			ettExtKmFinal.setText(Float.toString(itemAvancoMedicaoEdicao.kmFinal));
			// The situation's code is used directly as the spinner position.
			spnExtSituacao.setSelection(itemAvancoMedicaoEdicao.situacao.getCodigo());
			ettExtObservacao.setText(itemAvancoMedicaoEdicao.observacao);

			if (modoEdicao)
			{
				// In edit mode the buttons switch to Alterar, Excluir and Cancelar for the loaded
				// segment.
				btnIncluir.setVisibility(View.GONE);
				btnFechar.setVisibility(View.GONE);
				btnAlterar.setVisibility(View.VISIBLE);
				btnExcluir.setVisibility(View.VISIBLE);
				btnCancelar.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			limpaCampos();
		}
	}
}
