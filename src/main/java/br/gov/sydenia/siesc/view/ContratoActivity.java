package br.gov.sydenia.siesc.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import br.gov.sydenia.siesc.R;
import br.gov.sydenia.siesc.SIESCMobile;
import br.gov.sydenia.siesc.model.Contrato;
import br.gov.sydenia.siesc.model.ItemContrato;
import br.gov.sydenia.siesc.model.Medicao;
import br.gov.sydenia.siesc.model.enums.Status;
import br.gov.sydenia.siesc.util.GPSListener;
import br.gov.sydenia.siesc.view.format.SimpleDateFormat;
import br.gov.sydenia.siesc.view.medicao.MedicaoItensFragment;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Tela com o cabeçalho do contrato e os botões que dão acesso às opções do
 * menu Contrato
 */
@ContentView(R.layout.contrato)
public class ContratoActivity extends SIESCFragmentActivity implements View.OnClickListener {
	public static final int DIAGOLO_ESPERA = 1;

	/**
	 * This request code is matched in onActivityResult to check GPS again after the user returns
	 * from the settings screen.
	 */
	private static final int ACTION_HABILITAR_GPS = 1;

	@InjectView(R.id.tvw_cab_contrato_numero)
	private TextView tvwContratoNum;

	@InjectView(R.id.tvw_cab_contrato_empresa)
	private TextView tvwContratoEmpresa;

	@InjectView(R.id.tvw_cab_contrato_fiscal)
	private TextView tvwContratoFiscal;

	@InjectView(R.id.tvw_cab_contrato_gestor)
	private TextView tvwContratoGestor;

	@InjectView(R.id.tvw_cab_contrato_intervencao)
	private TextView tvwContratoIntervencao;

	@InjectView(R.id.tvw_cab_medicao_numero)
	private TextView tvwMedicaoNumero;

	@InjectView(R.id.tvw_cab_medicao_inicio)
	private TextView tvwMedicaoInicio;

	@InjectView(R.id.tvw_cab_medicao_termino)
	private TextView tvwMedicaoTermino;

	@InjectView(R.id.btn_menu_contrato_medic)
	private Button btnMedicao;

	@InjectView(R.id.btn_menu_contrato_avanc)
	private Button btnAvanco;

	@InjectView(R.id.btn_menu_contrato_image)
	private Button btnImagens;
	
	@InjectView(R.id.btn_menu_contrato_recibo)
	private Button btnRecibo;

	/** armazena todos os botões da tela */
	private Button[] botoes;

	private Medicao medicao;

	private LocationManager locationManager;

	private GPSListener gpsListener = new GPSListener();

	private boolean modoEdicao;

	/** Recupera o último id clicado para não repetir a consulta */
	private int ultimoId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		long idContrato = getIntent().getLongExtra(PrincipalActivity.EXTRA_INT_NUM_CONTRATO, 0L);
		int numMedicao = getIntent().getIntExtra(PrincipalActivity.EXTRA_INT_NUM_MEDICAO, 0);

		// Both extras default to 0 when they are absent, so a medicao is loaded only when both are
		// positive.
		if (idContrato > 0 && numMedicao > 0) {
			medicao = Medicao.load(idContrato, numMedicao);
		} else {
			medicao = null;
		}

		// modoEdicao defaults to true when the caller does not send it.
		modoEdicao = getIntent().getBooleanExtra(PrincipalActivity.EXTRA_BOL_MODO_EDICAO, true);
		
		// The receipt button is shown only for ENVIADA. INVISIBLE keeps its space in the button
		// row.
		if (medicao.status == Status.ENVIADA) {
			// A medição está enviada, então exibe o botão para o recibo
			btnRecibo.setVisibility(View.VISIBLE);
		} else {
			// Não exibe o recibo já que a medição não está pronta para tal
			btnRecibo.setVisibility(View.INVISIBLE);
		}

		// The prompt to enable GPS is shown only in edit mode.
		if (modoEdicao) {
			// Verifica se o gps esta disponivel
			if (!gpsEstaDisponivel()) {
				mostrarAlertaGPS();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// ultimoId is 0 only before any panel is shown, or after exibirConteudoMedicao resets it.
		// In either case the listeners are attached again and the Medição panel is loaded.
		if (isPrimeiraExecucao()) {
			inicializarBotoes();

			// inicializa a tela principal logo após a criada
			exibirConteudo(getPrimeiroBotao().getId());
		}

		atualizarCabecalho();
	}

	private void atualizarCabecalho() {
		Contrato contrato = medicao.getContrato();

		tvwContratoNum.setText(getString(R.string.no_contrato) + ": " + contrato.numero);
		tvwContratoEmpresa.setText(contrato.empresa);
		tvwContratoIntervencao.setText(contrato.interv);

		tvwMedicaoNumero.setText(getString(R.string.no_medicao) + ": " + medicao.numMedicao);
		tvwContratoFiscal.setText(getString(R.string.unid_fiscal) + ": " + contrato.fiscal);
		tvwContratoGestor.setText(getString(R.string.unid_gestora) + ": " + contrato.gestor);
		tvwMedicaoInicio.setText(getString(R.string.inicio) + ": " + SimpleDateFormat.format(medicao.dataInicio));
		tvwMedicaoTermino.setText(getString(R.string.termino) + ": "
				+ SimpleDateFormat.format(medicao.dataTermino));
	}

	private void mostrarToastGPS() {
		Toast.makeText(this, getString(R.string.msg_gps_indisponivel), Toast.LENGTH_LONG).show();
	}

	/**
	 * Cria um alerta para o usuário habilitar o GPS
	 */
	private void mostrarAlertaGPS() {
		// Cria o construtor do alerta de dialog
		AlertDialog.Builder construtor = new AlertDialog.Builder(ContratoActivity.this);
		construtor.setCancelable(true);
		construtor.setTitle(R.string.msg_gps_indisponivel);
		construtor.setMessage(R.string.msg_gps_habilitar);
		construtor.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent settingsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivityForResult(settingsIntent, ACTION_HABILITAR_GPS);
			}
		});

		construtor.setNegativeButton(R.string.nao, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				mostrarToastGPS();
			}
		});

		AlertDialog alerta = construtor.create();
		alerta.show(); // apresenta o alerta para o usuário
	}

	private boolean gpsEstaDisponivel() {
		boolean gpsDisponivel = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		Log.d(getClass().getName(), "GPSdisponível? " + gpsDisponivel);

		return gpsDisponivel;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Updates are registered in onResume and removed in onPause, so the listener is never
		// active while the activity is in the background.
		monitorarLocalizacao();
	}

	/**
	 * 
	 * Método que começa a monitorar a localização do dispositivo móvel via gps
	 */
	private void monitorarLocalizacao() {
		if (gpsEstaDisponivel()) {
			Log.d(getClass().getName(), "Iniciando monitoração da localização via GPS");

			// Updates come no more often than every 30 000 ms (30 s) and only after moving 10 m.
			// The same gpsListener is handed to ImagensFragment.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					GPSListener.GPS_REFRESH_TIME_MILLIS, GPSListener.GPS_REFRESH_DISTANCE_METERS, gpsListener);
		} else {
			mostrarToastGPS();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		pararMonitoracao();
	}

	/**
	 * Remove os updates de localização do GPS
	 */
	private void pararMonitoracao() {
		Log.d(getClass().getName(), "Parando monitoração da localização via GPS");
		locationManager.removeUpdates(gpsListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ACTION_HABILITAR_GPS) {
			// Se o provider não estiver disponível após a configuração então
			// exibe mensagem de aviso
			if (!gpsEstaDisponivel()) {
				mostrarToastGPS();
			}
		}
	}

	/**
	 * Verifica se nenhum painel foi exibido ainda
	 * 
	 * @return
	 */
	private boolean isPrimeiraExecucao() {
		return ultimoId == 0;
	}

	/**
	 * Adota uma ação para os botões adicionando um click listener
	 */
	private void inicializarBotoes() {
		botoes = getBotoes();

		for (Button botao : botoes) {
			botao.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// recupera o gerenciador do teclado e o fecha
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// The keyboard is closed before the panel is switched so it does not stay open over the
		// new content.
		inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		exibirConteudo(v.getId());
	}

	/**
	 * Substitui o fragment que exibe o conteúdo do painel caso o painel
	 * selecionado seja diferente do que estava em exibição
	 * 
	 * @param id
	 *            recurso que identifica o painel a ser carregado
	 */
	protected void exibirConteudo(int id) {
		// Tapping the button of the panel already shown does nothing, so the fragment is not
		// recreated.
		if (ultimoId != id) {
			Fragment conteudo = getFragmentoConteudo(id);

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.frg_con_conteudo, conteudo);
			transaction.commit();

			ultimoId = id;
		}
	}

	protected Button[] getBotoes() {
		return new Button[] { btnMedicao, btnAvanco, btnImagens, btnRecibo };
	}

	protected Button getPrimeiroBotao() {
		return btnMedicao;
	}

	protected Fragment getFragmentoConteudo(int id) {
		Fragment conteudo;

		switch (id) {
		case R.id.btn_menu_contrato_medic:
			conteudo = new MedicaoFragment(medicao);
			break;

		case R.id.btn_menu_contrato_avanc:
			conteudo = new AvancoFragment(medicao, modoEdicao);
			break;

		case R.id.btn_menu_contrato_image:
			conteudo = new ImagensFragment(modoEdicao, gpsListener);
			break;

		case R.id.btn_menu_contrato_recibo:
			conteudo = new ReciboFragment(medicao);
			break;

		default:
			// Unknown ids show an empty panel instead of leaving the content unset.
			conteudo = new EmptyFragment();
			break;
		}

		return conteudo;
	}

	/**
	 * Apresenta os detalhes de um item de contrato da medição
	 * 
	 * @param itemContrato
	 */
	public void exibirConteudoMedicao(ItemContrato itemContrato) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.frg_con_conteudo, new MedicaoItensFragment(medicao, itemContrato, modoEdicao));
		transaction.commit();

		// ultimoId is reset so that any menu button, including Medição, replaces this detail view.
		// A reset also makes the next onStart treat the screen as new and go back to the first
		// panel.
		ultimoId = 0;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			SIESCMobile.retornarTelaPrincipal(this);
			break;

		default:
			super.onOptionsItemSelected(item);
			break;
		}
		// The method returns true even when the item is passed to super.
		return true;
	}

	/**
	 * Retorna a medicao vigente
	 * 
	 * @return
	 */
	public Medicao getMedicao() {
		return medicao;
	}

	/**
	 * Retorna o listener do GPS da tela, que o painel de imagens recriado pelo sistema usa
	 * 
	 * @return
	 */
	public GPSListener getGpsListener() {
		return gpsListener;
	}
}
