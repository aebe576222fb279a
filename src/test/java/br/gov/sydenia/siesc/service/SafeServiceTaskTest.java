/*
 * Exercises the SOAP client the way the screens call it: a Tarefa built on SafeServiceTask is
 * started with executeWithLogin, and the test polls until onPostExecute has stored the
 * ResponseService. Each test starts the stub server and registers the user before it runs, and
 * stops the server afterwards. One test reads the contract list from a successful call. The other
 * walks three error paths (a service error, a closed port and no active network) and checks that
 * each one reaches onPostExecute as error text.
 */
package br.gov.sydenia.siesc.service;

import static br.gov.sydenia.siesc.ApoioTeste.CPF;
import static br.gov.sydenia.siesc.ApoioTeste.SENHA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import br.gov.sydenia.siesc.ApoioTeste;
import br.gov.sydenia.siesc.R;
import br.gov.sydenia.siesc.stub.ServidorSIESC;
import br.gov.tordetra.android.component.ws.client.bean.ResponseService;
import br.gov.tordetra.sunce.dnit.siesc.ws.bean.Contrato;
import br.gov.tordetra.sunce.dnit.siesc.ws.client.ContratoService;
import br.gov.tordetra.sunce.dnit.siesc.ws.client.MedicaoService;
import br.gov.tordetra.sunce.dnit.siesc.ws.response.ListarContratosResponse;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * O cliente SOAP como as telas o chamam (SafeServiceTask.executeWithLogin, resposta em
 * onPostExecute) contra o servidor substituto, e os seus caminhos de erro.
 */
@RunWith(RobolectricTestRunner.class)
public class SafeServiceTaskTest {

	/**
	 * Held between iniciar and parar so the same stub instance that was started is the one stopped
	 * after each test.
	 */
	private ServidorSIESC servidor;

	@Before
	public void iniciar() throws Exception {
		servidor = ApoioTeste.iniciarServidor();
		ApoioTeste.registrar(CPF, SENHA);
	}

	@After
	public void parar() {
		servidor.parar();
	}

	@Test
	public void listaContratosDoUsuarioComRequisicaoAssinada() throws Exception {
		// listarContratos takes no parameters, so executar receives an empty varargs array.
		Tarefa tarefa = executar(ContratoService.class, "listarContratos");

		// The server's error text is the assertion message, so a failed call shows why it failed.
		assertFalse(tarefa.resposta.getErrorsString(), tarefa.resposta.hasError());
		List<String> contratos = new ArrayList<String>();
		for (Contrato contrato : ((ListarContratosResponse) tarefa.resposta).getContratos()) {
			// Each contract is flattened to "id numero empresa" so that the whole list, order
			// included, is checked by one assertEquals.
			contratos.add(contrato.getIdContrato() + " " + contrato.getNumero() + " " + contrato.getEmpresa());
		}
		assertEquals(Arrays.asList("101 00 00412/2023 Construtora Planalto Central Ltda.",
				"102 00 00587/2024 Pavimentadora Cerrado S.A.",
				"103 00 00091/2025 Consórcio Rodovias do Norte Goiano"), contratos);
	}

	@Test
	public void errosChegamAoOnPostExecute() throws Exception {
		// Erro do serviço: o texto de errors da resposta.
		Contrato deOutroUsuario = new Contrato();
		deOutroUsuario.setIdContrato(201L);
		// Contract 201 is not among the registered user's contracts, so the service answers with
		// its own error and the exact text is compared.
		Tarefa tarefa = executar(MedicaoService.class, "solicitarMedicao", deOutroUsuario);
		assertEquals("Contrato 201 não encontrado para o usuário.", tarefa.resposta.getErrorsString());

		// Servidor que não responde (porta fechada).
		ServerSocket livre = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		livre.close();
		// Pointing ws.url at the closed port makes the next call fail to connect instead of
		// reaching the stub.
		System.setProperty("ws.url", "http://127.0.0.1:" + livre.getLocalPort() + "/siesc-ws");
		tarefa = executar(ContratoService.class, "listarContratos");
		assertTrue(tarefa.resposta.hasError());
		// contains is used rather than equals because the error string may carry more than this
		// sentence.
		assertTrue(tarefa.resposta.getErrorsString(),
				tarefa.resposta.getErrorsString().contains("O servidor está indisponível no momento, tente mais tarde."));

		// Sem rede: a tarefa é cancelada antes de sair e a mensagem chega pelo onPostExecute.
		System.setProperty("ws.url", servidor.getUrl());
		Context app = RuntimeEnvironment.getApplication();
		// A null active network makes the device look offline to code that asks
		// ConnectivityManager.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tarefa = executar(ContratoService.class, "listarContratos");
		assertEquals(app.getString(R.string.msg_erro_conexao_indisponivel), tarefa.resposta.getErrorsString());
		// The offline case must arrive through onPostExecute with the message; onCancelled must
		// not run.
		assertFalse(tarefa.cancelada);
	}

	/** Chama a operação como as telas: executeWithLogin e a resposta em onPostExecute. */
	private static Tarefa executar(Class<?> servico, String operacao, Object... parametros) throws Exception {
		// A new Tarefa is needed for each call, because an AsyncTask-style task can be executed
		// only once.
		final Tarefa tarefa = new Tarefa(servico, operacao);
		tarefa.executeWithLogin(parametros);
		// resposta is set only in onPostExecute, so this waits until the task has finished,
		// whether it succeeded or failed.
		ApoioTeste.esperar(() -> tarefa.resposta != null);
		return tarefa;
	}

	/**
	 * Records what the task hands back, so the test can check which callback ran and what it
	 * received.
	 */
	private static class Tarefa extends SafeServiceTask<Object, Void, Object> {

		ResponseService resposta;

		boolean cancelada;

		Tarefa(Class<?> servico, String operacao) {
			// The application context from Robolectric stands in for the calling screen's context.
			super(servico, operacao, RuntimeEnvironment.getApplication());
		}

		@Override
		protected void onPostExecute(ResponseService result) {
			resposta = result;
		}

		@Override
		protected void onCancelled() {
			cancelada = true;
		}
	}
}
