/*
 * Drives ReservaActivity, opened from the main screen, against the stub server: the login dialog,
 * the contracts table with its checkboxes, the select-all box and the reserve button, then checks
 * what reservation stored in the local model. Listing and reserving finish asynchronously, so the
 * tests wait with esperar for a row count, a toast or an error alert before asserting. One test
 * starts the server on a modified copy of its data file so that one contract fails, using the
 * local iniciarServidor variant instead of ApoioTeste's. entrar fills and confirms the login alert
 * that an unauthenticated screen shows.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import br.gov.sydenia.siesc.ApoioTeste;
import br.gov.sydenia.siesc.R;
import br.gov.sydenia.siesc.SIESCMobile;
import br.gov.sydenia.siesc.model.ItemAvancoMedicao;
import br.gov.sydenia.siesc.model.ItemDerivado;
import br.gov.sydenia.siesc.model.ItemMedicao;
import br.gov.sydenia.siesc.model.Medicao;
import br.gov.sydenia.siesc.model.Planejamento;
import br.gov.sydenia.siesc.model.Trecho;
import br.gov.sydenia.siesc.model.enums.Status;
import br.gov.sydenia.siesc.security.Seguranca;
import br.gov.sydenia.siesc.stub.ServidorSIESC;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Reserva de contratos (ReservaActivity), aberta pela tela principal.
 */
@RunWith(RobolectricTestRunner.class)
public class ReservaActivityTest {

	private ServidorSIESC servidor;

	@After
	public void pararServidor() {
		// servidor stays null if starting the server threw before the assignment.
		if (servidor != null) {
			servidor.parar();
		}
	}

	@Test
	public void reservaContratosSelecionados() throws Exception {
		servidor = ApoioTeste.iniciarServidor();
		ReservaActivity tela = abrirReserva();

		// Sem autenticação, o diálogo de login; o primeiro login registra o dispositivo.
		entrar(CPF, SENHA);
		TableLayout tabela = (TableLayout) tela.findViewById(R.id.tlt_reserva_contratos);
		// Four children are the header plus the three contracts.
		esperar(() -> tabela.getChildCount() == 4);
		assertEquals(Arrays.asList("00 00412/2023", "00 00587/2024", "00 00091/2025"), numeros(tabela));
		assertEquals("Construtora Planalto Central Ltda.", texto(linha(tabela, 1), 3));

		Button reservar = (Button) tela.findViewById(R.id.btn_reserva_reservar_contratos);
		CheckBox todos = (CheckBox) tela.findViewById(R.id.cbx_reserva_selecionar_todos);
		// The reserve button stays disabled until at least one row is selected.
		assertFalse(reservar.isEnabled());
		// Tapping a row toggles its checkbox; a second tap clears it and disables the button
		// again.
		linha(tabela, 1).performClick();
		assertTrue(caixa(tabela, 1).isChecked());
		assertTrue(reservar.isEnabled());
		linha(tabela, 1).performClick();
		assertFalse(caixa(tabela, 1).isChecked());
		assertFalse(reservar.isEnabled());
		// Select-all checks every row; unchecking one row below clears select-all but leaves the
		// button enabled, since two rows remain selected.
		todos.performClick();
		assertTrue(caixa(tabela, 1).isChecked() && caixa(tabela, 2).isChecked() && caixa(tabela, 3).isChecked());
		caixa(tabela, 3).performClick();
		assertFalse(todos.isChecked());
		assertTrue(reservar.isEnabled());

		reservar.performClick();
		// A single toast marks the end of the reservation.
		esperar(() -> ShadowToast.shownToastCount() == 1);
		assertEquals(tela.getString(R.string.msg_contratos_reservados_sucesso), ShadowToast.getTextOfLatestToast());
		// Reserved rows leave the table; the remaining row is unselected, so the button is
		// disabled.
		assertEquals(Arrays.asList("00 00091/2025"), numeros(tabela));
		assertFalse(reservar.isEnabled());

		Medicao medicao = Medicao.load(101L, 8);
		assertEquals(Status.PENDENTE, medicao.status);
		assertEquals(CPF, medicao.usuario);
		assertEquals("00 00412/2023", medicao.getContrato().numero);
		// Reserving brings the medição with its seven service items.
		assertEquals(7, medicao.getItensMedicao().size());
		ItemMedicao transporte = null;
		// The loop keeps the last item with id 50203; if none matched, the next line would throw
		// NullPointerException.
		for (ItemMedicao item : medicao.getItensMedicao()) {
			if (item.idItemServico == 50203L) {
				transporte = item;
			}
		}
		assertTrue(transporte.derivado);
		// The derived item points to item 50202 as its base.
		assertEquals(50202L, ItemDerivado.findItensBaseByItemDerivado(transporte).get(0).idItemServico);
		assertEquals(2, medicao.getItensAvanco().size());
		Planejamento pistaDireita = Planejamento.load(710101L);
		assertEquals("Pista direita", pistaDireita.detalhe);
		Trecho trecho = pistaDireita.getTrechos().get(0);
		// The first trecho of the planejamento runs from km 80.0 to 97.5, checked within 0.001.
		assertEquals(80.0f, trecho.getKmInicial(), 0.001f);
		assertEquals(97.5f, trecho.getKmFinal(), 0.001f);
		assertEquals(2, pistaDireita.getExecucoesAnteriores().size());
		ItemAvancoMedicao avanco = pistaDireita.getMedicoesItemAvanco().get(0);
		assertEquals(91.5f, avanco.kmInicial, 0.001f);
		assertEquals(93.0f, avanco.kmFinal, 0.001f);
		assertEquals(2, Planejamento.load(710103L).getTrechos().size());
		assertEquals(Status.PENDENTE, Medicao.load(102L, 3).status);
		// Contract 103's row was unchecked before reserving, so its medição 1 was never stored.
		assertNull(Medicao.load(103L, 1));
	}

	@Test
	public void contratoQueFalhaFicaComIconeDeErro() throws Exception {
		// Na cópia dos dados o contrato 103 é listado como "0103": o aplicativo o lê como 103 e o
		// servidor, que compara o texto, não o encontra quando a medição é solicitada.
		String dados = new String(Files.readAllBytes(new File("stubs/siesc-ws/dados.xml").toPath()), StandardCharsets.UTF_8);
		File copia = File.createTempFile("dados", ".xml");
		copia.deleteOnExit();
		// Only the textual id of contract 103 changes, giving the mismatch described in the
		// comment above.
		Files.write(copia.toPath(), dados.replace("<idContrato>103</idContrato>", "<idContrato>0103</idContrato>").getBytes(StandardCharsets.UTF_8));
		// The server runs on the copy; registration happens after it so it goes to this server.
		servidor = iniciarServidor(copia);
		ApoioTeste.registrar(CPF, SENHA);
		ReservaActivity tela = abrirReserva();
		TableLayout tabela = (TableLayout) tela.findViewById(R.id.tlt_reserva_contratos);
		esperar(() -> tabela.getChildCount() == 4);

		((CheckBox) tela.findViewById(R.id.cbx_reserva_selecionar_todos)).performClick();
		// All three rows are selected, so the failing contract is attempted together with the
		// others.
		tela.findViewById(R.id.btn_reserva_reservar_contratos).performClick();
		esperar(() -> ShadowToast.shownToastCount() == 1);
		// One failure turns the whole result toast into the error message.
		assertEquals(tela.getString(R.string.msg_contratos_reservados_erro), ShadowToast.getTextOfLatestToast());
		// The failed row stays in the table, 103 is not stored, and the button stays enabled so it
		// can be retried.
		assertEquals(Arrays.asList("00 00091/2025"), numeros(tabela));
		assertNull(Medicao.load(103L, 1));
		assertEquals(Status.PENDENTE, Medicao.load(101L, 8).status);
		assertTrue(tela.findViewById(R.id.btn_reserva_reservar_contratos).isEnabled());

		View icone = linha(tabela, 1).findViewById(2);
		assertEquals(View.VISIBLE, icone.getVisibility());
		// The icon shows the error drawable, checked by the resource id it was created from.
		assertEquals(R.drawable.ico_erro, shadowOf(((ImageView) icone).getDrawable()).getCreatedFromResId());
		icone.performClick();
		// Pending tasks are awaited before the alert is read, since the error detail is shown only
		// after they run.
		ApoioTeste.esperarTarefas();
		assertEquals("Erro", shadowOf(alerta()).getTitle());
		assertEquals("Contrato 103 não encontrado para o usuário.", shadowOf(alerta()).getMessage());
	}

	@Test
	public void semLoginOuSemListaATelaFecha() throws Exception {
		servidor = ApoioTeste.iniciarServidor();

		// Login fechado: a tela fecha.
		ReservaActivity tela = abrirReserva();
		// The negative button closes the login dialog, and the screen finishes with it.
		responderAlerta(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(tela.isFinishing());

		// Senha errada no primeiro login: o motivo e, ao fechá-lo, a tela fecha.
		tela = abrirReserva();
		entrar(CPF, "errada");
		esperarAlertaDeErro();
		assertEquals("Usuário ou senha inválidos.", shadowOf(alerta()).getMessage());
		// The screen stays open while the error alert is shown and finishes only when it is
		// dismissed.
		assertFalse(tela.isFinishing());
		responderAlerta(OK);
		assertTrue(tela.isFinishing());

		// Servidor fora do ar ao listar: o erro e, ao fechá-lo, a tela fecha.
		ApoioTeste.registrar(CPF, SENHA);
		servidor.parar();
		tela = abrirReserva();
		esperarAlertaDeErro();
		assertTrue(shadowOf(alerta()).getMessage().toString().contains("O servidor está indisponível no momento"));
		responderAlerta(OK);
		assertTrue(tela.isFinishing());
	}

	private static ReservaActivity abrirReserva() {
		return ApoioTeste.abrirPelaPrincipal(R.id.llt_princ_botao_reservar_contratos, ReservaActivity.class);
	}

	/** Preenche e confirma o diálogo de login aberto. */
	private void entrar(String cpf, String senha) {
		AlertDialog login = alerta();
		assertEquals("Autenticação", shadowOf(login).getTitle());
		((EditText) login.findViewById(R.id.ett_dialogo_usuario)).setText(cpf);
		((EditText) login.findViewById(R.id.ett_dialogo_senha)).setText(senha);
		responderAlerta(OK);
	}

	/** Espera o alerta de erro (o último diálogo deixa de ser o de progresso). */
	private void esperarAlertaDeErro() throws Exception {
		// ProgressDialog extends AlertDialog, so the latest dialog may still be the progress one;
		// polling continues until the latest is not a progress dialog, is showing and is titled
		// "Erro".
		esperar(() -> {
			AlertDialog ultimo = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			return !(ultimo instanceof ProgressDialog) && ultimo.isShowing() && "Erro".equals(shadowOf(ultimo).getTitle());
		});
	}

	/** Como ApoioTeste.iniciarServidor, mas com outro arquivo de dados. */
	private static ServidorSIESC iniciarServidor(File dados) throws Exception {
		ServidorSIESC servidor = ServidorSIESC.iniciar(0, dados);
		// The app reads the service URL from this system property.
		System.setProperty("ws.url", servidor.getUrl());
		// A fixed ANDROID_ID is written for the device, and authentication is reset so the screen
		// starts logged out.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dispositivo-teste");
		Seguranca.getInstance().setAutenticado(false);
		SIESCMobile.registrarAtividade();
		return servidor;
	}

	private static TableRow linha(TableLayout tabela, int indice) {
		return (TableRow) tabela.getChildAt(indice);
	}

	/**
	 * The checkbox is the first cell of a row.
	 */
	private static CheckBox caixa(TableLayout tabela, int indice) {
		return (CheckBox) linha(tabela, indice).getChildAt(0);
	}

	/**
	 * Reads the text of one cell of a row by column index.
	 */
	private static String texto(TableRow linha, int coluna) {
		return ((TextView) linha.getChildAt(coluna)).getText().toString();
	}

	/** Números de contrato das linhas da tabela, sem o cabeçalho. */
	private static List<String> numeros(TableLayout tabela) {
		List<String> numeros = new ArrayList<String>();
		// Skips the header and reads column 1, the contract number.
		for (int i = 1; i < tabela.getChildCount(); i++) {
			numeros.add(texto(linha(tabela, i), 1));
		}
		return numeros;
	}
}
