/*
 * Shows the progress items of a measurement as nested blocks. Each time the fragment resumes, it
 * reloads the plannings for the measurement and rebuilds the screen: one collapsible block per
 * progress item, a section per subsection inside it, and each section holds a table of detail
 * rows. The measurement and the edit mode travel in the fragment arguments and are read back in
 * onActivityCreated, so both constructors end up in the same state after Android recreates the
 * fragment. Tapping a detail row that is not calculated as a percentage opens
 * AvancoIncluirItemActivity with that detail and the edit mode.
 */
package br.gov.sydenia.siesc.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import br.gov.sydenia.siesc.R;
import br.gov.sydenia.siesc.model.Medicao;
import br.gov.sydenia.siesc.model.Planejamento;
import br.gov.sydenia.siesc.model.enums.FormaCalculo;
import br.gov.sydenia.siesc.util.TabelaUtil;
import br.gov.sydenia.siesc.util.ThemeUtils;
import br.gov.sydenia.siesc.view.avanco.AvancoIncluirItemActivity;
import br.gov.sydenia.siesc.view.avanco.vo.DetalheVO;
import br.gov.sydenia.siesc.view.avanco.vo.ItemAvancoVO;
import br.gov.sydenia.siesc.view.avanco.vo.SubtrechoVO;

import com.google.inject.Inject;

import java.util.List;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

/**
 * Fragment para exibição dos itens de avanço da medição
 */
public class AvancoFragment extends RoboFragment {
	/**
	 * The comparison with this value is strictly greater, so an item at exactly 75.0 percent is
	 * shown in red and one at 75.1 in green.
	 */
	private static final Float PERCENTUAL_MINIMO_VERDE = 75.0F;

	/**
	 * Every block is added to this container, and it is emptied at the start of each rebuild.
	 */
	@InjectView(R.id.llt_con_avanc_itens)
	private LinearLayout layoutPrincipal;

	/**
	 * This injected inflater builds the item and subsection layouts. It is separate from the
	 * inflater parameter that onCreateView uses.
	 */
	@Inject
	private LayoutInflater inflater;

	/**
	 * This is set in onActivityCreated, so the row and header builders that create views with it
	 * can only run after that call, as they do from onResume.
	 */
	private Context contexto;

	private Medicao medicao;

	/**
	 * A new block starts only when idItemAvanco differs from the previous element's. All plannings
	 * of one item must therefore be adjacent to produce a single block.
	 */
	private List<Planejamento> planejamentos;
	
	private boolean modoEdicao;
	
	/**
	 * Necessário para que o Android possa recriar o fragmento; a medição e o modo vêm dos argumentos.
	 */
	public AvancoFragment() {
	}

	/**
	 * The values go into arguments instead of fields, so the empty constructor used on recreation
	 * still finds them. The measurement must be Serializable to go into the Bundle.
	 */
	public AvancoFragment(Medicao medicao, boolean modoEdicao) {
		Bundle argumentos = new Bundle();
		argumentos.putSerializable("medicao", medicao);
		argumentos.putBoolean(PrincipalActivity.EXTRA_BOL_MODO_EDICAO, modoEdicao);
		setArguments(argumentos);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.contexto = getActivity();
		// Reading here covers both the fragment built by the two-argument constructor and one
		// recreated by the system.
		this.medicao = (Medicao) getArguments().getSerializable("medicao");
		this.modoEdicao = getArguments().getBoolean(PrincipalActivity.EXTRA_BOL_MODO_EDICAO);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		PrincipalActivity.setTitle(getActivity(), R.string.nom_lancamento, R.string.nom_con_avanc);

		return inflater.inflate(R.layout.con_avanc, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The query and the rebuild run on every resume, including the return from the inclusion
		// activity opened by a detail row.
		planejamentos = Planejamento.findByMedicao(medicao);
		listarItensAvanco();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void listarItensAvanco() {
		// Zero is the starting sentinel, so a planning with idItemAvanco 0 at the head of the list
		// produces no block.
		long ultimoIdItemAvanco = 0;

		// Without this, each resume would append a second copy of every block.
		this.layoutPrincipal.removeAllViews();

		for (Planejamento planejamento : planejamentos) {
			if (ultimoIdItemAvanco != planejamento.idItemAvanco) {
				ItemAvancoVO itemAvancoVO = new ItemAvancoVO(planejamento.idItemAvanco, planejamento.getItemAvanco().descItemAvanco);
				// The whole planning list is passed, not only the current planning, so the value
				// object can gather data from every planning in the list.
				itemAvancoVO.montarVO(planejamentos);

				LinearLayout viewItemAvanco = criarViewItemAvanco(itemAvancoVO);
				LinearLayout viewSubtrechos = (LinearLayout) viewItemAvanco.findViewById(R.id.llt_subtrechos);

				for (SubtrechoVO subtrecho : itemAvancoVO.subtrechos) {
					LinearLayout viewSubtrecho = criarViewSubtrecho(subtrecho);

					TableLayout tabelaDetalhes = (TableLayout) viewSubtrecho.findViewById(R.id.tlt_detalhes_subtrecho);

					// cria o cabecalho da tabela de detalhes e exibe de detalhes
					tabelaDetalhes.addView(criarLinhaCabecalho());

					// The header is added before the detail rows, and mudarCorLinhasTabela runs
					// only after the table is complete, so the coloring sees every row.
					for (DetalheVO detalhe : subtrecho.detalhes) {
						tabelaDetalhes.addView(criarViewDetalhe(detalhe));
					}

					// muda a cor de cada linha de detalhe
					TabelaUtil.mudarCorLinhasTabela(tabelaDetalhes);

					viewSubtrechos.addView(viewSubtrecho); // adiciona o
																																																																																// subtrecho
				}
				layoutPrincipal.addView(viewItemAvanco); // adiciona ao layout
																																																												// principal
			}

			// This is updated on every pass, even when no block was created, so the next
			// comparison is always against the immediately preceding planning.
			ultimoIdItemAvanco = planejamento.idItemAvanco;
		}
	}

	/**
	 * Cria a linha com o cabeçalho da tabela de detalhes
	 * 
	 * @return
	 */
	private TableRow criarLinhaCabecalho() {
		// These six headers line up with the six cells that criarViewDetalhe adds, in the same
		// order. Adding or moving a column means changing both places.
		int[] textosCabecalho = new int[] { R.string.detalhe, R.string.segmento, R.string.qtd_total,
				R.string.qtd_liq_atacada, R.string.qtd_liq_concluida, R.string.qtd_liq_acumulada };

		return TabelaUtil.criarLinhaCabecalho(contexto, textosCabecalho, ThemeUtils.TEXT_SIZE_14DP, ThemeUtils.PADDING_COMP_VISUAL_5DP);
	}

	/**
	 * Cria a view referente ao detalhe passado por parâmetro
	 * 
	 * @param detalhe
	 * @return
	 */
	private View criarViewDetalhe(final DetalheVO detalhe) {
		TableRow row = new TableRow(contexto);
		row.setPadding(ThemeUtils.PADDING_COMP_VISUAL_5DP, ThemeUtils.PADDING_COMP_VISUAL_10DP, ThemeUtils.PADDING_COMP_VISUAL_5DP, ThemeUtils.PADDING_COMP_VISUAL_10DP);

		// Percentage details get no listener, so tapping them does nothing and they cannot be
		// opened for editing.
		if (detalhe.formaCalculo != FormaCalculo.PERCENTUAL) {
			row.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// muda a cor de fundo da linha selecionada
					v.setBackgroundColor(TabelaUtil.getColorTableLineSelected());

					// The detail object travels as an extra, so it must stay serializable through
					// the Intent. The edit mode is passed along so the next screen gets the same
					// mode.
					Intent i = new Intent(AvancoFragment.this.getActivity(), AvancoIncluirItemActivity.class);
					i.putExtra(PrincipalActivity.EXTRA_OBJ_DETALHE_VO, detalhe);
					i.putExtra(PrincipalActivity.EXTRA_BOL_MODO_EDICAO, modoEdicao);
					startActivity(i);
				}
			});
		}

		TextView textDetalhe = new TextView(contexto);
		textDetalhe.setText(detalhe.descricao);
		
		// A detail with an empty description shows a centered blank cell instead of left-aligned
		// text.
		if (detalhe.isDescricaoVazia()) {
			textDetalhe.setGravity(Gravity.CENTER); 
		} else {
			// Alinha a decrição a esquerda se a mesma não estiver vazia
			textDetalhe.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT); 
		}
		row.addView(textDetalhe);

		TextView textSegmento = new TextView(contexto);
		textSegmento.setText(detalhe.getSegmentos());
		textSegmento.setGravity(Gravity.CENTER);
		row.addView(textSegmento);

		TextView textTotal = new TextView(contexto);
		textTotal.setText(detalhe.getQtdTotalFormatada());
		textTotal.setGravity(Gravity.CENTER);
		row.addView(textTotal);

		TextView textAtacada = new TextView(contexto);
		textAtacada.setText(detalhe.getQtdLiqAtacadaFormatada());
		textAtacada.setGravity(Gravity.CENTER);
		row.addView(textAtacada);

		TextView textConcluida = new TextView(contexto);
		textConcluida.setText(detalhe.getQtdLiqConcluidaFormatada());
		textConcluida.setGravity(Gravity.CENTER);
		row.addView(textConcluida);

		TextView textAcumulada = new TextView(contexto);
		textAcumulada.setText(detalhe.getQtdAcumuladaFormatada());
		textAcumulada.setGravity(Gravity.CENTER);
		row.addView(textAcumulada);

		return row;
	}

	/**
	 * Cria uma view para o subtrecho passado por parâmetro
	 * 
	 * @param subtrecho
	 * @return
	 */
	private LinearLayout criarViewSubtrecho(SubtrechoVO subtrecho) {
		LinearLayout viewSubtrecho = (LinearLayout) inflater.inflate(R.layout.con_avanc_subtrecho, null);
		viewSubtrecho.setClickable(true);
		viewSubtrecho.setPadding(ThemeUtils.PADDING_COMP_VISUAL_10DP, ThemeUtils.PADDING_COMP_VISUAL_0DP, ThemeUtils.PADDING_COMP_VISUAL_0DP, ThemeUtils.PADDING_COMP_VISUAL_0DP);

		TextView textSubtrecho = (TextView) viewSubtrecho.findViewById(R.id.tvw_desc_subtrecho);
		TableLayout tableSubtrecho = (TableLayout) viewSubtrecho.findViewById(R.id.tlt_detalhes_subtrecho);
		tableSubtrecho.setClickable(true);
		tableSubtrecho.setPadding(ThemeUtils.PADDING_COMP_VISUAL_20DP, ThemeUtils.PADDING_COMP_VISUAL_0DP, ThemeUtils.PADDING_COMP_VISUAL_0DP, ThemeUtils.PADDING_COMP_VISUAL_0DP);

		textSubtrecho.setText(subtrecho.descricao);
		textSubtrecho.setTypeface(Typeface.DEFAULT_BOLD);
		textSubtrecho.setPadding(ThemeUtils.PADDING_COMP_VISUAL_0DP, ThemeUtils.PADDING_COMP_VISUAL_10DP, ThemeUtils.PADDING_COMP_VISUAL_0DP, ThemeUtils.PADDING_COMP_VISUAL_0DP);

		return viewSubtrecho;
	}

	/**
	 * Cria a view referente ao item de avanço passado por parâmetro
	 * 
	 * @param itemAvancoVO
	 * @return
	 */
	private LinearLayout criarViewItemAvanco(ItemAvancoVO itemAvancoVO) {
		// recupera a view do item de avanco definida no arquivo XML
		LinearLayout viewItemAvanco = (LinearLayout) inflater.inflate(R.layout.con_avanc_item, null);
		// A click anywhere on the item block is forwarded to the expand button through
		// performClick, so the toggle logic exists in one place only.
		viewItemAvanco.setPadding(ThemeUtils.PADDING_COMP_VISUAL_5DP, ThemeUtils.PADDING_COMP_VISUAL_15DP, ThemeUtils.PADDING_COMP_VISUAL_5DP, ThemeUtils.PADDING_COMP_VISUAL_15DP);
		viewItemAvanco.setClickable(true);
		viewItemAvanco.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ImageButton buttonItem = (ImageButton) v.findViewById(R.id.btn_expandir_item_avanco);
				buttonItem.performClick();
			}
		});

		// nas variaveis abaixo efetua o lookup para recuperar o icone para
		// expandir/minimizar
		ImageButton iconeItem = (ImageButton) viewItemAvanco.findViewById(R.id.btn_expandir_item_avanco);
		TextView descItemAvanco = (TextView) viewItemAvanco.findViewById(R.id.tvw_desc_item_avanco);
		TextView descPercConcluido = (TextView) viewItemAvanco.findViewById(R.id.tvw_andamento_item_avanco);
		LinearLayout subtrechos = (LinearLayout) viewItemAvanco.findViewById(R.id.llt_subtrechos);

		// altera os dados do item de avanço para a descrição do item e o
		// percentual concluído
		descItemAvanco.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		descItemAvanco.setText(itemAvancoVO.descricao);
		descItemAvanco.setTypeface(Typeface.DEFAULT_BOLD);

		// When this returns false, the percentage view keeps its layout defaults and shows no
		// progress text.
		if (itemAvancoVO.mostraPercentualAndamento()) {
			descPercConcluido.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			descPercConcluido.setText(itemAvancoVO.getAndamento());

			// Se o percentual de andamento estiver acima de 75% fica verde
			descPercConcluido.setTextColor(itemAvancoVO.getPercAndamento() > PERCENTUAL_MINIMO_VERDE
					? ThemeUtils.COLOR_GREEN : ThemeUtils.COLOR_RED);
		}

		// nas variaveis abaixo define os dados de ação para o botão
		iconeItem.setTag(subtrechos);
		// The listener gets the subsection container from the button's tag, set just above, rather
		// than from a captured variable.
		iconeItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// executa a ação de expandir/minimizar
				View subtrechos = (View) v.getTag();

				Drawable drawable;

				// The toggle decides from the container's current visibility, not from the icon.
				// GONE also frees the space the subsections occupied.
				if (subtrechos.getVisibility() == View.VISIBLE) {
					subtrechos.setVisibility(View.GONE);
					drawable = ThemeUtils.getDrawableMinimized();
				} else {
					subtrechos.setVisibility(View.VISIBLE);
					drawable = ThemeUtils.getDrawableMaximized();
				}

				((ImageButton) v).setBackgroundDrawable(drawable);
			}
		});
		// The button starts with the maximized icon, and each click replaces it according to the
		// new visibility.
		iconeItem.setBackgroundDrawable(ThemeUtils.getDrawableMaximized());

		return viewItemAvanco;
	}
}
