package br.gov.sydenia.siesc.view.medicao;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import br.gov.sydenia.siesc.R;
import br.gov.sydenia.siesc.model.ItemContrato;
import br.gov.sydenia.siesc.model.ItemDerivado;
import br.gov.sydenia.siesc.model.ItemMedicao;
import br.gov.sydenia.siesc.model.Medicao;
import br.gov.sydenia.siesc.util.ParsingUtil;
import br.gov.sydenia.siesc.util.TabelaUtil;
import br.gov.sydenia.siesc.view.PrincipalActivity;
import br.gov.sydenia.siesc.view.dialog.AlertDialogHelper;
import br.gov.sydenia.siesc.view.filter.NumeroDecimalInputFilter;
import br.gov.sydenia.siesc.view.format.SimpleDecimalFormat;

import java.util.ArrayList;
import java.util.List;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

/**
 * Fragmento que lista os itens de serviço de um item de contrato da medição, com suas
 * quantidades e valores. Em modo de edição a quantidade desta medição de cada item não derivado
 * é digitada e gravada pelo botão salvar.
 */
public class MedicaoItensFragment extends RoboFragment implements View.OnClickListener {

	private static final float TAMANHO_FONTE = 14f;
	private static final int CASAS_DECIMAIS = 2;
	/** Largura máxima, em dp, da coluna de descrição do serviço */
	private static final float LARGURA_DESCRICAO = 200f;

	/**
	 * Quantidade com até 7 dígitos inteiros e 2 decimais (o filtro padrão aceita só 4 inteiros).
	 */
	private static final InputFilter[] FILTROS_QUANTIDADE = new InputFilter[] { NumeroDecimalInputFilter.criarInstancia(10, CASAS_DECIMAIS) };

	@InjectView(R.id.tvw_con_medic_itens_tipo) private TextView tvwTipo;
	@InjectView(R.id.btn_con_medic_itens_salvar) private Button btnSalvar;
	@InjectView(R.id.tlt_con_medic_itens) private TableLayout tabela;

	private Context contexto;
	private Medicao medicao;
	private ItemContrato itemContrato;
	private boolean modoEdicao;

	/** Campos de quantidade da tabela; cada um guarda no tag o seu {@link ItemMedicao} */
	private List<EditText> camposQuantidade = new ArrayList<EditText>();

	/**
	 * Necessário para que o Android possa recriar o fragmento; a medição, o item e o modo vêm dos
	 * argumentos.
	 */
	public MedicaoItensFragment() {
	}

	public MedicaoItensFragment(Medicao medicao, ItemContrato itemContrato, boolean modoEdicao) {
		Bundle argumentos = new Bundle();
		argumentos.putSerializable("medicao", medicao);
		argumentos.putSerializable("itemContrato", itemContrato);
		argumentos.putBoolean(PrincipalActivity.EXTRA_BOL_MODO_EDICAO, modoEdicao);
		setArguments(argumentos);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		contexto = getActivity();
		medicao = (Medicao) getArguments().getSerializable("medicao");
		itemContrato = (ItemContrato) getArguments().getSerializable("itemContrato");
		modoEdicao = getArguments().getBoolean(PrincipalActivity.EXTRA_BOL_MODO_EDICAO);
		tvwTipo.setText(itemContrato.nome);
		tabela.setStretchAllColumns(true);
		if (modoEdicao) {
			btnSalvar.setOnClickListener(this);
		} else {
			btnSalvar.setVisibility(View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		PrincipalActivity.setTitle(getActivity(), R.string.nom_lancamento, R.string.nom_con_medic);
		return inflater.inflate(R.layout.con_medic_itens, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();
		montarTabela();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_con_medic_itens_salvar:
			// fecha o teclado, pois o campo em foco sai da tela quando a tabela é refeita
			InputMethodManager inputManager = (InputMethodManager) contexto.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			salvar();
			break;
		default:
			break;
		}
	}

	/**
	 * Grava a quantidade digitada de cada item editável, recalcula os itens derivados da medição e
	 * refaz a tabela com os valores gravados. Em caso de erro a tabela fica como está, com o que foi
	 * digitado.
	 */
	private void salvar() {
		try {
			for (EditText campo : camposQuantidade) {
				ItemMedicao item = (ItemMedicao) campo.getTag();
				// Campo vazio (ou zero) grava 0, e recalcularValores anula os valores
				item.qtdAtual = ParsingUtil.recuperarFloatPrimitivo(campo);
				item.recalcularValores();
				item.save();
			}
			ItemDerivado.recalcularItensDerivadosParaMedicao(medicao);
		} catch (Exception e) {
			Log.e(getClass().getName(), getString(R.string.msg_erro_salvamento), e);
			AlertDialogHelper.show(contexto, getString(R.string.alerta_titulo_erro), getString(R.string.msg_erro_salvamento));
			return;
		}
		Toast.makeText(contexto, getString(R.string.msg_salvo), Toast.LENGTH_LONG).show();
		montarTabela();
	}

	/**
	 * Lê os itens do banco e refaz a tabela: cabeçalho, uma linha por item de serviço e a linha de
	 * subtotal.
	 */
	private void montarTabela() {
		List<ItemMedicao> itens = ItemMedicao.findByMedicaoItemContrato(medicao, itemContrato);

		tabela.removeAllViews();
		camposQuantidade.clear();

		int[] textosCabecalho = new int[] { R.string.item_servico, R.string.qtd_projeto, R.string.qtd_medida_anteriorm,
				R.string.qtd_desta_medicao, R.string.valor_unitario, R.string.valor_a_pi, R.string.valor_reajust };
		tabela.addView(TabelaUtil.criarLinhaCabecalho(contexto, textosCabecalho, TAMANHO_FONTE));

		float totalValorPI = 0f;
		float totalValorReajust = 0f;
		if (itens != null) {
			for (ItemMedicao item : itens) {
				tabela.addView(criarLinhaItem(item));
				if (item.valorPI != null) {
					totalValorPI += item.valorPI;
				}
				if (item.valorReajust != null) {
					totalValorReajust += item.valorReajust;
				}
			}
		}

		TableRow linhaTotal = criarLinhaTotal(totalValorPI, totalValorReajust);
		tabela.addView(linhaTotal);

		TabelaUtil.mudarCorLinhasTabela(tabela);
		linhaTotal.setBackgroundColor(TabelaUtil.getColorTableHeader());
	}

	private TableRow criarLinhaItem(ItemMedicao item) {
		TableRow linha = new TableRow(contexto);

		// A descrição do serviço quebra em linhas; as colunas que não cabem na tela rolam para o lado
		TextView descricao = TabelaUtil.criarCelulaTexto(contexto, item.descItemServico, Gravity.CENTER_VERTICAL | Gravity.LEFT, TAMANHO_FONTE);
		descricao.setMaxWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, LARGURA_DESCRICAO, getResources().getDisplayMetrics()));
		linha.addView(descricao);
		linha.addView(criarCelulaNumero(item.qtdPlanejada));
		linha.addView(criarCelulaNumero(item.qtdAnterior));

		// Itens derivados têm a quantidade calculada a partir dos itens base, por isso não são
		// editados
		if (modoEdicao && !item.derivado) {
			linha.addView(criarCampoQuantidade(item));
		} else {
			linha.addView(criarCelulaNumero(item.qtdAtual));
		}

		linha.addView(criarCelulaNumero(item.valorUnitario));
		linha.addView(criarCelulaNumero(item.valorPI));
		linha.addView(criarCelulaNumero(item.valorReajust));

		return linha;
	}

	private EditText criarCampoQuantidade(ItemMedicao item) {
		EditText campo = new EditText(contexto);
		campo.setTag(item);
		campo.setGravity(Gravity.RIGHT);
		campo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TAMANHO_FONTE);
		campo.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		// O texto é posto antes do filtro, que o descartaria se não coubesse no formato
		campo.setText(SimpleDecimalFormat.format(item.qtdAtual, CASAS_DECIMAIS));
		campo.setFilters(FILTROS_QUANTIDADE);
		camposQuantidade.add(campo);
		return campo;
	}

	private TableRow criarLinhaTotal(float totalValorPI, float totalValorReajust) {
		TableRow linha = new TableRow(contexto);

		TextView celulaRotulo = TabelaUtil.criarCelulaTexto(contexto, getString(R.string.subtotal), Gravity.CENTER_VERTICAL | Gravity.LEFT, TAMANHO_FONTE);
		celulaRotulo.setTypeface(Typeface.DEFAULT_BOLD);
		linha.addView(celulaRotulo);

		// quantidades e valor unitário não somam
		for (int i = 0; i < 4; i++) {
			linha.addView(TabelaUtil.criarCelulaTexto(contexto, "", Gravity.RIGHT, TAMANHO_FONTE));
		}

		TextView celulaValorPI = criarCelulaNumero(totalValorPI);
		celulaValorPI.setTypeface(Typeface.DEFAULT_BOLD);
		linha.addView(celulaValorPI);

		TextView celulaValorReajust = criarCelulaNumero(totalValorReajust);
		celulaValorReajust.setTypeface(Typeface.DEFAULT_BOLD);
		linha.addView(celulaValorReajust);

		return linha;
	}

	private TextView criarCelulaNumero(Number valor) {
		return TabelaUtil.criarCelulaTexto(contexto, SimpleDecimalFormat.format(valor, CASAS_DECIMAIS), Gravity.CENTER_VERTICAL | Gravity.RIGHT, TAMANHO_FONTE);
	}

}
