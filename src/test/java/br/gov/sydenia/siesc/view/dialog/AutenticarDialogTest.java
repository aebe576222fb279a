package br.gov.sydenia.siesc.view.dialog;

import static br.gov.sydenia.siesc.ApoioTeste.CPF;
import static br.gov.sydenia.siesc.ApoioTeste.SENHA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TableLayout;

import br.gov.sydenia.siesc.ApoioTeste;
import br.gov.sydenia.siesc.R;
import br.gov.sydenia.siesc.SIESCMobile;
import br.gov.sydenia.siesc.model.Usuario;
import br.gov.sydenia.siesc.security.Seguranca;
import br.gov.sydenia.siesc.stub.ServidorSIESC;
import br.gov.sydenia.siesc.view.PrincipalActivity;
import br.gov.sydenia.siesc.view.ReservaActivity;
import br.gov.tordetra.sunce.dnit.siesc.criptography.CryptographyUtil;

import java.net.InetAddress;
import java.net.ServerSocket;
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
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Login pela AutenticarDialog. O primeiro login registra o dispositivo; os seguintes conferem
 * a senha local e autenticam no servidor com a requisição assinada; falhas, cancelamento, falta de
 * rede e a sessão que expira após 5 minutos sem atividade.
 */
@RunWith(RobolectricTestRunner.class)
public class AutenticarDialogTest {

	private ServidorSIESC servidor;

	/** O que os listeners da janela receberam, na ordem. */
	private final List<String> eventos = new ArrayList<String>();

	@Before
	public void iniciar() throws Exception {
		servidor = ApoioTeste.iniciarServidor();
	}

	@After
	public void parar() {
		servidor.parar();
	}

	@Test
	public void primeiroLoginRegistraDispositivoEListaContratos() throws Exception {
		Activity principal = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
		final ReservaActivity reserva = abrirReserva(principal);

		entrar(CPF, SENHA);

		// A listagem que segue o registro vai assinada com a chave guardada: o servidor só a aceita
		// se for a chave que ele devolveu.
		ApoioTeste.esperar(() -> ((TableLayout) reserva.findViewById(R.id.tlt_reserva_contratos)).getChildCount() == 4);
		Usuario usuario = Usuario.load(CPF);
		assertTrue(usuario.getChave().length() > 0);
		assertEquals(Usuario.hash(SENHA), usuario.getSenha());
		assertTrue(Seguranca.getInstance().isAutenticado());
		assertFalse(reserva.isFinishing());
	}

	@Test
	public void loginPosteriorConfereSenhaLocalEAutenticaNoServidor() throws Exception {
		ApoioTeste.registrar(CPF, SENHA);
		String chave = Usuario.load(CPF).getChave();
		Seguranca.getInstance().setAutenticado(false);

		mostrarDialogo();
		entrar(CPF, SENHA);

		esperarEventos();
		assertEquals(Arrays.asList("autenticar: sucesso"), eventos);
		assertTrue(Seguranca.getInstance().isAutenticado());
		// Autenticou sem registrar de novo: a chave é a mesma.
		assertEquals(chave, Usuario.load(CPF).getChave());
	}

	@Test
	public void falhasDoLoginTrazemAMensagemDoServidor() throws Exception {
		ApoioTeste.registrar(CPF, SENHA);
		Seguranca.getInstance().setAutenticado(false);

		// Senha errada: não confere com a local, o registro é tentado e o servidor recusa.
		mostrarDialogo();
		entrar(CPF, "errada");
		esperarEventos();
		assertEquals(Arrays.asList("registrar: falha Usuário ou senha inválidos."), eventos);
		assertEquals(Usuario.hash(SENHA), Usuario.load(CPF).getSenha());
		assertFalse(Seguranca.getInstance().isAutenticado());

		// Senha certa, mas a chave local não é a que o servidor deu: a assinatura não confere.
		Usuario usuario = Usuario.load(CPF);
		usuario.setChave(CryptographyUtil.generateKey());
		usuario.save();
		eventos.clear();
		mostrarDialogo();
		entrar(CPF, SENHA);
		esperarEventos();
		assertEquals(Arrays.asList("autenticar: falha Assinatura inválida."), eventos);
		assertFalse(Seguranca.getInstance().isAutenticado());
	}

	@Test
	public void cancelamentosChegamAoListener() throws Exception {
		ApoioTeste.registrar(CPF, SENHA);
		Seguranca.getInstance().setAutenticado(false);

		mostrarDialogo().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		mostrarDialogo().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("autenticar: cancelamento", "autenticar: cancelamento"), eventos);

		// Voltar na janela de progresso cancela a autenticação em curso; o servidor aceita a conexão
		// e não responde até ser fechado.
		eventos.clear();
		ServerSocket mudo = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		try {
			System.setProperty("ws.url", "http://127.0.0.1:" + mudo.getLocalPort() + "/siesc-ws");
			mostrarDialogo();
			entrar(CPF, SENHA);
			AlertDialog progresso = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_autenticando),
					shadowOf(progresso).getMessage().toString());
			progresso.onBackPressed();
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			mudo.close();
		}
		esperarEventos();
		assertEquals(Arrays.asList("autenticar: cancelamento"), eventos);
		assertFalse(Seguranca.getInstance().isAutenticado());
	}

	@Test
	public void semRedeFalhaComMensagemDeConexaoIndisponivel() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String semConexao = app.getString(R.string.msg_erro_conexao_indisponivel);
		ConnectivityManager conexao = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo rede = conexao.getActiveNetworkInfo();
		shadowOf(conexao).setActiveNetworkInfo(null);

		// Primeiro login: o registro não sai e nada é gravado.
		mostrarDialogo();
		entrar(CPF, SENHA);
		esperarEventos();
		assertEquals(Arrays.asList("registrar: falha " + semConexao), eventos);
		assertNull(Usuario.load(CPF));

		// Login posterior: a autenticação não sai.
		shadowOf(conexao).setActiveNetworkInfo(rede);
		ApoioTeste.registrar(CPF, SENHA);
		Seguranca.getInstance().setAutenticado(false);
		shadowOf(conexao).setActiveNetworkInfo(null);
		eventos.clear();
		mostrarDialogo();
		entrar(CPF, SENHA);
		esperarEventos();
		assertEquals(Arrays.asList("autenticar: falha " + semConexao), eventos);
		assertFalse(Seguranca.getInstance().isAutenticado());
	}

	@Test
	public void sessaoExpiraApos5MinutosSemAtividade() throws Exception {
		ApoioTeste.registrar(CPF, SENHA);
		Activity principal = Robolectric.buildActivity(PrincipalActivity.class).setup().get();

		// 4 minutos parado: a tela abre sem pedir login e a atividade é registrada.
		SIESCMobile.tempoUltimaAtividade = System.currentTimeMillis() - 4 * 60 * 1000;
		final ReservaActivity reserva = abrirReserva(principal);
		ApoioTeste.esperar(() -> ((TableLayout) reserva.findViewById(R.id.tlt_reserva_contratos)).getChildCount() == 4);
		assertTrue(System.currentTimeMillis() - SIESCMobile.tempoUltimaAtividade < 60 * 1000);
		assertTrue(Seguranca.getInstance().isAutenticado());

		// Mais de 5 minutos parado: a sessão expira e a próxima tela pede o login de novo.
		SIESCMobile.tempoUltimaAtividade = System.currentTimeMillis() - 5 * 60 * 1000 - 1000;
		abrirReserva(principal);
		assertTrue(dialogoAutenticacao().isShowing());
		assertFalse(Seguranca.getInstance().isAutenticado());
	}

	/** Toca a entrada de reserva da tela principal e abre a tela pelo Intent que ela deu. */
	private static ReservaActivity abrirReserva(Activity principal) {
		principal.findViewById(R.id.llt_princ_botao_reservar_contratos).performClick();
		return Robolectric.buildActivity(ReservaActivity.class, shadowOf(principal).getNextStartedActivity()).setup().get();
	}

	/** Abre a janela de login numa tela simples, com listeners que anotam o que recebem. */
	private AlertDialog mostrarDialogo() {
		Activity tela = Robolectric.buildActivity(Activity.class).setup().get();
		AutenticarDialog.show(tela, new Ouvinte("autenticar"), new Ouvinte("registrar"));
		return dialogoAutenticacao();
	}

	/** A janela de login aberta. */
	private static AlertDialog dialogoAutenticacao() {
		AlertDialog dialogo = ApoioTeste.alerta();
		assertNotNull("a janela de login não está aberta", dialogo.findViewById(R.id.ett_dialogo_usuario));
		return dialogo;
	}

	/** Digita usuário e senha na janela de login e toca OK. */
	private static void entrar(String usuario, String senha) {
		AlertDialog dialogo = dialogoAutenticacao();
		((EditText) dialogo.findViewById(R.id.ett_dialogo_usuario)).setText(usuario);
		((EditText) dialogo.findViewById(R.id.ett_dialogo_senha)).setText(senha);
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void esperarEventos() throws Exception {
		ApoioTeste.esperar(() -> !eventos.isEmpty());
	}

	private class Ouvinte implements AutenticarListener, RegistrarListener {

		private final String nome;

		Ouvinte(String nome) {
			this.nome = nome;
		}

		@Override
		public void onSucesso() {
			eventos.add(nome + ": sucesso");
		}

		@Override
		public void onFalha(String motivo) {
			eventos.add(nome + ": falha " + motivo);
		}

		@Override
		public void onCancelamento() {
			eventos.add(nome + ": cancelamento");
		}
	}
}
