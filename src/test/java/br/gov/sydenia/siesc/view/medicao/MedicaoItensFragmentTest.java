package br.gov.sydenia.siesc.view.medicao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import br.gov.sydenia.siesc.ApoioTeste;
import br.gov.sydenia.siesc.R;
import br.gov.sydenia.siesc.model.ItemContrato;
import br.gov.sydenia.siesc.model.ItemDerivado;
import br.gov.sydenia.siesc.model.ItemMedicao;
import br.gov.sydenia.siesc.model.Medicao;
import br.gov.sydenia.siesc.model.enums.Status;
import br.gov.sydenia.siesc.stub.ServidorSIESC;
import br.gov.sydenia.siesc.util.ThemeUtils;
import br.gov.sydenia.siesc.view.ContratoActivity;
import br.gov.sydenia.siesc.view.LancamentoActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Na tela do contrato, a grade de itens do contrato com o andamento e, tocado um item, os
 * seus serviços com quantidades e valores; em modo de edição a quantidade desta medição é digitada
 * e gravada, com os valores e os itens derivados recalculados. Contrato 101, medição 8: o item
 * "2 - Pavimentação" tem os serviços 50201, 50202 e 50203, este derivado de 50202.
 */
@RunWith(RobolectricTestRunner.class)
public class MedicaoItensFragmentTest {

	private static final ItemContrato PAVIMENTACAO = new ItemContrato(10102L, "2 - Pavimentação");

	private ServidorSIESC servidor;
	private Medicao medicao;

	@Before
	public void iniciar() throws Exception {
		servidor = ApoioTeste.iniciarServidor();
		ApoioTeste.registrar(ApoioTeste.CPF, ApoioTeste.SENHA);
		medicao = ApoioTeste.reservar(ApoioTeste.CONTRATO);
		LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	@After
	public void parar() {
		servidor.parar();
	}

	@Test
	public void lancaQuantidadesERecalculaValoresEDerivado() throws Exception {
		ContratoActivity tela = abrirContrato(0);
		assertEquals("0 / 2 (0.00%)", texto(andamento(tela, 1)));
		tocarItem(tela, 1);

		assertEquals("2 - Pavimentação", texto(tela.findViewById(R.id.tvw_con_medic_itens_tipo)));
		TableLayout tabela = (TableLayout) tela.findViewById(R.id.tlt_con_medic_itens);
		// cabeçalho, os três serviços e o subtotal
		assertEquals(5, tabela.getChildCount());
		assertEquals("2.1 - Fresagem contínua de revestimento asfáltico (m³)", texto(celula(tabela, 1, 0)));
		assertEquals("21645,00", texto(celula(tabela, 2, 1)));
		assertEquals("6840,00", texto(celula(tabela, 2, 2)));
		// o derivado não tem campo: a quantidade vem do item base
		assertFalse(celula(tabela, 3, 3) instanceof EditText);

		((EditText) celula(tabela, 1, 3)).setText("10,2");
		((EditText) celula(tabela, 2, 3)).setText("200");
		tocar(tela, R.id.btn_con_medic_itens_salvar);

		assertEquals("Dados salvos com sucesso.", ShadowToast.getTextOfLatestToast());
		// fresagem: 98,45 x 10,2 e reajuste de 1,0842
		assertLinha(tabela, 1, "10,20", "98,45", "1004,19", "1088,74");
		assertLinha(tabela, 2, "200,00", "412,37", "82474,00", "89418,31");
		// transporte de CBUQ, derivado do CBUQ: a mesma quantidade, ao seu preço
		assertLinha(tabela, 3, "200,00", "41,80", "8360,00", "9063,91");
		assertEquals("91838,19", texto(celula(tabela, 4, 5)));
		assertEquals("99570,97", texto(celula(tabela, 4, 6)));

		List<ItemMedicao> gravados = ItemMedicao.findByMedicaoItemContrato(medicao, PAVIMENTACAO);
		assertEquals(10.2f, gravados.get(0).qtdAtual, 0.001f);
		assertEquals(1004.19f, gravados.get(0).valorPI, 0.01f);
		assertEquals(89418.31f, gravados.get(1).valorReajust, 0.01f);
		assertEquals(200f, gravados.get(2).qtdAtual, 0.001f);
		assertEquals(8360f, gravados.get(2).valorPI, 0.01f);

		// de volta à grade: os dois serviços editáveis preenchidos
		tocar(tela, R.id.btn_menu_contrato_medic);
		assertEquals("2 / 2 (100.00%)", texto(andamento(tela, 1)));
		assertEquals(ThemeUtils.COLOR_GREEN, andamento(tela, 1).getCurrentTextColor());
		assertEquals("0 / 1 (0.00%)", texto(andamento(tela, 0)));
	}

	@Test
	public void servicoPercentualEQuantidadeVazia() throws Exception {
		ContratoActivity tela = abrirContrato(0);
		tocarItem(tela, 0);
		TableLayout tabela = (TableLayout) tela.findViewById(R.id.tlt_con_medic_itens);

		// mobilização em %: 185000,00 x 15 / 100
		((EditText) celula(tabela, 1, 3)).setText("15");
		tocar(tela, R.id.btn_con_medic_itens_salvar);
		assertLinha(tabela, 1, "15,00", "185000,00", "27750,00", "30086,55");

		// campo vazio do CBUQ, ligado ao avanço físico: quantidade 0 e sem valores
		tocar(tela, R.id.btn_menu_contrato_medic);
		tocarItem(tela, 1);
		tabela = (TableLayout) tela.findViewById(R.id.tlt_con_medic_itens);
		((EditText) celula(tabela, 2, 3)).setText("");
		tocar(tela, R.id.btn_con_medic_itens_salvar);
		assertLinha(tabela, 2, "0,00", "412,37", "", "");
		ItemMedicao gravado = ItemMedicao.findByMedicaoItemContrato(medicao, PAVIMENTACAO).get(1);
		assertEquals(0f, gravado.qtdAtual, 0f);
		assertNull(gravado.valorPI);
		assertNull(gravado.valorReajust);

		// e o painel de avanço físico abre com os seus itens
		tocar(tela, R.id.btn_menu_contrato_avanc);
		assertEquals(2, ((ViewGroup) tela.findViewById(R.id.llt_con_avanc_itens)).getChildCount());
	}

	@Test
	public void medicaoEnviadaSoParaLeitura() throws Exception {
		List<ItemMedicao> itens = ItemMedicao.findByMedicaoItemContrato(medicao, PAVIMENTACAO);
		itens.get(1).qtdAtual = 200f;
		itens.get(1).recalcularValores();
		itens.get(1).save();
		ItemDerivado.recalcularItensDerivadosParaMedicao(medicao);
		medicao.status = Status.ENVIADA;
		medicao.save();

		ContratoActivity tela = abrirContrato(R.id.rbn_lancamento_situacao_medicoes_enviadas);
		assertEquals("1 / 2 (50.00%)", texto(andamento(tela, 1)));
		tocarItem(tela, 1);

		assertEquals(View.GONE, tela.findViewById(R.id.btn_con_medic_itens_salvar).getVisibility());
		TableLayout tabela = (TableLayout) tela.findViewById(R.id.tlt_con_medic_itens);
		for (int linha = 1; linha <= 3; linha++) {
			assertFalse(celula(tabela, linha, 3) instanceof EditText);
		}
		assertLinha(tabela, 1, "0,00", "98,45", "", "");
		assertLinha(tabela, 2, "200,00", "412,37", "82474,00", "89418,31");
		assertLinha(tabela, 3, "200,00", "41,80", "8360,00", "9063,91");
	}

	/**
	 * Abre a lista de medições, escolhe a situação (0 deixa a de pendentes), toca a linha da
	 * medição e abre a tela do contrato com a Intent que a lista montou; a grade de itens é o
	 * primeiro painel.
	 */
	private static ContratoActivity abrirContrato(int idSituacao) {
		LancamentoActivity lista = Robolectric.buildActivity(LancamentoActivity.class).setup().get();
		if (idSituacao != 0) {
			((RadioGroup) lista.findViewById(R.id.rgp_lancamento_situacao_medicoes)).check(idSituacao);
		}
		((TableLayout) lista.findViewById(R.id.tlt_lancamento_contratos)).getChildAt(1).performClick();
		Intent intent = shadowOf(lista).getNextStartedActivity();
		ContratoActivity tela = Robolectric.buildActivity(ContratoActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return tela;
	}

	/** O andamento (preenchidos / total) mostrado na célula da grade. */
	private static TextView andamento(Activity tela, int posicao) {
		GridView grade = (GridView) tela.findViewById(R.id.gvw_con_medic_itens);
		return (TextView) grade.getChildAt(posicao).findViewById(R.id.tvw_con_medic_andamento);
	}

	private static void tocarItem(Activity tela, int posicao) {
		GridView grade = (GridView) tela.findViewById(R.id.gvw_con_medic_itens);
		grade.performItemClick(grade.getChildAt(posicao), posicao, grade.getItemIdAtPosition(posicao));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tocar(Activity tela, int idBotao) {
		tela.findViewById(idBotao).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View celula(TableLayout tabela, int linha, int coluna) {
		return ((TableRow) tabela.getChildAt(linha)).getChildAt(coluna);
	}

	/** Quantidade desta medição, valor unitário, valor a PI e reajuste da linha. */
	private static void assertLinha(TableLayout tabela, int linha, String qtd, String unitario, String valorPI, String reajuste) {
		assertEquals(qtd, texto(celula(tabela, linha, 3)));
		assertEquals(unitario, texto(celula(tabela, linha, 4)));
		assertEquals(valorPI, texto(celula(tabela, linha, 5)));
		assertEquals(reajuste, texto(celula(tabela, linha, 6)));
	}

	private static String texto(View view) {
		return ((TextView) view).getText().toString();
	}
}
