package br.gov.sydenia.siesc.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.gov.sydenia.siesc.R;
import br.gov.sydenia.siesc.util.TabelaUtil;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

/**
 * Activity principal com os acessos para as funcionalidades básicas do aplicativo: 
 * </p>
 * <u>Reservar contratos</u><br/>
 * Na reserva, é feita a comunicação com o servidor pelo envio da requisição de reserva da medição correspondente
 * a cada contrato selecionado. Em seguida, caso tenha êxito na reserva, a medição é gravada na base de dados embarcada.<br/>
 * 
 * <u>Lançar medições</u><br/>
 * 
 * <u>Enviar medições</u><br/>
 * 
 * <u>Enviar imagens e arquivos</u><br/>
 * 
 **/
@ContentView(R.layout.principal)
public class PrincipalActivity extends RoboActivity {

	/** Chave do extra com o identificador do contrato */
	public static final String EXTRA_INT_NUM_CONTRATO = "idContrato";

	/** Chave do extra com o número da medição */
	public static final String EXTRA_INT_NUM_MEDICAO = "numMedicao";

	/** Chave do extra com o objeto de detalhe */
	public static final String EXTRA_OBJ_DETALHE_VO = "detalheVO";

	/** Tag utilizada para identificar o modo de edição da aba de lançamento de medição */
	public static final String EXTRA_BOL_MODO_EDICAO = "modoEdicao";

	/** Tag utilizada para identificar o id do planejamento do item da medição */
	public static final String EXTRA_INT_ID_PLANEJAMENTO = "idPlanejamentoItemAvanco";

	/** Tag utilizada para identificar a forma de cálculo do avanço de um item da medição */
	public static final String EXTRA_INT_FORMA_CALCULO_ITEM_AVANCO = "formaCalculoItemAvanco";

	/** Botão de link para a funcionalidade de reservar contratos ao WS */
	@InjectView(R.id.llt_princ_botao_reservar_contratos)	private LinearLayout lltReservarContratos;

	/** Botão de link para a funcionalidade de lançar medições */
	@InjectView(R.id.llt_princ_botao_lancar_medicoes)		private LinearLayout lltLancarMedicoes;

	/** Botão de link para a funcionalidade de enviar medições ao WS */
	@InjectView(R.id.llt_princ_botao_enviar_medicoes)		private LinearLayout lltEnviarMedicoes;

	/** Botão de link para a funcionalidade de enviar as imagens associadas às medições ao WS */
	@InjectView(R.id.llt_princ_botao_enviar_imagens)		private LinearLayout lltEnviarImagens;

	/** Label que exibe a versão da aplicação */
	@InjectView(R.id.tvw_principal_versao)					private TextView tvwVersao;

	/* (non-Javadoc)
	 * @see roboguice.activity.RoboActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle icicle) {
		// The four menu entries share one pattern: the tapped entry is highlighted before the next
		// screen opens, and onStart clears the highlight when the user comes back.
		super.onCreate(icicle);
		lltReservarContratos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lltReservarContratos.setBackgroundColor(TabelaUtil.getColorTableLineSelected());
				startActivity(new Intent(getApplicationContext(), ReservaActivity.class));
			}
		});
		lltLancarMedicoes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lltLancarMedicoes.setBackgroundColor(TabelaUtil.getColorTableLineSelected());
				startActivity(new Intent(getApplicationContext(), LancamentoActivity.class));
			}
		});
		lltEnviarMedicoes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lltEnviarMedicoes.setBackgroundColor(TabelaUtil.getColorTableLineSelected());
				startActivity(new Intent(getApplicationContext(), EnvioMedicaoActivity.class));
			}
		});
		lltEnviarImagens.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lltEnviarImagens.setBackgroundColor(TabelaUtil.getColorTableLineSelected());
				startActivity(new Intent(getApplicationContext(), EnvioImagemActivity.class));
			}
		});
		// If the package info cannot be read, the label shows only this prefix, with no version
		// number after it.
		StringBuffer versao = new StringBuffer("Versão do aplicativo: ");
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versao.append(pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			Ln.d("PrincipalActivity", "Não foi possível recuperar o número da versão do aplicativo.");
		}
		tvwVersao.setText(versao.toString());
	}

	/* (non-Javadoc)
	 * @see roboguice.activity.RoboActivity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// A color of 0 is fully transparent, which removes the highlight set by the click
		// listeners, so no entry stays marked after returning to this screen.
		lltReservarContratos.setBackgroundColor(Color.TRANSPARENT);
		lltLancarMedicoes.setBackgroundColor(Color.TRANSPARENT);
		lltEnviarMedicoes.setBackgroundColor(Color.TRANSPARENT);
		lltEnviarImagens.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Modifica o título da activity
	 * @param activity Activity
	 * @param strings Strings
	 */
	public static void setTitle(final Activity activity, final int ... strings) {
		// Builds a breadcrumb title from the app name followed by each resource string, each part
		// after " > ". For example, two ids give "app name > first > second". With no ids, the
		// title is just the app name.
		StringBuffer sb = new StringBuffer();
		sb.append(activity.getString(R.string.app_name));
		for (int resId : strings) {
			sb.append(" > ");
			sb.append(activity.getString(resId));
		}
		activity.setTitle(sb.toString());
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// super.onBackPressed() finishes this activity, then System.exit(0) ends the whole
		// process, so nothing stays running after leaving the main menu.
		super.onBackPressed();
		System.exit(0) ;
	}

}
