/*
 * Reserves contract 101 before each test, opens ContratoActivity on medição 8 with the avanço
 * panel, and checks the tree of items, subtrechos and detail rows it shows. Tapping a detail row
 * starts AvancoIncluirItemActivity; abrirEditor builds that editor from the parcelled Intent and
 * pauses and stops the contract screen, and voltar restarts and resumes it so the tree reloads
 * with new totals. The editor is driven with preencher, tocar and escolher, each idling the main
 * looper so posted work runs before assertions, and results are read back with
 * ItemAvancoMedicao.findByPlanejamento. item and detalhe find views by their displayed description
 * and fail the test when none matches.
 */
package br.gov.sydenia.siesc.view.avanco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import br.gov.sydenia.siesc.ApoioTeste;
import br.gov.sydenia.siesc.R;
import br.gov.sydenia.siesc.model.ItemAvanco;
import br.gov.sydenia.siesc.model.ItemAvancoMedicao;
import br.gov.sydenia.siesc.model.ItemMedicao;
import br.gov.sydenia.siesc.model.Planejamento;
import br.gov.sydenia.siesc.model.enums.FormaCalculo;
import br.gov.sydenia.siesc.model.enums.SituacaoAvanco;
import br.gov.sydenia.siesc.stub.ServidorSIESC;
import br.gov.sydenia.siesc.view.ContratoActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A árvore de avanço físico do AvancoFragment (itens, subtrechos e detalhes) e o editor de
 * um detalhe, AvancoIncluirItemActivity, aberto pelo Intent que a linha do detalhe monta.
 * Contrato 101, medição 8 de stubs/siesc-ws/dados.xml.
 */
@RunWith(RobolectricTestRunner.class)
public class AvancoIncluirItemActivityTest {

	/**
	 * Descriptions used to find items in the tree.
	 */
	private static final String CBUQ = "Revestimento em CBUQ - capa de rolamento";
	private static final String CAIXAS = "Caixas coletoras de sarjeta";
	/**
	 * The platform line separator, used where one cell lists several segments on separate lines.
	 */
	private static final String NL = System.getProperty("line.separator");

	private ServidorSIESC servidor;

	@Before
	public void prepararMedicaoReservada() throws Exception {
		servidor = ApoioTeste.iniciarServidor();
		ApoioTeste.registrar(ApoioTeste.CPF, ApoioTeste.SENHA);
		ApoioTeste.reservar(101L);
	}

	@After
	public void pararServidor() {
		servidor.parar();
	}

	@Test
	public void avancoExtensaoIncluiAlteraEExcluiSegmentos() throws Exception {
		ActivityController<ContratoActivity> contrato = abrirPainelAvanco(true);

		// árvore: itens com andamento, subtrechos e detalhes com totais
		View cbuq = item(contrato.get(), CBUQ);
		// Progress reads as a count over a count with the percentage to two decimals, for example
		// 1 of 3 giving 33.33%.
		assertEquals("1 / 3 (33.33%)", texto(cbuq, R.id.tvw_andamento_item_avanco));
		assertEquals("1 / 1 (100.00%)", texto(item(contrato.get(), CAIXAS), R.id.tvw_andamento_item_avanco));
		LinearLayout subtrechos = (LinearLayout) cbuq.findViewById(R.id.llt_subtrechos);
		// The CBUQ item has two subtrechos.
		assertEquals(2, subtrechos.getChildCount());
		assertEquals("BR-060/GO - Entr. GO-330 (Anápolis) - Entr. GO-415 (Abadiânia)",
				texto(subtrechos.getChildAt(0), R.id.tvw_desc_subtrecho));
		// The expand button toggles the subtrechos: the first click hides them and the second
		// shows them again.
		cbuq.findViewById(R.id.btn_expandir_item_avanco).performClick();
		assertEquals(View.GONE, subtrechos.getVisibility());
		cbuq.findViewById(R.id.btn_expandir_item_avanco).performClick();
		assertEquals(View.VISIBLE, subtrechos.getVisibility());
		// Cells hold the description, the trecho, its extension (97.50 − 80.00 = 17.50 km), the
		// segment attacked in this medição, the executed segments and a total; 12.70 equals 6.40 +
		// 4.80 + 1.50. Tree cells use comma decimals, while the editor fields below use dot
		// decimals.
		assertEquals(Arrays.asList("Pista direita", "80,00-97,50", "17,50 km", "91,50-93,00",
				"80,00-86,40" + NL + "86,40-91,20", "12,70 km"), celulas(detalhe(cbuq, "Pista direita")));

		AvancoIncluirItemActivity editor = abrirEditor(contrato, detalhe(cbuq, "Pista direita"));
		assertEquals(CBUQ, texto(editor, R.id.tvw_con_avanc_dialogo_edit_item_avanco));
		assertEquals("Pista direita / 80,00-97,50", texto(editor, R.id.tvw_con_avanc_dialogo_edit_item_detalhe_segmento));
		// The concluded grid shows the two earlier executions and the attacked grid the single
		// 91.50-93.00 segment.
		assertEquals(2, grade(editor, R.id.gvw_con_avanc_dialogo_edit_concluido_valores).getCount());
		assertEquals(1, grade(editor, R.id.gvw_con_avanc_dialogo_edit_atacado_valores).getCount());

		// inclui um segmento executado e um estorno
		preencher(editor, SituacaoAvanco.EXECUTADO, "93", "95", "");
		tocar(editor, R.id.btn_con_avanc_dialogo_edit_item_incluir);
		preencher(editor, SituacaoAvanco.ESTORNO, "84", "85", "Trincas na capa");
		tocar(editor, R.id.btn_con_avanc_dialogo_edit_item_incluir);
		// After an inclusion the form is cleared, ready for the next segment.
		assertEquals("", campo(editor, R.id.ett_con_avanc_dialogo_edit_item_ext_km_ini).getText().toString());
		// The new executed segment joins the concluded grid, and the reversal gets its own grid.
		assertEquals(3, grade(editor, R.id.gvw_con_avanc_dialogo_edit_concluido_valores).getCount());
		assertEquals(1, grade(editor, R.id.gvw_con_avanc_dialogo_edit_estorno_valores).getCount());
		List<ItemAvancoMedicao> gravados = ItemAvancoMedicao.findByPlanejamento(Planejamento.load(710101L));
		// Three records now exist: the earlier attacked segment plus the two just added.
		assertEquals(3, gravados.size());
		// The indexes follow ascending km inicial: 84 first, then the 91.5 attacked segment, then
		// 93.
		assertSegmento(gravados.get(0), 84f, 85f, SituacaoAvanco.ESTORNO);
		assertEquals("Trincas na capa", gravados.get(0).observacao);
		assertSegmento(gravados.get(2), 93f, 95f, SituacaoAvanco.EXECUTADO);

		// altera o executado: escolhido na grade, o formulário muda para Alterar/Excluir/Cancelar
		escolher(editor, R.id.gvw_con_avanc_dialogo_edit_concluido_valores, 2);
		assertEquals("93.0", campo(editor, R.id.ett_con_avanc_dialogo_edit_item_ext_km_ini).getText().toString());
		// While a segment is selected, the include button is hidden in favour of alter, delete and
		// cancel.
		assertEquals(View.GONE, editor.findViewById(R.id.btn_con_avanc_dialogo_edit_item_incluir).getVisibility());
		campo(editor, R.id.ett_con_avanc_dialogo_edit_item_ext_km_fim).setText("96");
		tocar(editor, R.id.btn_con_avanc_dialogo_edit_item_alterar);
		// The alteration updates the same record; it stays at index 2 with km final 96.
		assertSegmento(ItemAvancoMedicao.findByPlanejamento(Planejamento.load(710101L)).get(2), 93f, 96f, SituacaoAvanco.EXECUTADO);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.btn_con_avanc_dialogo_edit_item_incluir).getVisibility());

		// exclui o atacado, com a confirmação AL001
		escolher(editor, R.id.gvw_con_avanc_dialogo_edit_atacado_valores, 0);
		tocar(editor, R.id.btn_con_avanc_dialogo_edit_item_excluir);
		// The confirmation quotes the segment with comma decimals.
		assertEquals("Deseja realmente excluir o segmento 91,50-93,00?", mensagemAlerta());
		ApoioTeste.responderAlerta(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, grade(editor, R.id.gvw_con_avanc_dialogo_edit_atacado_valores).getCount());
		// Two records remain after the delete: the reversal and the executed segment.
		assertEquals(2, ItemAvancoMedicao.findByPlanejamento(Planejamento.load(710101L)).size());

		// fecha e volta à árvore, que mostra os novos totais
		tocar(editor, R.id.btn_con_avanc_dialogo_edit_item_fechar);
		assertTrue(editor.isFinishing());
		voltar(contrato);
		// The attacked column becomes "-", and the total 14.20 equals 6.40 + 4.80 + 3.00.
		assertEquals(Arrays.asList("Pista direita", "80,00-97,50", "17,50 km", "-",
				"80,00-86,40" + NL + "86,40-91,20" + NL + "93,00-96,00", "14,20 km"),
				celulas(detalhe(item(contrato.get(), CBUQ), "Pista direita")));
	}

	@Test
	public void segmentoInvalidoMostraErroENaoGrava() throws Exception {
		ActivityController<ContratoActivity> contrato = abrirPainelAvanco(true);
		AvancoIncluirItemActivity editor = abrirEditor(contrato, detalhe(item(contrato.get(), CBUQ), "Pista direita"));

		// trecho 80-97,5; execuções anteriores 80-86,4 e 86,4-91,2; atacado nesta medição 91,5-93
		assertErro(editor, null, "93", "95", "", "Selecione a situação do segmento.");
		assertErro(editor, SituacaoAvanco.EXECUTADO, "", "95", "",
				"O campo Km inicial/Km final deve ser preenchido no formato Decimal(4,2).");
		// A blank observação counts as missing for a reversal.
		assertErro(editor, SituacaoAvanco.ESTORNO, "93", "95", " ", "Para a situação Estorno, informe a observação.");
		// 85-88 overlaps the earlier 80-86.40 execution, which requires a justifying observação.
		assertErro(editor, SituacaoAvanco.EXECUTADO, "85", "88", "",
				"O segmento se sobrepõe a um segmento executado em medição anterior. Informe uma observação que justifique a sobreposição.");
		// 92-94 overlaps this medição's 91.50-93.00 segment.
		assertErro(editor, SituacaoAvanco.EXECUTADO, "92", "94", "", "O segmento se sobrepõe a outro segmento já lançado nesta medição.");
		// contido num segmento anterior ou desta medição
		assertErro(editor, SituacaoAvanco.EXECUTADO, "87", "90", "",
				"O segmento se sobrepõe a um segmento executado em medição anterior. Informe uma observação que justifique a sobreposição.");
		// 92-92.5 lies within 91.50-93.00; the dot decimal is accepted as input.
		assertErro(editor, SituacaoAvanco.EXECUTADO, "92", "92.5", "", "O segmento se sobrepõe a outro segmento já lançado nesta medição.");
		assertErro(editor, SituacaoAvanco.EXECUTADO, "95", "94", "", "O km final deve ser maior que o km inicial.");
		// 96-99 runs past the trecho's end at 97.50.
		assertErro(editor, SituacaoAvanco.EXECUTADO, "96", "99", "", "O segmento deve estar contido em um dos trechos do planejamento.");
		// No failed attempt was stored; only the earlier attacked segment remains.
		assertEquals(1, ItemAvancoMedicao.findByPlanejamento(Planejamento.load(710101L)).size());

		// a sobreposição a uma execução anterior passa quando há observação
		preencher(editor, SituacaoAvanco.EXECUTADO, "85", "88", "Recomposição");
		// The same 85-88 overlap is accepted once an observação is given.
		tocar(editor, R.id.btn_con_avanc_dialogo_edit_item_incluir);
		assertEquals(2, ItemAvancoMedicao.findByPlanejamento(Planejamento.load(710101L)).size());
	}

	@Test
	public void quantidadeUnidadeSemAvancoAnteriorEGravada() throws Exception {
		// sem o avanço 0-0 que o serviço manda, o editor cria o registro
		ItemAvancoMedicao.findFirstByPlanejamento(710201L).delete();
		ActivityController<ContratoActivity> contrato = abrirPainelAvanco(true);
		View caixas = item(contrato.get(), CAIXAS);
		// Progress 0 / 1 since nothing is recorded for the only detail.
		assertEquals("0 / 1 (0.00%)", texto(caixas, R.id.tvw_andamento_item_avanco));
		assertEquals(Arrays.asList("Caixa coletora CCS 01", "-", "24,00 un", "-", "-", "9,00 un"),
				celulas(detalhe(caixas, "Caixa coletora CCS 01")));

		AvancoIncluirItemActivity editor = abrirEditor(contrato, detalhe(caixas, "Caixa coletora CCS 01"));
		// Quantity items hide the extension fields, and the include button reads OK.
		assertEquals(View.GONE, editor.findViewById(R.id.llt_con_avanc_dialogo_edit_item_extensao).getVisibility());
		assertEquals("OK", ((Button) editor.findViewById(R.id.btn_con_avanc_dialogo_edit_item_incluir)).getText().toString());
		assertEquals("un", texto(editor, R.id.tvw_con_avanc_dialogo_edit_item_und_qtd_liq_medida));
		campo(editor, R.id.ett_con_avanc_dialogo_edit_item_und_qtd_liq).setText("4");
		tocar(editor, R.id.btn_con_avanc_dialogo_edit_item_incluir);
		// Unlike an extension inclusion, OK closes the editor.
		assertTrue(editor.isFinishing());
		List<ItemAvancoMedicao> gravados = ItemAvancoMedicao.findByPlanejamento(Planejamento.load(710201L));
		assertEquals(1, gravados.size());
		// A quantity is stored as a segment from 0 to the quantity, here 0 to 4.
		assertSegmento(gravados.get(0), 0f, 4f, SituacaoAvanco.EXECUTADO);

		voltar(contrato);
		caixas = item(contrato.get(), CAIXAS);
		assertEquals("1 / 1 (100.00%)", texto(caixas, R.id.tvw_andamento_item_avanco));
		// Now 4,00 un this medição, and 13,00 un is 9,00 + 4,00.
		assertEquals(Arrays.asList("Caixa coletora CCS 01", "-", "24,00 un", "-", "4,00 un", "13,00 un"),
				celulas(detalhe(caixas, "Caixa coletora CCS 01")));

		// aberto de novo, mostra a quantidade e a altera no mesmo registro
		editor = abrirEditor(contrato, detalhe(caixas, "Caixa coletora CCS 01"));
		// The reopened editor shows the stored quantity with two decimals and a dot.
		assertEquals("4.00", campo(editor, R.id.ett_con_avanc_dialogo_edit_item_und_qtd_liq).getText().toString());
		campo(editor, R.id.ett_con_avanc_dialogo_edit_item_und_qtd_liq).setText("6");
		tocar(editor, R.id.btn_con_avanc_dialogo_edit_item_incluir);
		gravados = ItemAvancoMedicao.findByPlanejamento(Planejamento.load(710201L));
		assertEquals(1, gravados.size());
		// Still one record, now 0 to 6, so the second save updated it.
		assertSegmento(gravados.get(0), 0f, 6f, SituacaoAvanco.EXECUTADO);
	}

	@Test
	public void editorSomenteLeituraForaDoModoEdicao() throws Exception {
		// modoEdicao false opens the whole panel read-only.
		ActivityController<ContratoActivity> contrato = abrirPainelAvanco(false);
		AvancoIncluirItemActivity editor = abrirEditor(contrato, detalhe(item(contrato.get(), CBUQ), "Pista direita"));
		int[] botoesEdicao = { R.id.btn_con_avanc_dialogo_edit_item_incluir, R.id.btn_con_avanc_dialogo_edit_item_alterar,
				R.id.btn_con_avanc_dialogo_edit_item_excluir, R.id.btn_con_avanc_dialogo_edit_item_cancelar };
		// The four edit buttons are all hidden, and the inputs and situação spinner are disabled.
		for (int id : botoesEdicao) {
			assertEquals(View.GONE, editor.findViewById(id).getVisibility());
		}
		assertFalse(campo(editor, R.id.ett_con_avanc_dialogo_edit_item_ext_km_ini).isEnabled());
		assertFalse(editor.findViewById(R.id.spn_con_avanc_dialogo_edit_item_ext_situacao).isEnabled());

		// escolher um segmento só o mostra
		escolher(editor, R.id.gvw_con_avanc_dialogo_edit_atacado_valores, 0);
		// Choosing a segment fills the fields but reveals no edit button.
		assertEquals("91.5", campo(editor, R.id.ett_con_avanc_dialogo_edit_item_ext_km_ini).getText().toString());
		for (int id : botoesEdicao) {
			assertEquals(View.GONE, editor.findViewById(id).getVisibility());
		}
		tocar(editor, R.id.btn_con_avanc_dialogo_edit_item_fechar);
		voltar(contrato);

		// The quantity editor is read-only too: disabled field, hidden OK.
		editor = abrirEditor(contrato, detalhe(item(contrato.get(), CAIXAS), "Caixa coletora CCS 01"));
		assertFalse(campo(editor, R.id.ett_con_avanc_dialogo_edit_item_und_qtd_liq).isEnabled());
		assertEquals(View.GONE, editor.findViewById(R.id.btn_con_avanc_dialogo_edit_item_incluir).getVisibility());
	}

	@Test
	public void detalhePercentualMostraParticipacaoNoValorDoContrato() throws Exception {
		// CBUQ medido em percentual: 1000 t agora e 6840 t antes, a R$ 412,37, num contrato de R$ 30.027.305
		ItemAvanco cbuq = ItemAvanco.load(101L, 8, 7101L);
		// The item is switched to percentual with unit %, and its current quantity set to 1000,
		// before the panel opens.
		cbuq.formaCalculo = FormaCalculo.PERCENTUAL;
		cbuq.unidade = "%";
		cbuq.save();
		ItemMedicao item = ItemMedicao.findByItemAvanco(7101L).get(0);
		item.qtdAtual = 1000f;
		item.save();
		ActivityController<ContratoActivity> contrato = abrirPainelAvanco(true);
		List<String> linha = celulas(detalhe(item(contrato.get(), CBUQ), "Pista direita"));
		// Columns 4 and 5: 1000 × 412.37 = 412,370, which is 1.37% of 30,027,305; (1000 + 6840) ×
		// 412.37 = 3,232,980.80, which is 10.77%.
		assertEquals(Arrays.asList("1,37 %", "10,77 %"), linha.subList(4, 6));
	}

	/** Abre a ContratoActivity como a LancamentoActivity e toca o botão do painel de avanço. */
	private ActivityController<ContratoActivity> abrirPainelAvanco(boolean modoEdicao) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContratoActivity.class);
		intent.putExtra("idContrato", 101L);
		intent.putExtra("numMedicao", 8);
		intent.putExtra("modoEdicao", modoEdicao);
		// setup shows the screen fully before the avanço button is clicked; idling then lets the
		// panel build its tree.
		ActivityController<ContratoActivity> contrato = Robolectric.buildActivity(ContratoActivity.class, intent).setup();
		contrato.get().findViewById(R.id.btn_menu_contrato_avanc).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return contrato;
	}

	/** Toca a linha do detalhe e abre o editor com o Intent que ela iniciou (passado por um Parcel). */
	private AvancoIncluirItemActivity abrirEditor(ActivityController<ContratoActivity> contrato, TableRow linha) {
		linha.performClick();
		// The row tap must start the editor; the Intent is consumed here.
		Intent iniciado = shadowOf(contrato.get()).getNextStartedActivity();
		assertEquals(AvancoIncluirItemActivity.class.getName(), iniciado.getComponent().getClassName());
		// The Intent is written to a Parcel, rewound and read back, so the editor gets only extras
		// that survive parcelling.
		Parcel parcel = Parcel.obtain();
		iniciado.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent recebido = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// The contract screen is paused and stopped, as it would be with the editor in front, so
		// voltar can restart it.
		contrato.pause().stop();
		AvancoIncluirItemActivity editor = Robolectric.buildActivity(AvancoIncluirItemActivity.class, recebido).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return editor;
	}

	/** Volta à ContratoActivity depois que o editor fechou. */
	private void voltar(ActivityController<ContratoActivity> contrato) {
		// Restart and resume reload the tree; idling runs the posted rebuild before it is read.
		contrato.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View item(ContratoActivity tela, String descricao) {
		LinearLayout itens = (LinearLayout) tela.findViewById(R.id.llt_con_avanc_itens);
		for (int i = 0; i < itens.getChildCount(); i++) {
			if (descricao.equals(texto(itens.getChildAt(i), R.id.tvw_desc_item_avanco))) {
				return itens.getChildAt(i);
			}
		}
		// fail throws, so the return after it only satisfies the compiler.
		fail("item de avanço não exibido: " + descricao);
		return null;
	}

	private TableRow detalhe(View item, String descricao) {
		LinearLayout subtrechos = (LinearLayout) item.findViewById(R.id.llt_subtrechos);
		for (int i = 0; i < subtrechos.getChildCount(); i++) {
			TableLayout tabela = (TableLayout) subtrechos.getChildAt(i).findViewById(R.id.tlt_detalhes_subtrecho);
			// Starts at 1 to skip each detail table's header row.
			for (int j = 1; j < tabela.getChildCount(); j++) {
				TableRow linha = (TableRow) tabela.getChildAt(j);
				if (descricao.equals(((TextView) linha.getChildAt(0)).getText().toString())) {
					return linha;
				}
			}
		}
		fail("detalhe não exibido: " + descricao);
		return null;
	}

	private static List<String> celulas(TableRow linha) {
		List<String> textos = new ArrayList<String>();
		// Every cell of the row is read as text, in column order.
		for (int i = 0; i < linha.getChildCount(); i++) {
			textos.add(((TextView) linha.getChildAt(i)).getText().toString());
		}
		return textos;
	}

	private static String texto(View raiz, int id) {
		return ((TextView) raiz.findViewById(id)).getText().toString();
	}

	private static String texto(AvancoIncluirItemActivity tela, int id) {
		return ((TextView) tela.findViewById(id)).getText().toString();
	}

	private static EditText campo(AvancoIncluirItemActivity tela, int id) {
		return (EditText) tela.findViewById(id);
	}

	private static GridView grade(AvancoIncluirItemActivity tela, int id) {
		return (GridView) tela.findViewById(id);
	}

	/**
	 * Clicks a button, then idles so its posted work and any alert are in place.
	 */
	private static void tocar(AvancoIncluirItemActivity tela, int id) {
		tela.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Escolhe a situação no spinner (nula: a linha do rótulo) e digita kms e observação. */
	private static void preencher(AvancoIncluirItemActivity tela, SituacaoAvanco situacao, String kmInicial, String kmFinal, String observacao) {
		((Spinner) tela.findViewById(R.id.spn_con_avanc_dialogo_edit_item_ext_situacao)).setSelection(situacao == null ? 0 : situacao.ordinal() + 1);
		// Idles after the selection so its callbacks run before the fields are typed.
		shadowOf(Looper.getMainLooper()).idle();
		campo(tela, R.id.ett_con_avanc_dialogo_edit_item_ext_km_ini).setText(kmInicial);
		campo(tela, R.id.ett_con_avanc_dialogo_edit_item_ext_km_fim).setText(kmFinal);
		campo(tela, R.id.ett_con_avanc_dialogo_edit_item_ext_observacao).setText(observacao);
	}

	/** Toca um segmento de uma das grades do editor. */
	private static void escolher(AvancoIncluirItemActivity tela, int idGrade, int posicao) {
		GridView grade = grade(tela, idGrade);
		// The item view is built from the adapter rather than taken from a laid-out child, then
		// passed with its position and id.
		grade.performItemClick(grade.getAdapter().getView(posicao, null, grade), posicao, grade.getAdapter().getItemId(posicao));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertErro(AvancoIncluirItemActivity tela, SituacaoAvanco situacao, String kmInicial, String kmFinal,
			String observacao, String mensagem) {
		// Fills the form, taps include, checks the alert text and dismisses it with OK, so the
		// next call starts with no alert open.
		preencher(tela, situacao, kmInicial, kmFinal, observacao);
		tocar(tela, R.id.btn_con_avanc_dialogo_edit_item_incluir);
		assertEquals(mensagem, mensagemAlerta());
		ApoioTeste.responderAlerta(ApoioTeste.OK);
	}

	private static String mensagemAlerta() {
		return shadowOf(ApoioTeste.alerta()).getMessage().toString();
	}

	private static void assertSegmento(ItemAvancoMedicao segmento, float kmInicial, float kmFinal, SituacaoAvanco situacao) {
		// Kms are compared within 0.001, and the situação must match exactly.
		assertEquals(kmInicial, segmento.kmInicial, 0.001f);
		assertEquals(kmFinal, segmento.kmFinal, 0.001f);
		assertEquals(situacao, segmento.situacao);
	}
}
