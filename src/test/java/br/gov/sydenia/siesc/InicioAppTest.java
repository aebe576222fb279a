/*
 * Runs under Robolectric with native graphics, so drawing the decor view fills real pixels. The
 * single test checks, in order, that no user is stored yet, that the launcher intent resolves to
 * PrincipalActivity, the version label, a PNG snapshot, and that each of the four entries is
 * visible with an uncut label.
 */
package br.gov.sydenia.siesc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import br.gov.sydenia.siesc.model.Usuario;
import br.gov.sydenia.siesc.view.PrincipalActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host creates MainApplication and opens the manifest's launcher activity. Also the
 * README's "start the app" command: it saves a picture of the screen in target/tela-principal.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InicioAppTest {

	@Test
	public void abreTelaPrincipalComQuatroEntradasEVersao() throws Exception {
		MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
		// MainApplication.onCreate created the local tables.
		assertEquals(0, Usuario.count(Usuario.class));

		Intent lancador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(PrincipalActivity.class.getName(), lancador.getComponent().getClassName());
		// The activity is started with the launcher intent itself rather than with a newly built
		// intent.
		Activity tela = Robolectric.buildActivity(PrincipalActivity.class, lancador).setup().get();

		String versao = ((TextView) tela.findViewById(R.id.tvw_principal_versao)).getText().toString();
		assertEquals("Versão do aplicativo: 1.0", versao);
		assertEquals("1.0", MainApplication.getAppVersion());

		View raiz = tela.getWindow().getDecorView();
		// Each side is raised to at least 1 because Bitmap.createBitmap throws when the width or
		// height is zero, which happens if the view was never laid out.
		Bitmap imagem = Bitmap.createBitmap(Math.max(raiz.getWidth(), 1), Math.max(raiz.getHeight(), 1), Bitmap.Config.ARGB_8888);
		raiz.draw(new Canvas(imagem));
		File arquivo = new File("target/tela-principal.png");
		try (FileOutputStream saida = new FileOutputStream(arquivo)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			imagem.compress(Bitmap.CompressFormat.PNG, 100, saida);
		}
		assertTrue(arquivo.length() > 0);

		int[] entradas = {R.id.llt_princ_botao_reservar_contratos, R.id.llt_princ_botao_lancar_medicoes,
				R.id.llt_princ_botao_enviar_medicoes, R.id.llt_princ_botao_enviar_imagens};
		for (int id : entradas) {
			ViewGroup entrada = (ViewGroup) tela.findViewById(id);
			assertEquals(View.VISIBLE, entrada.getVisibility());
			// At the default size, w320dp-h470dp, each entry can be scrolled to and its label shows whole.
			entrada.requestRectangleOnScreen(new Rect(0, 0, entrada.getWidth(), entrada.getHeight()), true);
			// This relies on the label being the second child of each entry; reordering the layout
			// breaks the cast or the check.
			TextView rotulo = (TextView) entrada.getChildAt(1);
			Rect visivel = new Rect();
			assertTrue(rotulo.getGlobalVisibleRect(visivel));
			// The check passes only when the visible part of the label is at least as tall as its
			// full text layout, meaning no line is cut off.
			assertTrue(rotulo.getText() + " cortado", visivel.height() >= rotulo.getLayout().getHeight());
		}
	}
}
