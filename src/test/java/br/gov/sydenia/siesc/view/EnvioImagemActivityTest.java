/*
 * Tests EnvioImagemActivity, which lists each sent measurement that still has pending photos and
 * sends the photos of the selected rows. preparar starts the stub server, registers the user, and
 * reserves and marks a measurement of ApoioTeste.CONTRATO as sent through enviada. fotoPendente
 * writes a real JPEG file and saves an Imagem with its SHA-1 checksum, so the server can check
 * both the hash and the bytes it receives. One test follows a successful send across two
 * measurements. The other corrupts one file and checks that its row keeps the error and that a
 * second send succeeds.
 */
package br.gov.sydenia.siesc.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import br.gov.sydenia.siesc.ApoioTeste;
import br.gov.sydenia.siesc.R;
import br.gov.sydenia.siesc.model.Imagem;
import br.gov.sydenia.siesc.model.Medicao;
import br.gov.sydenia.siesc.model.enums.Status;
import br.gov.sydenia.siesc.security.Checksums;
import br.gov.sydenia.siesc.security.Seguranca;
import br.gov.sydenia.siesc.stub.ServidorSIESC;
import br.gov.sydenia.siesc.stub.ServidorSIESC.ImagemRecebida;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The photos still pending of medições already sent go by enviarImagem, one at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class EnvioImagemActivityTest {

	private ServidorSIESC servidor;
	private Medicao medicao;

	@Before
	public void preparar() throws Exception {
		servidor = ApoioTeste.iniciarServidor();
		ApoioTeste.registrar(ApoioTeste.CPF, ApoioTeste.SENHA);
		medicao = enviada(ApoioTeste.reservar(ApoioTeste.CONTRATO));
	}

	/** Marca a medição como enviada, como a EnvioMedicaoActivity a grava. */
	private static Medicao enviada(Medicao m) {
		// Only ENVIADA measurements are listed on this screen, so the status, send date and
		// protocol are set and saved as a real send would leave them.
		m.status = Status.ENVIADA;
		m.dataHoraEnvio = new Date();
		m.protocolo = "2025000001";
		m.usuario = "Carlos Eduardo Lima";
		m.save();
		return m;
	}

	@After
	public void parar() {
		servidor.parar();
	}

	@Test
	public void enviaImagensPendentesDaMedicaoEnviada() throws Exception {
		// The first photo gets a fixed time, so the hour the server receives can be checked.
		Imagem tarde = fotoPendente(medicao, 1);
		// GregorianCalendar months start at 0, so 10 is November; the time set is 15:30, which is
		// what the server should report for the first image.
		tarde.dataHora = new GregorianCalendar(2025, 10, 20, 15, 30).getTime();
		tarde.save();
		fotoPendente(medicao, 2);
		// Outra medição enviada, que não será marcada, e uma ainda pendente, que não aparece
		fotoPendente(enviada(ApoioTeste.reservar(102L)), 1);
		// A measurement that is still pending is not listed, even though it has a photo.
		fotoPendente(ApoioTeste.reservar(103L), 1);
		// Clearing authentication makes the send ask for credentials through the login dialog.
		Seguranca.getInstance().setAutenticado(false);

		Activity tela = abrirEnvio();
		TableLayout tabela = (TableLayout) tela.findViewById(R.id.tlt_enviar_medicoes);
		// 3 children means the header row plus one row for each sent measurement with pending
		// photos.
		assertEquals(3, tabela.getChildCount());
		TableRow linha = linha(tabela, "00 00412/2023");
		// Column 2 holds the measurement number and column 7 the count of pending photos, 2 here.
		assertEquals(String.valueOf(medicao.numMedicao), texto(linha, 2));
		assertEquals("2", texto(linha, 7));
		assertEquals("1", texto(linha(tabela, "00 00587/2024"), 7));

		linha.performClick();
		tela.findViewById(R.id.btn_envio_enviar).performClick();
		AlertDialog login = ApoioTeste.alerta();
		((EditText) login.findViewById(R.id.ett_dialogo_usuario)).setText(ApoioTeste.CPF);
		((EditText) login.findViewById(R.id.ett_dialogo_senha)).setText(ApoioTeste.SENHA);
		ApoioTeste.responderAlerta(DialogInterface.BUTTON_POSITIVE);
		// The send runs in the background, so the test waits for the result toast before checking
		// anything.
		ApoioTeste.esperar(() -> ShadowToast.shownToastCount() > 0);

		assertEquals(tela.getString(R.string.msg_imagens_enviadas_sucesso), ShadowToast.getTextOfLatestToast());
		// Sai a linha enviada; a não marcada fica, com as suas fotos pendentes
		assertEquals(2, tabela.getChildCount());
		assertEquals("1", texto(linha(tabela, "00 00587/2024"), 7));
		List<ImagemRecebida> recebidas = servidor.getImagens(ApoioTeste.CONTRATO, medicao.numMedicao);
		List<Imagem> imagens = Imagem.findByMedicao(medicao);
		assertEquals(2, recebidas.size());
		// The first image received carries 15:30, which ties it to sequence 1 and shows that the
		// photos go in sequence order.
		assertEquals("15:30", recebidas.get(0).hora);
		// Local records and received images are compared pairwise, which relies on both lists
		// being in the same sequence order.
		for (int i = 0; i < 2; i++) {
			Imagem imagem = imagens.get(i);
			assertEquals(Status.ENVIADA, imagem.status);
			assertEquals(recebidas.get(i).protocolo, imagem.protocolo);
			assertNotNull(imagem.dataHoraEnvio);
			assertEquals(imagem.getNomeArquivo(), recebidas.get(i).nome);
			assertEquals(imagem.checksum, recebidas.get(i).hash);
			assertArrayEquals(imagem.getBytes(), recebidas.get(i).conteudo);
		}
	}

	@Test
	public void imagemComFalhaFicaNaLinhaComErro() throws Exception {
		Imagem alterada = fotoPendente(medicao, 1);
		fotoPendente(medicao, 2);
		// O arquivo mudou depois de gravado: não confere mais com o checksum
		try (FileOutputStream saida = new FileOutputStream(alterada.arquivo, true)) {
			saida.write(0);
		}

		Activity tela = abrirEnvio();
		TableLayout tabela = (TableLayout) tela.findViewById(R.id.tlt_enviar_medicoes);
		TableRow linha = linha(tabela, "00 00412/2023");
		linha.performClick();
		tela.findViewById(R.id.btn_envio_enviar).performClick();
		// No login dialog is expected, since the session opened in preparar is still
		// authenticated.
		ApoioTeste.esperar(() -> ShadowToast.shownToastCount() > 0);

		assertEquals(tela.getString(R.string.msg_imagens_enviadas_erro), ShadowToast.getTextOfLatestToast());
		// The failed row is the same view object still at position 1; it is not rebuilt.
		assertEquals(linha, tabela.getChildAt(1));
		assertEquals("1", texto(linha, 7));
		// Child 8 of the row is the error icon, which becomes visible only when the row has a
		// failure.
		View erro = linha.getChildAt(8);
		assertEquals(View.VISIBLE, erro.getVisibility());
		erro.performClick();
		assertEquals("Imagem 1: O hash da imagem não confere com o conteúdo recebido.",
				shadowOf(ApoioTeste.alerta()).getMessage().toString());
		// Only the intact photo reached the server; the corrupted one was rejected.
		assertEquals(1, servidor.getImagens(ApoioTeste.CONTRATO, medicao.numMedicao).size());
		List<Imagem> imagens = Imagem.findByMedicao(medicao);
		assertEquals(Status.PENDENTE, imagens.get(0).status);
		assertEquals(Status.ENVIADA, imagens.get(1).status);

		// A foto com falha é apagada e a linha, ainda marcada, enviada de novo: o erro anterior não conta
		alterada.delete();
		tela.findViewById(R.id.btn_envio_enviar).performClick();
		ApoioTeste.esperar(() -> ShadowToast.shownToastCount() > 1);
		assertEquals(tela.getString(R.string.msg_imagens_enviadas_sucesso), ShadowToast.getTextOfLatestToast());
		// One child left means only the header: the row was removed after the successful send.
		assertEquals(1, tabela.getChildCount());
	}

	private static EnvioImagemActivity abrirEnvio() {
		// The screen is reached through the main screen's button rather than built directly.
		return ApoioTeste.abrirPelaPrincipal(R.id.llt_princ_botao_enviar_imagens, EnvioImagemActivity.class);
	}

	/** Uma foto pendente da medição, gravada como o ImagensFragment a grava. */
	private Imagem fotoPendente(Medicao m, int seq) throws Exception {
		// The file name follows "C<contract>M<measurement>I<sequence>.jpg"; for contract 101,
		// measurement 8 and sequence 2 it is C101M8I2.jpg.
		File arquivo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "C" + m.idContrato + "M" + m.numMedicao + "I" + seq + ".jpg");
		try (FileOutputStream saida = new FileOutputStream(arquivo)) {
			// A 640x480 bitmap compressed as JPEG at quality 90 gives a real image, so the bytes
			// sent are real file content.
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, saida);
		}
		Imagem imagem = new Imagem(arquivo.getAbsolutePath());
		imagem.idContrato = m.idContrato;
		imagem.numMedicao = m.numMedicao;
		imagem.seqImagem = seq;
		imagem.dataHora = new Date();
		imagem.usuario = ApoioTeste.CPF;
		imagem.status = Status.PENDENTE;
		// The checksum is taken from the bytes read back from the saved file, so it matches the
		// file until the file is changed.
		imagem.checksum = Checksums.sha1(imagem.getBytes());
		imagem.setLocalizacao(-15.79f, -47.88f, 1100f);
		imagem.save();
		return imagem;
	}

	private static TableRow linha(TableLayout tabela, String contrato) {
		// The loop starts at 1 to skip the header row, and matches on the contract number in
		// column 1; null is returned when no row matches.
		for (int i = 1; i < tabela.getChildCount(); i++) {
			if (texto((TableRow) tabela.getChildAt(i), 1).equals(contrato)) {
				return (TableRow) tabela.getChildAt(i);
			}
		}
		return null;
	}

	private static String texto(TableRow linha, int coluna) {
		return ((TextView) linha.getChildAt(coluna)).getText().toString();
	}
}
