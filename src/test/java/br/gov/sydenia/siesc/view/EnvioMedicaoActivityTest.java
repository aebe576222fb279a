/*
 * Tests EnvioMedicaoActivity, opened from the main screen, which sends or makes available the
 * pending measurements selected in its table. Each test starts its own stub server and registers
 * the user, then reserves measurements for contracts 101 and 102. The first test sends 101 after a
 * login dialog, then makes 102 available without logging in again, and checks rows, buttons,
 * toasts, progress dialogs, what the server recorded and the saved Medicao. The second test checks
 * per-row error icons, that a new attempt ignores earlier errors, and the infrastructure error
 * shown when the server is down.
 */
package br.gov.sydenia.siesc.view;

import static br.gov.sydenia.siesc.ApoioTeste.CPF;
import static br.gov.sydenia.siesc.ApoioTeste.OK;
import static br.gov.sydenia.siesc.ApoioTeste.SENHA;
import static br.gov.sydenia.siesc.ApoioTeste.alerta;
import static br.gov.sydenia.siesc.ApoioTeste.esperar;
import static br.gov.sydenia.siesc.ApoioTeste.responderAlerta;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import br.gov.sydenia.siesc.ApoioTeste;
import br.gov.sydenia.siesc.R;
import br.gov.sydenia.siesc.model.Medicao;
import br.gov.sydenia.siesc.model.enums.Status;
import br.gov.sydenia.siesc.security.Seguranca;
import br.gov.sydenia.siesc.stub.ServidorSIESC;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Envio e disponibilização das medições pendentes (EnvioMedicaoActivity), aberta pela tela
 * principal.
 */
@RunWith(RobolectricTestRunner.class)
public class EnvioMedicaoActivityTest {

	private ServidorSIESC servidor;

	@After
	public void pararServidor() {
		// servidor is assigned inside each test, so it is still null if the test failed before
		// starting it.
		if (servidor != null) {
			servidor.parar();
		}
	}

	@Test
	public void enviaEDisponibilizaMedicoesPendentes() throws Exception {
		servidor = ApoioTeste.iniciarServidor();
		ApoioTeste.registrar(CPF, SENHA);
		ApoioTeste.reservar(101L);
		ApoioTeste.reservar(102L);
		// Clearing authentication forces the send to open the login dialog.
		Seguranca.getInstance().setAutenticado(false);

		EnvioMedicaoActivity tela = abrirEnvio();
		TableLayout tabela = (TableLayout) tela.findViewById(R.id.tlt_enviar_medicoes);
		// Each row is reduced to its text cells in order: contract, measurement, start, end,
		// company and unit.
		assertEquals(Arrays.asList("00 00412/2023 8 01/11/2025 30/11/2025 Construtora Planalto Central Ltda. UL Anápolis",
				"00 00587/2024 3 01/11/2025 30/11/2025 Pavimentadora Cerrado S.A. UL Jataí"), linhas(tabela));
		Button enviar = (Button) tela.findViewById(R.id.btn_envio_enviar);
		Button disponibilizar = (Button) tela.findViewById(R.id.btn_envio_disponibilizar);
		// Neither action is enabled while no row is selected.
		assertFalse(enviar.isEnabled() || disponibilizar.isEnabled());

		// Envio da 101, depois do login.
		tabela.getChildAt(1).performClick();
		// Selecting one row enables both actions.
		assertTrue(enviar.isEnabled() && disponibilizar.isEnabled());
		enviar.performClick();
		AlertDialog login = alerta();
		assertEquals("Autenticação", shadowOf(login).getTitle());
		((EditText) login.findViewById(R.id.ett_dialogo_usuario)).setText(CPF);
		((EditText) login.findViewById(R.id.ett_dialogo_senha)).setText(SENHA);
		responderAlerta(OK);
		// The send runs in the background; the first toast marks its end.
		esperar(() -> ShadowToast.shownToastCount() == 1);
		assertEquals(tela.getString(R.string.msg_medicoes_enviadas_sucesso), ShadowToast.getTextOfLatestToast());
		// Não há confirmação: o envio começa direto, com o progresso titulado titulo_popup_envio_medicoes.
		assertTrue(progressoExibido("Envio de medições", "Enviando a medição 8 do contrato 00 00412/2023…"));
		assertEquals(1, linhas(tabela).size());
		assertTrue(linhas(tabela).get(0).startsWith("00 00587/2024"));
		// After the sent row is removed no row is selected, so sending is disabled again.
		assertFalse(enviar.isEnabled());

		ServidorSIESC.Envio envio = servidor.getEnvio(101L, 8);
		// A full send is recorded with parcial false; a later disponibilização is recorded with
		// true.
		assertFalse(envio.parcial);
		assertEquals(7, envio.quantidades.size());
		// Segments are recorded as "code: start-end (count)", as the stub server reports them.
		assertTrue(envio.segmentos.contains("710101: 91.5-93.0 (2)"));
		Medicao medicao = Medicao.load(101L, 8);
		assertEquals(Status.ENVIADA, medicao.status);
		assertNotNull(envio.protocolo);
		assertEquals(envio.protocolo, medicao.protocolo);
		assertEquals("Carlos Eduardo Lima", medicao.usuario);
		assertNotNull(medicao.dataHoraEnvio);
		// Contract 102 must not have reached the server yet.
		assertNull(servidor.getEnvio(102L, 3));

		// Disponibilização da 102, já autenticado.
		((CheckBox) tela.findViewById(R.id.cbx_envio_selecionar_todas)).performClick();
		// Select-all picks the one remaining row, and no login is asked because the session is
		// already authenticated.
		disponibilizar.performClick();
		esperar(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(tela.getString(R.string.msg_medicoes_disponibilizadas_sucesso), ShadowToast.getTextOfLatestToast());
		assertTrue(progressoExibido("Disponibilização de medições", "Disponibilizando a medição 3 do contrato 00 00587/2024…"));
		assertEquals(0, linhas(tabela).size());
		assertTrue(servidor.getEnvio(102L, 3).parcial);
		medicao = Medicao.load(102L, 3);
		assertEquals(Status.DISPONIBILIZADA, medicao.status);
		// A disponibilização stores no protocol but still records when it was sent.
		assertNull(medicao.protocolo);
		assertNotNull(medicao.dataHoraEnvio);
	}

	@Test
	public void medicaoQueFalhaFicaComIconeDeErro() throws Exception {
		servidor = ApoioTeste.iniciarServidor();
		ApoioTeste.registrar(CPF, SENHA);
		// A data de término da 101 chegou ilegível e ficou sem valor: ela é enviada assim mesmo.
		Medicao semTermino = ApoioTeste.reservar(101L);
		// A null end date is saved on purpose, to show that a measurement without it is still
		// sent.
		semTermino.dataTermino = null;
		semTermino.save();
		// A medição 3 do contrato 102 passa a ter um número que o servidor não tem aberto.
		Medicao semMedicaoAberta = ApoioTeste.reservar(102L);
		// Renumbering to 99 and saving makes the record load as (102, 99), a measurement the
		// server has no open record for.
		semMedicaoAberta.numMedicao = 99;
		semMedicaoAberta.save();

		EnvioMedicaoActivity tela = abrirEnvio();
		TableLayout tabela = (TableLayout) tela.findViewById(R.id.tlt_enviar_medicoes);
		// Rows follow the order of the first test, so row 2 is contract 102.
		tabela.getChildAt(2).performClick();
		tela.findViewById(R.id.btn_envio_enviar).performClick();
		esperar(() -> ShadowToast.shownToastCount() == 1);
		assertEquals(tela.getString(R.string.msg_medicoes_enviadas_erro), ShadowToast.getTextOfLatestToast());
		// Both rows remain: 101 was not selected and 102 failed.
		assertEquals(2, linhas(tabela).size());
		assertEquals(Status.PENDENTE, Medicao.load(102L, 99).status);
		// The failed row stays selected, so sending remains enabled.
		assertTrue(tela.findViewById(R.id.btn_envio_enviar).isEnabled());
		assertEquals("Medição 99 não está aberta no contrato 00 00587/2024.", mensagemDoIcone(tabela, 2));

		// Outro envio na mesma tela, só da 101: o erro anterior não conta mais.
		tabela.getChildAt(2).performClick();
		tabela.getChildAt(1).performClick();
		tela.findViewById(R.id.btn_envio_enviar).performClick();
		esperar(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(tela.getString(R.string.msg_medicoes_enviadas_sucesso), ShadowToast.getTextOfLatestToast());
		// The remaining row shows the renumbered measurement 99.
		assertEquals(Arrays.asList("00 00587/2024 99 01/11/2025 30/11/2025 Pavimentadora Cerrado S.A. UL Jataí"), linhas(tabela));
		assertEquals(Status.ENVIADA, Medicao.load(101L, 8).status);

		// Servidor fora do ar ao disponibilizar: a linha fica, agora com o erro de infraestrutura.
		servidor.parar();
		// After 101 is removed, contract 102 has moved up to row 1.
		tabela.getChildAt(1).performClick();
		tela.findViewById(R.id.btn_envio_disponibilizar).performClick();
		esperar(() -> ShadowToast.shownToastCount() == 3);
		assertEquals(tela.getString(R.string.msg_medicoes_disponibilizadas_erro), ShadowToast.getTextOfLatestToast());
		assertEquals(1, linhas(tabela).size());
		assertEquals(Status.PENDENTE, Medicao.load(102L, 99).status);
		// contains is used because the infrastructure message may carry more than this sentence.
		assertTrue(mensagemDoIcone(tabela, 1).contains("O servidor está indisponível no momento"));
	}

	private static EnvioMedicaoActivity abrirEnvio() {
		return ApoioTeste.abrirPelaPrincipal(R.id.llt_princ_botao_enviar_medicoes, EnvioMedicaoActivity.class);
	}

	/** Se um diálogo de progresso com esse título e essa mensagem foi exibido. */
	private static boolean progressoExibido(String titulo, String mensagem) {
		for (Dialog dialogo : ShadowDialog.getShownDialogs()) {
			// String.valueOf turns a null title or message into text, so equals never sees a null.
			if (dialogo instanceof ProgressDialog && titulo.equals(String.valueOf(shadowOf((ProgressDialog) dialogo).getTitle()))
					&& mensagem.equals(String.valueOf(shadowOf((ProgressDialog) dialogo).getMessage()))) {
				return true;
			}
		}
		return false;
	}

	/** Toca o ícone de erro (visível) da linha e devolve a mensagem do alerta que abre. */
	private static String mensagemDoIcone(TableLayout tabela, int linha) throws Exception {
		// The icon is looked up inside the row by its view id, not by its position in the row.
		View icone = tabela.getChildAt(linha).findViewById(2);
		assertEquals(View.VISIBLE, icone.getVisibility());
		icone.performClick();
		// Background work has to finish before the alert the icon opens can be read.
		ApoioTeste.esperarTarefas();
		AlertDialog alerta = alerta();
		assertEquals("Erro", shadowOf(alerta).getTitle());
		String mensagem = shadowOf(alerta).getMessage().toString();
		// The alert is answered before returning, so it does not remain open for later lookups.
		responderAlerta(OK);
		return mensagem;
	}

	/** Texto de cada linha da tabela, sem o cabeçalho: as células de texto separadas por espaço. */
	private static List<String> linhas(TableLayout tabela) {
		List<String> linhas = new ArrayList<String>();
		// Row 0 is the header, so collecting starts at 1.
		for (int i = 1; i < tabela.getChildCount(); i++) {
			TableRow linha = (TableRow) tabela.getChildAt(i);
			StringBuilder texto = new StringBuilder();
			// The first and last cells of each row are skipped; a row with 8 children contributes
			// columns 1 to 6, the six fields compared above.
			for (int coluna = 1; coluna < linha.getChildCount() - 1; coluna++) {
				// A space is added before every cell except the first, so there is no leading or
				// trailing space.
				texto.append(coluna > 1 ? " " : "").append(((TextView) linha.getChildAt(coluna)).getText());
			}
			linhas.add(texto.toString());
		}
		return linhas;
	}
}
