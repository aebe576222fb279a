/*
 * Tests ContratoActivity when it is opened the way LancamentoActivity opens it. intentDaLista
 * builds the list screen, can pick a situation, clicks the first contract row and takes the Intent
 * that click started; abrir then builds ContratoActivity from that Intent and drains the main
 * looper. Before each test the stub server is started, the user is registered, a measurement is
 * reserved for ApoioTeste.CONTRATO and fine location is granted. The shadow LocationManager is
 * kept so that each test sets the GPS provider state before opening the screen. recriar imitates
 * the system killing the process and restoring the screen through a Parcel.
 */
package br.gov.sydenia.siesc.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import br.gov.sydenia.siesc.ApoioTeste;
import br.gov.sydenia.siesc.R;
import br.gov.sydenia.siesc.model.Medicao;
import br.gov.sydenia.siesc.model.enums.Status;
import br.gov.sydenia.siesc.stub.ServidorSIESC;
import br.gov.sydenia.siesc.util.GPSListener;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * A tela do contrato (cabeçalho, GPS, painéis, voltar ao início) e o recibo de uma
 * medição enviada. A tela é aberta pela LancamentoActivity, com a Intent que ela monta.
 */
@RunWith(RobolectricTestRunner.class)
public class ContratoActivityTest {

	private ServidorSIESC servidor;
	/**
	 * The reserved measurement; tests change its status or send fields and save it before opening,
	 * so the screen reads the changed record.
	 */
	private Medicao medicao;
	/**
	 * Shadow of the system LocationManager, used to switch the GPS provider on and off, to feed
	 * positions and to inspect the registered listeners.
	 */
	private ShadowLocationManager gps;

	@Before
	public void iniciar() throws Exception {
		servidor = ApoioTeste.iniciarServidor();
		ApoioTeste.registrar(ApoioTeste.CPF, ApoioTeste.SENHA);
		medicao = ApoioTeste.reservar(ApoioTeste.CONTRATO);
		// The permission is granted up front so the screen's location requests are allowed without
		// a runtime prompt.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	}

	@After
	public void parar() {
		servidor.parar();
	}

	@Test
	public void exibeCabecalhoEPaineisDaMedicaoPendente() throws Exception {
		// With GPS enabled the screen has no reason to show the enable-GPS alert, which the
		// assertNull below depends on.
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Passing 0 leaves the list on its default situation, pending measurements.
		ContratoActivity tela = abrirContrato(0).get();

		assertEquals("Nº do contrato: 00 00412/2023", texto(tela, R.id.tvw_cab_contrato_numero));
		assertEquals("Construtora Planalto Central Ltda.", texto(tela, R.id.tvw_cab_contrato_empresa));
		assertEquals("Restauração", texto(tela, R.id.tvw_cab_contrato_intervencao));
		assertEquals("Unid. fiscal: UL Anápolis", texto(tela, R.id.tvw_cab_contrato_fiscal));
		assertEquals("Unid. gestora: SR-GO", texto(tela, R.id.tvw_cab_contrato_gestor));
		assertEquals("Nº da medição: 8", texto(tela, R.id.tvw_cab_medicao_numero));
		assertEquals("Início: 01/11/2025", texto(tela, R.id.tvw_cab_medicao_inicio));
		assertEquals("Término: 30/11/2025", texto(tela, R.id.tvw_cab_medicao_termino));
		// com o GPS ligado não há alerta; sem envio não há recibo
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The receipt button is hidden with INVISIBLE, not GONE, while the measurement has not
		// been sent.
		assertEquals(View.INVISIBLE, tela.findViewById(R.id.btn_menu_contrato_recibo).getVisibility());

		// o painel de medição abre primeiro; cada botão troca o painel
		assertTrue(painel(tela) instanceof MedicaoFragment);
		tocar(tela, R.id.btn_menu_contrato_avanc);
		assertTrue(painel(tela) instanceof AvancoFragment);
		tocar(tela, R.id.btn_menu_contrato_image);
		assertTrue(painel(tela) instanceof ImagensFragment);
		tocar(tela, R.id.btn_menu_contrato_medic);
		assertTrue(painel(tela) instanceof MedicaoFragment);
		// Returning to the measurement panel must show the item grid again, not just swap the
		// fragment.
		assertEquals(View.VISIBLE, tela.findViewById(R.id.gvw_con_medic_itens).getVisibility());

		// o ícone do aplicativo na barra de ação volta à tela principal, fechando as que estão por cima
		tocarIconeDaBarra(tela);
		Intent principal = shadowOf(tela).getNextStartedActivity();
		assertEquals(PrincipalActivity.class.getName(), principal.getComponent().getClassName());
		// The flag is tested with a bit mask because the Intent may carry other flags as well.
		assertTrue((principal.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void monitoraGpsLigadoEnquantoVisivel() throws Exception {
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ActivityController<ContratoActivity> controle = abrirContrato(0);

		// Opening with GPS on registers exactly one listener for the GPS provider.
		assertEquals(1, gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		// The registered listener is the app's GPSListener, whose getters expose the last position
		// it received.
		GPSListener ouvinte = (GPSListener) gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).get(0);
		Location posicao = new Location(LocationManager.GPS_PROVIDER);
		posicao.setLatitude(-16.3285);
		posicao.setLongitude(-48.9534);
		posicao.setAltitude(1017.0);
		gps.simulateLocation(posicao);
		// The simulated fix is delivered through the main looper, so it has to be drained before
		// the listener is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-16.3285, ouvinte.getLatitude(), 1e-9);
		assertEquals(-48.9534, ouvinte.getLongitude(), 1e-9);
		assertEquals(1017.0, ouvinte.getAltitude(), 1e-9);

		// em segundo plano a tela deixa de receber posições
		controle.pause();
		assertTrue(gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
	}

	@Test
	public void pedeParaLigarGpsSoEmModoEdicao() throws Exception {
		// With GPS off and a pending measurement, the screen prompts the user to turn GPS on.
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		ContratoActivity tela = abrirContrato(0).get();

		AlertDialog alerta = ApoioTeste.alerta();
		assertEquals("A posição das imagens é obtida pelo GPS. Deseja habilitá-lo agora?",
				shadowOf(alerta).getMessage().toString());
		assertEquals("GPS indisponível", shadowOf(alerta).getTitle().toString());
		// The positive answer starts the location settings screen for a result, which is read back
		// next.
		ApoioTeste.responderAlerta(DialogInterface.BUTTON_POSITIVE);
		ShadowActivity.IntentForResult configuracao = shadowOf(tela).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, configuracao.intent.getAction());
		// volta das configurações sem ligar o GPS: aviso
		int avisos = ShadowToast.shownToastCount();
		// Coming back with RESULT_CANCELED while the provider is still disabled should produce the
		// warning toast and no listener.
		shadowOf(tela).receiveResult(configuracao.intent, Activity.RESULT_CANCELED, null);
		assertEquals(avisos + 1, ShadowToast.shownToastCount());
		assertEquals("GPS indisponível", ShadowToast.getTextOfLatestToast());
		assertTrue(gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());

		// uma medição que não está pendente abre só para leitura, sem o alerta
		medicao.status = Status.DISPONIBILIZADA;
		// The new status is saved before the list is built, so the list shows the measurement
		// under the disponibilizadas situation.
		medicao.save();
		Intent leitura = intentDaLista(R.id.rbn_lancamento_situacao_medicoes_disponibilizadas);
		// Dialogs shown so far are counted first; an unchanged count after opening means no GPS
		// alert for a read-only measurement.
		int dialogos = ShadowDialog.getShownDialogs().size();
		abrir(leitura);
		assertEquals(dialogos, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void exibeReciboDaMedicaoEnviada() throws Exception {
		Calendar envio = Calendar.getInstance();
		// Calendar months start at 0, hence the DECEMBER constant. Day 3 at 14:07:09 is expected
		// to be shown as "03/12/2025 14:07:09". Milliseconds are left as they were, and the
		// displayed format does not show them.
		envio.set(2025, Calendar.DECEMBER, 3, 14, 7, 9);
		medicao.status = Status.ENVIADA;
		medicao.protocolo = "2025.0000412.08";
		medicao.usuario = ApoioTeste.CPF;
		medicao.dataHoraEnvio = envio.getTime();
		medicao.save();
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// A sent measurement is listed only under the enviadas situation, so that radio button is
		// selected before the row is clicked.
		ActivityController<ContratoActivity> controle = abrirContrato(R.id.rbn_lancamento_situacao_medicoes_enviadas);
		ContratoActivity tela = controle.get();

		assertEquals(View.VISIBLE, tela.findViewById(R.id.btn_menu_contrato_recibo).getVisibility());
		tocar(tela, R.id.btn_menu_contrato_recibo);
		assertTrue(painel(tela) instanceof ReciboFragment);
		assertEquals("2025.0000412.08", texto(tela, R.id.tvw_con_recibo_protocolo));
		assertEquals("11111111111", texto(tela, R.id.tvw_con_recibo_usuario));
		assertEquals("03/12/2025 14:07:09", texto(tela, R.id.tvw_con_recibo_data_hora));

		// recriada com o recibo aberto, a tela volta ao painel de medição
		tela = recriar(controle).get();
		assertTrue(painel(tela) instanceof MedicaoFragment);
		assertEquals(View.VISIBLE, tela.findViewById(R.id.btn_menu_contrato_recibo).getVisibility());
	}

	@Test
	public void recriadaPeloSistemaVoltaAoPainelDeMedicao() throws Exception {
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ActivityController<ContratoActivity> controle = abrirContrato(0);
		// recriada com cada painel aberto: avanço, imagens, serviços de um item (0) e grade de itens
		for (int botao : new int[] { R.id.btn_menu_contrato_avanc, R.id.btn_menu_contrato_image, 0, R.id.btn_menu_contrato_medic }) {
			if (botao == 0) {
				GridView grade = (GridView) controle.get().findViewById(R.id.gvw_con_medic_itens);
				// Clicks the item at position 1 of the grid; the row id passed is 0.
				grade.performItemClick(grade.getChildAt(1), 1, 0);
			} else {
				tocar(controle.get(), botao);
			}
			// The controller is replaced on each pass, so the next panel is opened on the
			// recreated screen.
			controle = recriar(controle);
			assertTrue(painel(controle.get()) instanceof MedicaoFragment);
		}
		assertEquals("Nº da medição: 8", texto(controle.get(), R.id.tvw_cab_medicao_numero));
		// After four recreations the grid still lists all 4 items of the measurement.
		assertEquals(4, ((GridView) controle.get().findViewById(R.id.gvw_con_medic_itens)).getCount());
	}

	/**
	 * O sistema encerra o processo com a tela em segundo plano e, na volta, a recria com a Intent
	 * e o estado que ela salvou (passado por um Parcel).
	 */
	private static ActivityController<ContratoActivity> recriar(ActivityController<ContratoActivity> controle) {
		Bundle estado = new Bundle();
		// Pausing and stopping before saveInstanceState follows the order the system uses before
		// it kills a background screen.
		controle.pause().stop().saveInstanceState(estado);
		Parcel parcel = Parcel.obtain();
		// Writing the Bundle to a Parcel and reading it back forces every saved value through real
		// parceling, as a process restart would.
		parcel.writeBundle(estado);
		// The read has to start from position 0, otherwise readBundle would continue from the end
		// of what was written.
		parcel.setDataPosition(0);
		// The screen's class loader is passed so that app classes stored in the state can be
		// rebuilt when the Bundle is read.
		estado = parcel.readBundle(ContratoActivity.class.getClassLoader());
		parcel.recycle();
		// The new screen gets the original Intent plus the restored state, and setup runs its
		// lifecycle through resume with that state.
		controle = Robolectric.buildActivity(ContratoActivity.class, controle.get().getIntent()).setup(estado);
		shadowOf(Looper.getMainLooper()).idle();
		return controle;
	}

	/** Toca, como o usuário, o ícone do aplicativo (android.R.id.home) na barra de ação. */
	private static void tocarIconeDaBarra(Activity tela) {
		// The tap is sent to the decor view, so hit testing finds whatever view sits under the
		// point.
		View janela = tela.getWindow().getDecorView();
		View icone = janela.findViewById(android.R.id.home);
		int[] posicao = new int[2];
		// getLocationInWindow gives the icon's top-left corner in window coordinates; adding half
		// the width and height gives the centre. For example, an icon at (0, 24) of size 48x48 is
		// tapped at (24, 48).
		icone.getLocationInWindow(posicao);
		float x = posicao[0] + icone.getWidth() / 2f;
		float y = posicao[1] + icone.getHeight() / 2f;
		// A DOWN at time 0 followed by an UP at time 10 at the same point makes a short tap rather
		// than a long press.
		janela.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		janela.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		// Draining the looper lets the Activity started by the tap be recorded before the caller
		// reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Abre a lista de medições, escolhe a situação (0 deixa a de pendentes), toca a linha da
	 * medição e abre a tela do contrato com a Intent que a lista montou.
	 */
	private ActivityController<ContratoActivity> abrirContrato(int idSituacao) {
		return abrir(intentDaLista(idSituacao));
	}

	private Intent intentDaLista(int idSituacao) {
		// setup runs the list screen through resume, so its contract table is filled before it is
		// read.
		LancamentoActivity lista = Robolectric.buildActivity(LancamentoActivity.class).setup().get();
		// Only a non-zero id changes the radio group; 0 keeps the default situation.
		if (idSituacao != 0) {
			((RadioGroup) lista.findViewById(R.id.rgp_lancamento_situacao_medicoes)).check(idSituacao);
		}
		((TableLayout) lista.findViewById(R.id.tlt_lancamento_contratos)).getChildAt(1).performClick();
		// The Intent started by the row click is returned instead of being run, so the caller
		// builds ContratoActivity from it.
		return shadowOf(lista).getNextStartedActivity();
	}

	private ActivityController<ContratoActivity> abrir(Intent intent) {
		// The Intent comes from the list screen, so the extras the screen reads are exactly what
		// LancamentoActivity sends.
		ActivityController<ContratoActivity> controle = Robolectric.buildActivity(ContratoActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controle;
	}

	private static void tocar(Activity tela, int idBotao) {
		tela.findViewById(idBotao).performClick();
		// Fragment transactions from the click run on the main looper, so painel sees the new
		// fragment only after this drain.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Fragment painel(ContratoActivity tela) {
		// The current panel is whatever fragment sits in the frg_con_conteudo container.
		return tela.getSupportFragmentManager().findFragmentById(R.id.frg_con_conteudo);
	}

	private static String texto(Activity tela, int id) {
		return ((TextView) tela.findViewById(id)).getText().toString();
	}
}
