package br.gov.sydenia.siesc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;

import br.gov.sydenia.siesc.integration.ContratoConverter;
import br.gov.sydenia.siesc.model.Contrato;
import br.gov.sydenia.siesc.model.ItemDerivado;
import br.gov.sydenia.siesc.model.Medicao;
import br.gov.sydenia.siesc.model.Usuario;
import br.gov.sydenia.siesc.model.enums.Status;
import br.gov.sydenia.siesc.security.Dispositivo;
import br.gov.sydenia.siesc.security.Seguranca;
import br.gov.sydenia.siesc.service.SafeServiceTask;
import br.gov.sydenia.siesc.view.PrincipalActivity;
import br.gov.sydenia.siesc.stub.ServidorSIESC;
import br.gov.tordetra.android.component.ws.client.bean.ResponseService;
import br.gov.tordetra.sunce.dnit.siesc.ws.client.AppService;
import br.gov.tordetra.sunce.dnit.siesc.ws.client.MedicaoService;
import br.gov.tordetra.sunce.dnit.siesc.ws.response.RegistrarDispositivoResponse;
import br.gov.tordetra.sunce.dnit.siesc.ws.response.SolicitarMedicaoResponse;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Apoio aos testes: o servidor substituto em processo (porta 0, ws.url apontando para ele), o
 * dispositivo, o usuário registrado e a reserva de uma medição como a ReservaActivity a grava.
 */
public class ApoioTeste {

	public static final String CPF = "11111111111";
	public static final String SENHA = "senha123";
	public static final long CONTRATO = 101L;

	/** Inicia o servidor substituto, aponta o cliente SOAP para ele e zera a sessão do aplicativo. */
	public static ServidorSIESC iniciarServidor() throws Exception {
		ServidorSIESC servidor = ServidorSIESC.iniciar(0, "stubs/siesc-ws/dados.xml");
		System.setProperty("ws.url", servidor.getUrl());
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dispositivo-teste");
		Seguranca.getInstance().setAutenticado(false);
		SIESCMobile.registrarAtividade();
		return servidor;
	}

	/** Registra o dispositivo no servidor e grava o usuário local, como o primeiro login faz. */
	public static void registrar(String cpf, String senha) throws Exception {
		Seguranca.getInstance().salvarDadosAutenticacao(cpf, senha);
		SafeServiceTask<Object, Void, AppService> task = new SafeServiceTask<Object, Void, AppService>(AppService.class, "registrarDispositivo", RuntimeEnvironment.getApplication());
		task.execute(Seguranca.getInstance().getUsuarioMobile(), Dispositivo.getIdentificacaoUnica(), MainApplication.getAppVersion());
		RegistrarDispositivoResponse resposta = (RegistrarDispositivoResponse) task.get();
		assertNotNull(resposta.getChave());
		Usuario usuario = new Usuario();
		usuario.setId(cpf);
		usuario.setSenha(senha);
		usuario.setChave(resposta.getChave());
		usuario.save();
		Seguranca.getInstance().setAutenticado(true);
		esperarTarefas();
	}

	/** Reserva a medição aberta do contrato e a grava como a ReservaActivity, pendente. */
	public static Medicao reservar(long idContrato) throws Exception {
		br.gov.tordetra.sunce.dnit.siesc.ws.bean.Contrato vo = new br.gov.tordetra.sunce.dnit.siesc.ws.bean.Contrato();
		vo.setIdContrato(idContrato);
		SafeServiceTask<Object, Void, MedicaoService> task = new SafeServiceTask<Object, Void, MedicaoService>(MedicaoService.class, "solicitarMedicao", RuntimeEnvironment.getApplication());
		task.executeWithLogin(vo);
		ResponseService resposta = task.get();
		assertTrue(resposta.getErrorsString(), !resposta.hasError());
		Contrato contrato = ContratoConverter.getInstance().construirModelo(((SolicitarMedicaoResponse) resposta).getContrato());
		Medicao medicao = contrato.getMedicoes().get(0);
		contrato.save();
		medicao.usuario = Seguranca.getInstance().getUsuarioAutenticado();
		medicao.status = Status.PENDENTE;
		medicao.save();
		ItemDerivado.recalcularItensDerivadosParaMedicao(medicao);
		esperarTarefas();
		return Medicao.load(idContrato, medicao.numMedicao);
	}

	/** Toca a entrada da tela principal e abre a tela pelo Intent que ela montou. */
	public static <T extends Activity> T abrirPelaPrincipal(int idEntrada, Class<T> tela) {
		PrincipalActivity principal = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
		principal.findViewById(idEntrada).performClick();
		Intent intent = shadowOf(principal).getNextStartedActivity();
		assertEquals(tela.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(tela, intent).setup().get();
	}

	/** Roda o looper principal até a condição valer, por no máximo 15 segundos. */
	public static void esperar(Callable<Boolean> condicao) throws Exception {
		long limite = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condicao.call()) {
				return;
			}
			assertTrue("condição não atingida a tempo", System.currentTimeMillis() < limite);
			Thread.sleep(10);
		}
	}

	/** Roda o looper principal até não haver tarefas assíncronas pendentes. */
	public static void esperarTarefas() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** O último alerta exibido, ainda aberto. */
	public static AlertDialog alerta() {
		AlertDialog alerta = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(alerta);
		return alerta;
	}

	/** Toca um botão do último alerta e roda o looper principal. */
	public static void responderAlerta(int botao) {
		alerta().getButton(botao).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static final int OK = DialogInterface.BUTTON_POSITIVE;
}
