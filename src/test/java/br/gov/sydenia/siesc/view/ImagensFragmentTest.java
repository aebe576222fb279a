/*
 * Exercises the photo panel of ContratoActivity for one reserved medição: each test opens the
 * contract screen, feeds it a GPS fix, opens the images panel and takes photos through a camera
 * round trip (fotografar writes the JPEG, tirarFoto delivers RESULT_OK). preparar starts the stub
 * server, registers, reserves, mounts external storage, declares a camera activity that answers
 * ACTION_IMAGE_CAPTURE, enables GPS and installs ProvedorMidia under the media authority; parar
 * stops the server. The controle field always holds the latest ContratoActivity controller, so
 * lifecycle steps and recreation act on the screen currently shown. Intents that cross between
 * activities go through atravessarProcesso, so their extras are parcelled and read back as the
 * system would deliver them.
 */
package br.gov.sydenia.siesc.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import br.gov.sydenia.siesc.ApoioTeste;
import br.gov.sydenia.siesc.R;
import br.gov.sydenia.siesc.model.Imagem;
import br.gov.sydenia.siesc.model.Medicao;
import br.gov.sydenia.siesc.model.enums.Status;
import br.gov.sydenia.siesc.stub.ServidorSIESC;
import br.gov.sydenia.siesc.view.imagens.ImagemVisualizarActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Photos of a medição (ImagensFragment, ImagemAdapter, ImagemVisualizarActivity, Imagem,
 * GPSListener), with the camera app, the media provider, external storage and the GPS played through
 * Robolectric's shadows, under LEGACY graphics. A tablet-wide screen lays out all five cells of the
 * grid.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(qualifiers = "w1280dp-h800dp")
public class ImagensFragmentTest {

	/**
	 * Started in preparar and stopped in parar, once per test.
	 */
	private ServidorSIESC servidor;
	/**
	 * The reserved medição: its idContrato and numMedicao fill the Intent in abrirImagens, and
	 * Imagem.findByMedicao(medicao) is how every test reads what was stored.
	 */
	private Medicao medicao;
	/**
	 * Replaced by each abrirImagens call and by the recreation in
	 * fotoChegaAoPainelRecriadoComOProcesso, so pause, stop, restart and resume always reach the
	 * current screen.
	 */
	private ActivityController<ContratoActivity> controle;

	@Before
	public void preparar() throws Exception {
		servidor = ApoioTeste.iniciarServidor();
		ApoioTeste.registrar(ApoioTeste.CPF, ApoioTeste.SENHA);
		medicao = ApoioTeste.reservar(ApoioTeste.CONTRATO);

		Application app = RuntimeEnvironment.getApplication();
		// The tests write photo files into the public Pictures directory and delete some of them,
		// so external storage is reported as mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Aplicativo de câmera que atende ACTION_IMAGE_CAPTURE
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		// The camera feature alone is not enough: an activity has to be declared that matches the
		// capture Intent.
		pm.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ComponentName camera = new ComponentName("com.exemplo.camera", "com.exemplo.camera.Captura");
		pm.addActivityIfNotPresent(camera);
		IntentFilter filtro = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		// Implicit Intents started with startActivity resolve only to filters that carry
		// CATEGORY_DEFAULT, so without this category the capture Intent would find no handler.
		filtro.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(camera, filtro);
		// GPS ligado e permitido
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// With the GPS provider enabled, the fix that abrirImagens passes to simulateLocation
		// reaches the app's listeners; the permissions granted above let it register for them.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Robolectric.buildContentProvider(ProvedorMidia.class).create(MediaStore.AUTHORITY);
	}

	@After
	public void parar() {
		servidor.parar();
	}

	/**
	 * O provedor de mídia do aparelho: ao abrir a câmera, o Android indexa o arquivo de EXTRA_OUTPUT
	 * (file:) e entrega à câmera um URI de conteúdo, por onde ela grava no mesmo arquivo.
	 */
	public static class ProvedorMidia extends ContentProvider {
		/**
		 * Per-provider counter that makes each indexed file get a distinct content URI.
		 */
		private int indexados;
		@Override public boolean onCreate() { return true; }
		/**
		 * Takes the arg as a file path and ignores the method name and extras: it registers, for a
		 * new content URI, an output-stream supplier that opens a FileOutputStream on that path,
		 * and returns the URI under EXTRA_STREAM. Bytes later written through the resolver to that
		 * URI therefore land in the given file.
		 */
		@Override public Bundle call(String metodo, final String caminho, Bundle extras) {
			// Pre-increment, so the first call yields .../images/media/1, the second .../media/2,
			// and so on.
			Uri uri = Uri.parse("content://media/external/images/media/" + ++indexados);
			shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(uri, () -> {
				try {
					return new FileOutputStream(caminho);
				} catch (FileNotFoundException e) {
					// The supplier cannot throw a checked exception, so a missing directory
					// surfaces as IllegalStateException when the stream is opened.
					throw new IllegalStateException(e);
				}
			});
			Bundle resposta = new Bundle();
			resposta.putParcelable(Intent.EXTRA_STREAM, uri);
			return resposta;
		}
		/**
		 * The remaining ContentProvider operations do nothing: query and getType return null,
		 * insert returns null, delete and update report 0 rows.
		 */
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void tiraVisualizaEditaEExcluiFoto() throws Exception {
		Activity tela = abrirImagens(true);
		tirarFoto(tela);

		// Gravada no álbum, com a posição do GPS, e exibida na grade
		List<Imagem> imagens = Imagem.findByMedicao(medicao);
		// A single tirarFoto produces exactly one Imagem for the medição.
		assertEquals(1, imagens.size());
		Imagem imagem = imagens.get(0);
		File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SIESC");
		// The photo is stored directly inside the SIESC folder of the public Pictures directory.
		assertEquals(album, new File(imagem.arquivo).getParentFile());
		// 800 is the width of the bitmap fotografar writes, so this proves the recorded path is
		// the very file the camera wrote.
		assertEquals(800, BitmapFactory.decodeFile(imagem.arquivo).getWidth());
		assertEquals(Status.PENDENTE, imagem.status);
		// -15.79, -47.88 and 1100 are the values of the fix simulated in abrirImagens, compared as
		// floats within 0.0001.
		assertEquals(-15.79f, imagem.latitude, 0.0001f);
		assertEquals(-47.88f, imagem.longitude, 0.0001f);
		assertEquals(1100f, imagem.altitude, 0.0001f);
		// Position 0 of the grid holds the only photo; posicao returns the laid-out child at that
		// index.
		View miniatura = posicao(tela, 0);
		assertEquals(imagem.getNomeArquivo(), texto(miniatura, R.id.tvw_con_imagens_thumbs_legenda_nome));
		assertEquals(imagem.getData(), texto(miniatura, R.id.tvw_con_imagens_thumbs_legenda_data));
		assertEquals("Pendente", texto(miniatura, R.id.tvw_con_imagens_thumbs_legenda_status));

		// Abre a imagem, altera descrição e latitude e salva
		miniatura.performClick();
		// The click starts the viewer for a result; pedido keeps both its Intent and its request
		// code, which receiveResult needs below.
		IntentForResult pedido = shadowOf(tela).getNextStartedActivityForResult();
		Activity visualizar = abrirVisualizacao(pedido);
		assertEquals("Nome: " + imagem.getNomeArquivo(), texto(visualizar, R.id.tvw_con_imagens_dialogo_legenda_nome));
		assertEquals("Status: Pendente", texto(visualizar, R.id.tvw_con_imagens_dialogo_legenda_status));
		assertEquals("-15.79", texto(visualizar, R.id.ett_con_imagens_dialogo_legenda_latitude));
		((EditText) visualizar.findViewById(R.id.ett_con_imagens_dialogo_legenda_desc)).setText("Aterro no km 12");
		((EditText) visualizar.findViewById(R.id.ett_con_imagens_dialogo_legenda_latitude)).setText("-15,8");
		visualizar.findViewById(R.id.btn_con_imagens_dialogo_salvar).performClick();
		// Saving finishes the viewer; its result code and Intent are read from its shadow below.
		assertTrue(visualizar.isFinishing());
		// Robolectric does not route results between separately built activities, so the viewer's
		// result is handed to the contract screen by hand, after a parcel round trip.
		shadowOf(tela).receiveResult(pedido.intent, shadowOf(visualizar).getResultCode(),
				atravessarProcesso(shadowOf(visualizar).getResultIntent()));
		// Idling the main looper runs the work the result posted before the database is queried.
		shadowOf(Looper.getMainLooper()).idle();

		// Still one record: saving updated the existing Imagem instead of adding one.
		imagens = Imagem.findByMedicao(medicao);
		assertEquals(1, imagens.size());
		assertEquals("Aterro no km 12", imagens.get(0).descricao);
		assertEquals(-15.8f, imagens.get(0).latitude, 0.0001f);
		assertEquals(-47.88f, imagens.get(0).longitude, 0.0001f);
		// Reaberta pela grade, mostra os novos valores
		posicao(tela, 0).performClick();
		visualizar = abrirVisualizacao(shadowOf(tela).getNextStartedActivityForResult());
		assertEquals("Aterro no km 12", texto(visualizar, R.id.ett_con_imagens_dialogo_legenda_desc));
		assertEquals("-15.8", texto(visualizar, R.id.ett_con_imagens_dialogo_legenda_latitude));

		// Exclusão com confirmação
		posicao(tela, 0).findViewById(R.id.ivw_con_imagens_thumbs_del_imagem).performClick();
		assertEquals("Deseja excluir esta imagem?", shadowOf(ApoioTeste.alerta()).getMessage().toString());
		// Confirming the alert removes both the database record and the photo from the grid.
		ApoioTeste.responderAlerta(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, Imagem.findByMedicao(medicao).size());
		// The grid keeps a cell at position 0 but with an empty name, so empty slots are still
		// rendered up to the limit.
		assertEquals("", texto(posicao(tela, 0), R.id.tvw_con_imagens_thumbs_legenda_nome));
	}

	@Test
	public void limiteDeCincoFotosPorMedicao() throws Exception {
		Activity tela = abrirImagens(true);
		// Five photos is the per-medição limit this test exercises.
		for (int i = 0; i < 5; i++) {
			tirarFoto(tela);
		}
		assertEquals(5, Imagem.findByMedicao(medicao).size());
		// Once five photos exist, the container of the add button is hidden.
		assertEquals(View.GONE, tela.findViewById(R.id.llt_con_medic_image_view_add_imagem).getVisibility());
		// The icon is clicked directly even though its container is hidden, to prove no capture is
		// started.
		tela.findViewById(R.id.ivw_con_medic_image_add_imagem).performClick();
		// Null means no activity was started for a result, so the camera was not opened.
		assertNull(shadowOf(tela).getNextStartedActivityForResult());
		assertEquals(5, Imagem.findByMedicao(medicao).size());
	}

	@Test
	public void fotoSemArquivoEhRetiradaComAlerta() throws Exception {
		Activity tela = abrirImagens(true);
		tirarFoto(tela);
		tirarFoto(tela);
		List<Imagem> imagens = Imagem.findByMedicao(medicao);
		// Deleting the first photo's file leaves its database record pointing at a missing file.
		assertTrue(new File(imagens.get(0).arquivo).delete());

		// Volta ao painel de imagens
		tela.findViewById(R.id.btn_menu_contrato_medic).performClick();
		tela.findViewById(R.id.btn_menu_contrato_image).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The alert carries the app's message for unavailable image files.
		assertEquals(tela.getString(R.string.msg_arquivos_imagens_indisponiveis), shadowOf(ApoioTeste.alerta()).getMessage().toString());
		List<Imagem> restantes = Imagem.findByMedicao(medicao);
		assertEquals(1, restantes.size());
		// The surviving record is the second photo, whose file still exists.
		assertEquals(imagens.get(1).arquivo, restantes.get(0).arquivo);
		assertEquals(restantes.get(0).getNomeArquivo(), texto(posicao(tela, 0), R.id.tvw_con_imagens_thumbs_legenda_nome));
		// The second cell is empty because the grid shifted the remaining photo to position 0.
		assertEquals("", texto(posicao(tela, 1), R.id.tvw_con_imagens_thumbs_legenda_nome));
	}

	@Test
	public void fotosApagadasDoAlbumSaemDaGradeNaVolta() throws Exception {
		Activity tela = abrirImagens(true);
		for (int i = 0; i < 4; i++) {
			tirarFoto(tela);
		}
		List<Imagem> imagens = Imagem.findByMedicao(medicao);
		// com a tela em segundo plano, duas fotos são apagadas do álbum
		controle.pause().stop();
		assertTrue(new File(imagens.get(0).arquivo).delete());
		assertTrue(new File(imagens.get(1).arquivo).delete());
		controle.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();

		// Four photos minus two deleted files leaves two records.
		assertEquals(2, Imagem.findByMedicao(medicao).size());
		// With photos 0 and 1 gone, photo 2 moves to position 0 and photo 3 to position 1; this
		// relies on findByMedicao keeping the order of capture.
		assertEquals(imagens.get(3).getNomeArquivo(), texto(posicao(tela, 1), R.id.tvw_con_imagens_thumbs_legenda_nome));
		// Positions 2 to 4 are empty slots.
		assertEquals("", texto(posicao(tela, 3), R.id.tvw_con_imagens_thumbs_legenda_nome));
	}

	@Test
	public void fotoChegaAoPainelRecriadoComOProcesso() throws Exception {
		Activity tela = abrirImagens(true);
		// fotografar writes the JPEG but does not deliver the result yet, so the screen can be
		// torn down while the camera is in front.
		IntentForResult pedido = fotografar(tela);
		// com a câmera na frente o sistema encerra o processo; na volta recria a tela com o estado
		// salvo e entrega a foto ao painel recriado antes de retomá-la
		Bundle estado = new Bundle();
		// The instance state saved here is all the recreated screen gets back.
		controle.pause().stop().saveInstanceState(estado);
		// A new controller with the same Intent is created from the saved state, replacing
		// controle so later steps target the new instance.
		controle = Robolectric.buildActivity(ContratoActivity.class, tela.getIntent()).create(estado).start()
				.restoreInstanceState(estado).postCreate(estado);
		// The result is delivered after postCreate and before resume, the order in which the
		// system delivers results to a recreated activity; the Intent is empty because the photo
		// is found through EXTRA_OUTPUT.
		shadowOf(controle.get()).callOnActivityResult(pedido.requestCode, Activity.RESULT_OK, new Intent());
		controle.resume().visible();
		shadowOf(Looper.getMainLooper()).idle();

		List<Imagem> imagens = Imagem.findByMedicao(medicao);
		assertEquals(1, imagens.size());
		// Width 800 shows the panel rebuilt from saved state still knew which file the camera
		// wrote.
		assertEquals(800, BitmapFactory.decodeFile(imagens.get(0).arquivo).getWidth());
	}

	@Test
	public void modoLeituraNaoIncluiNemAltera() throws Exception {
		// A photo is taken in edit mode first, so the read-only screen has something to show.
		tirarFoto(abrirImagens(true));

		// Opening again with modoEdicao false replaces controle with a read-only screen for the
		// same medição.
		Activity tela = abrirImagens(false);
		assertEquals(View.GONE, tela.findViewById(R.id.llt_con_medic_image_view_add_imagem).getVisibility());
		// The delete icon becomes INVISIBLE, not GONE, so the cell keeps its layout.
		assertEquals(View.INVISIBLE, posicao(tela, 0).findViewById(R.id.ivw_con_imagens_thumbs_del_imagem).getVisibility());
		posicao(tela, 0).performClick();
		Activity visualizar = abrirVisualizacao(shadowOf(tela).getNextStartedActivityForResult());
		// In read-only mode the viewer still opens, but its fields are disabled and the save
		// button is hidden.
		assertFalse(visualizar.findViewById(R.id.ett_con_imagens_dialogo_legenda_desc).isEnabled());
		assertFalse(visualizar.findViewById(R.id.ett_con_imagens_dialogo_legenda_latitude).isEnabled());
		assertEquals(View.GONE, visualizar.findViewById(R.id.btn_con_imagens_dialogo_salvar).getVisibility());
	}

	/** Abre a ContratoActivity como a LancamentoActivity, entrega uma posição do GPS e toca Imagens. */
	private Activity abrirImagens(boolean modoEdicao) {
		// The extras idContrato, numMedicao and modoEdicao are the keys LancamentoActivity puts on
		// the Intent, as LancamentoActivityTest asserts.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContratoActivity.class);
		intent.putExtra("idContrato", medicao.idContrato);
		intent.putExtra("numMedicao", medicao.numMedicao);
		intent.putExtra("modoEdicao", modoEdicao);
		// setup runs create, start, postCreate, resume and visible, so the screen is fully shown
		// before the panel button is clicked.
		controle = Robolectric.buildActivity(ContratoActivity.class, intent).setup();
		Activity tela = controle.get();
		Location posicao = new Location(LocationManager.GPS_PROVIDER);
		posicao.setLatitude(-15.79);
		posicao.setLongitude(-47.88);
		posicao.setAltitude(1100);
		// The fix is timestamped with the current time.
		posicao.setTime(System.currentTimeMillis());
		// The fix is fed before the images panel opens; the coordinates are the ones the first
		// test expects on the stored photo.
		shadowOf((LocationManager) tela.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(posicao);
		tela.findViewById(R.id.btn_menu_contrato_image).performClick();
		// The panel switch posts work, so the looper is idled before the grid is read.
		shadowOf(Looper.getMainLooper()).idle();
		return tela;
	}

	/** Toca a câmera; o aplicativo de câmera grava um JPEG em EXTRA_OUTPUT e devolve RESULT_OK. */
	private void tirarFoto(Activity tela) throws Exception {
		// The result Intent is empty; the app finds the photo through the EXTRA_OUTPUT it chose,
		// not through the result data.
		shadowOf(tela).receiveResult(fotografar(tela).intent, Activity.RESULT_OK, new Intent());
		// Idling lets the app process the result and store the Imagem before the caller queries
		// it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Toca a câmera e o aplicativo de câmera grava um JPEG em EXTRA_OUTPUT; devolve o pedido. */
	private IntentForResult fotografar(Activity tela) throws Exception {
		// Clicking the add icon must start an ACTION_IMAGE_CAPTURE Intent; the assertion fails
		// otherwise.
		tela.findViewById(R.id.ivw_con_medic_image_add_imagem).performClick();
		IntentForResult pedido = shadowOf(tela).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pedido.intent.getAction());
		// The URI the app asked the camera to write to.
		Uri saidaCamera = pedido.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The 800 by 600 size is what later width assertions check against.
		Bitmap foto = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		foto.eraseColor(0xFF336699);
		// Writing through the content resolver reaches whatever the app put in EXTRA_OUTPUT,
		// including a content URI registered by ProvedorMidia.
		try (OutputStream saida = tela.getContentResolver().openOutputStream(saidaCamera)) {
			// JPEG at quality 90; the stream is closed by try-with-resources before the result is
			// delivered.
			foto.compress(Bitmap.CompressFormat.JPEG, 90, saida);
		}
		return pedido;
	}

	/** Abre a ImagemVisualizarActivity com a Intent que a grade pediu, como o sistema a entrega. */
	private Activity abrirVisualizacao(IntentForResult pedido) {
		// Guards against the click having started some other activity.
		assertEquals(ImagemVisualizarActivity.class.getName(), pedido.intent.getComponent().getClassName());
		// The viewer is built from the parcelled copy, so only extras that survive parcelling
		// reach it.
		return Robolectric.buildActivity(ImagemVisualizarActivity.class, atravessarProcesso(pedido.intent)).setup().get();
	}

	/** A Intent como chega do outro lado: extras serializados e lidos de novo. */
	private static Intent atravessarProcesso(Intent intent) {
		// The Intent is written, the read position rewound to 0 and a new Intent created from the
		// same bytes; without the rewind the read would start past the data.
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copia = Intent.CREATOR.createFromParcel(parcel);
		// Recycling returns the Parcel to the pool once the copy is built.
		parcel.recycle();
		return copia;
	}

	/**
	 * getChildAt returns only laid-out children, which is why the class asks for a wide screen; an
	 * index past them gives null.
	 */
	private View posicao(Activity tela, int i) {
		GridView grade = (GridView) tela.findViewById(R.id.gvw_con_medic_image_itens);
		return grade.getChildAt(i);
	}

	/**
	 * Reads the text of a TextView or EditText of a whole activity, as a String.
	 */
	private static String texto(Activity tela, int id) {
		return ((TextView) tela.findViewById(id)).getText().toString();
	}

	/**
	 * Same as above, but searches only inside one view, such as a grid cell.
	 */
	private static String texto(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
