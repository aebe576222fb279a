/*
 * Opens LancamentoActivity from the main screen through ApoioTeste.abrirPelaPrincipal and checks
 * the contracts table under each situação radio button, together with the Intent that a row tap
 * starts. One test reserves three medições and moves two of them to ENVIADA and DISPONIBILIZADA so
 * each filter shows one row; the other reserves nothing and expects the empty-list alert. linhas
 * and tocarLinha read the table skipping its header row.
 */
package br.gov.sydenia.siesc.view;

import static br.gov.sydenia.siesc.ApoioTeste.CPF;
import static br.gov.sydenia.siesc.ApoioTeste.SENHA;
import static br.gov.sydenia.siesc.ApoioTeste.alerta;
import static br.gov.sydenia.siesc.ApoioTeste.responderAlerta;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import br.gov.sydenia.siesc.ApoioTeste;
import br.gov.sydenia.siesc.R;
import br.gov.sydenia.siesc.model.Medicao;
import br.gov.sydenia.siesc.model.enums.Status;
import br.gov.sydenia.siesc.stub.ServidorSIESC;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Lista das medições por situação (LancamentoActivity), aberta pela tela principal.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LancamentoActivityTest {

	/**
	 * Only the first test starts a server, so this stays null in the second.
	 */
	private ServidorSIESC servidor;

	@After
	public void pararServidor() {
		// The null check keeps the empty-list test, which never starts a server, from failing in
		// teardown.
		if (servidor != null) {
			servidor.parar();
		}
	}

	@Test
	public void listaMedicoesPorSituacaoEAbreContrato() throws Exception {
		servidor = ApoioTeste.iniciarServidor();
		ApoioTeste.registrar(CPF, SENHA);
		ApoioTeste.reservar(101L);
		Medicao enviada = ApoioTeste.reservar(102L);
		// The status is changed and saved locally, so the three reservations fall under three
		// different filters.
		enviada.status = Status.ENVIADA;
		enviada.save();
		Medicao disponibilizada = ApoioTeste.reservar(103L);
		disponibilizada.status = Status.DISPONIBILIZADA;
		disponibilizada.save();

		LancamentoActivity tela = abrirLancamento();
		TableLayout tabela = (TableLayout) tela.findViewById(R.id.tlt_lancamento_contratos);
		// The default filter lists only the pending medição, with its cells joined by single
		// spaces.
		assertEquals(Arrays.asList("00 00412/2023 8 Restauração Construtora Planalto Central Ltda. UL Anápolis SR-GO"), linhas(tabela));
		Intent contrato = tocarLinha(tela, tabela);
		assertEquals(101L, contrato.getLongExtra("idContrato", 0));
		assertEquals(8, contrato.getIntExtra("numMedicao", 0));
		// A pending medição opens editable, while the sent and made-available ones below open with
		// modoEdicao false.
		assertTrue(contrato.getBooleanExtra("modoEdicao", false));

		tela.findViewById(R.id.rbn_lancamento_situacao_medicoes_enviadas).performClick();
		assertEquals(Arrays.asList("00 00587/2024 3 Conservação rodoviária Pavimentadora Cerrado S.A. UL Jataí SR-GO"), linhas(tabela));
		contrato = tocarLinha(tela, tabela);
		assertEquals(102L, contrato.getLongExtra("idContrato", 0));
		assertEquals(3, contrato.getIntExtra("numMedicao", 0));
		assertFalse(contrato.getBooleanExtra("modoEdicao", true));

		TextView disponibilizadas = (TextView) tela.findViewById(R.id.rbn_lancamento_situacao_medicoes_disponibilizadas);
		// The line count depends on real text measurement, which the NATIVE graphics mode declared
		// on the class provides.
		assertEquals("a opção mostra a palavra inteira, numa linha", 1, disponibilizadas.getLineCount());
		disponibilizadas.performClick();
		assertEquals(1, linhas(tabela).size());
		contrato = tocarLinha(tela, tabela);
		assertEquals(103L, contrato.getLongExtra("idContrato", 0));
		assertEquals(1, contrato.getIntExtra("numMedicao", 0));
		assertFalse(contrato.getBooleanExtra("modoEdicao", true));

		tela.findViewById(R.id.rbn_lancamento_situacao_medicoes_pendentes).performClick();
		// Switching back to pending lists contract 101 again, so the filter is reapplied on every
		// change.
		assertEquals(101L, tocarLinha(tela, tabela).getLongExtra("idContrato", 0));
	}

	@Test
	public void semMedicoesAvisaListaVazia() throws Exception {
		LancamentoActivity tela = abrirLancamento();
		TableLayout tabela = (TableLayout) tela.findViewById(R.id.tlt_lancamento_contratos);
		AlertDialog aviso = alerta();
		assertEquals("Atenção", shadowOf(aviso).getTitle());
		assertEquals(tela.getString(R.string.msg_lista_dados_vazia), shadowOf(aviso).getMessage());
		assertEquals(0, linhas(tabela).size());
		// The neutral button dismisses the alert.
		responderAlerta(DialogInterface.BUTTON_NEUTRAL);
		assertFalse(aviso.isShowing());

		tela.findViewById(R.id.rbn_lancamento_situacao_medicoes_enviadas).performClick();
		// Each filter change that finds nothing shows a new alert instance instead of reusing the
		// first.
		assertNotSame(aviso, alerta());
		assertEquals(tela.getString(R.string.msg_lista_dados_vazia), shadowOf(alerta()).getMessage());
		assertEquals(0, linhas(tabela).size());
	}

	private static LancamentoActivity abrirLancamento() {
		return ApoioTeste.abrirPelaPrincipal(R.id.llt_princ_botao_lancar_medicoes, LancamentoActivity.class);
	}

	/** Toca a primeira linha da tabela e devolve o Intent da tela de contrato que ela abriu. */
	private static Intent tocarLinha(LancamentoActivity tela, TableLayout tabela) {
		// Index 1 is the first data row; index 0 is the header.
		tabela.getChildAt(1).performClick();
		// getNextStartedActivity consumes the started Intent, so each call sees only the latest
		// tap.
		Intent intent = shadowOf(tela).getNextStartedActivity();
		assertEquals(ContratoActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Texto de cada linha da tabela, sem o cabeçalho, com as células separadas por espaço. */
	private static List<String> linhas(TableLayout tabela) {
		List<String> linhas = new ArrayList<String>();
		// Starts at 1 to skip the header; for cells "a", "b" and "c" the row becomes "a b c".
		for (int i = 1; i < tabela.getChildCount(); i++) {
			TableRow linha = (TableRow) tabela.getChildAt(i);
			StringBuilder texto = new StringBuilder();
			for (int coluna = 0; coluna < linha.getChildCount(); coluna++) {
				texto.append(coluna > 0 ? " " : "").append(((TextView) linha.getChildAt(coluna)).getText());
			}
			linhas.add(texto.toString());
		}
		return linhas;
	}
}
