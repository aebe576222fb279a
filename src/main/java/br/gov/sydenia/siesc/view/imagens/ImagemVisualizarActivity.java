package br.gov.sydenia.siesc.view.imagens;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.gov.sydenia.siesc.R;
import br.gov.sydenia.siesc.model.Imagem;
import br.gov.sydenia.siesc.util.ParsingUtil;
import br.gov.sydenia.siesc.view.PrincipalActivity;
import br.gov.sydenia.siesc.view.SIESCActivity;
import br.gov.sydenia.siesc.view.format.SimpleDateFormat;

import java.io.IOException;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Exibe uma imagem da medição com a sua legenda. Em modo de edição a descrição e a posição
 * (altitude, latitude e longitude) podem ser alteradas; o botão salvar devolve a imagem alterada,
 * com a posição e o id recebidos, a quem abriu a tela (ImagensFragment), que a grava.
 */
@ContentView(R.layout.con_imagens_dialogo_visualizar)
public class ImagemVisualizarActivity extends SIESCActivity implements View.OnClickListener {

	private static final String SEPARADOR_ROTULO = ": ";

	@InjectView(R.id.ivw_con_imagens_dialogo_imagem)				private ImageView ivwImagem;
	@InjectView(R.id.tvw_con_imagens_dialogo_legenda_nome)			private TextView tvwNome;
	@InjectView(R.id.tvw_con_imagens_dialogo_legenda_data)			private TextView tvwData;
	@InjectView(R.id.tvw_con_imagens_dialogo_legenda_status)		private TextView tvwStatus;
	@InjectView(R.id.tvw_con_imagens_dialogo_legenda_data_envio)	private TextView tvwDataEnvio;
	@InjectView(R.id.tvw_con_imagens_dialogo_legenda_protocolo)		private TextView tvwProtocolo;
	@InjectView(R.id.tvw_con_imagens_dialogo_legenda_altitude)		private TextView tvwAltitude;
	@InjectView(R.id.ett_con_imagens_dialogo_legenda_altitude)		private EditText ettAltitude;
	@InjectView(R.id.tvw_con_imagens_dialogo_legenda_latitude)		private TextView tvwLatitude;
	@InjectView(R.id.ett_con_imagens_dialogo_legenda_latitude)		private EditText ettLatitude;
	@InjectView(R.id.tvw_con_imagens_dialogo_legenda_longitude)		private TextView tvwLongitude;
	@InjectView(R.id.ett_con_imagens_dialogo_legenda_longitude)		private EditText ettLongitude;
	@InjectView(R.id.tvw_con_imagens_dialogo_legenda_desc)			private TextView tvwDescricao;
	@InjectView(R.id.ett_con_imagens_dialogo_legenda_desc)			private EditText ettDescricao;
	@InjectView(R.id.btn_con_imagens_dialogo_salvar)				private Button btnSalvar;

	private Imagem imagem;
	/** Posição da imagem na grade, devolvida sem alteração */
	private int posicao;
	/** Id do registro da imagem, devolvido sem alteração (pode ser nulo) */
	private Integer id;
	private boolean modoEdicao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		imagem = (Imagem) getIntent().getSerializableExtra(Imagem.BUNDLE_EXTRA_ID);
		posicao = getIntent().getIntExtra("posicao", 0);
		id = (Integer) getIntent().getExtras().get("id");
		modoEdicao = getIntent().getBooleanExtra(PrincipalActivity.EXTRA_BOL_MODO_EDICAO, true);

		exibirImagem();
		exibirLegenda();

		ettAltitude.setEnabled(modoEdicao);
		ettLatitude.setEnabled(modoEdicao);
		ettLongitude.setEnabled(modoEdicao);
		ettDescricao.setEnabled(modoEdicao);

		if (modoEdicao) {
			btnSalvar.setOnClickListener(this);
		} else {
			btnSalvar.setVisibility(View.GONE);
		}
	}

	private void exibirImagem() {
		Bitmap bitmap = imagem.getImagem();
		if (bitmap != null) {
			ivwImagem.setImageBitmap(bitmap);
		} else {
			ivwImagem.setImageResource(R.drawable.ico_con_image_galeria);
		}
	}

	private void exibirLegenda() {
		tvwNome.setText(getString(R.string.nome) + SEPARADOR_ROTULO + imagem.getNomeArquivo());
		tvwData.setText(getString(R.string.data) + SEPARADOR_ROTULO + SimpleDateFormat.formatWithHour(imagem.dataHora));
		tvwStatus.setText(getString(R.string.status) + SEPARADOR_ROTULO + (imagem.status != null ? imagem.status.getDescricao() : ""));
		tvwDataEnvio.setText(getString(R.string.data_envio) + SEPARADOR_ROTULO + SimpleDateFormat.formatWithHour(imagem.dataHoraEnvio));
		tvwProtocolo.setText(getString(R.string.protocolo_imagem) + SEPARADOR_ROTULO + (imagem.protocolo != null ? imagem.protocolo : ""));

		tvwAltitude.setText(getString(R.string.altitude) + SEPARADOR_ROTULO);
		tvwLatitude.setText(getString(R.string.latitude) + SEPARADOR_ROTULO);
		tvwLongitude.setText(getString(R.string.longitude) + SEPARADOR_ROTULO);
		tvwDescricao.setText(getString(R.string.descricao) + SEPARADOR_ROTULO);

		// As coordenadas podem ser negativas (sul e oeste)
		int tipoCoordenada = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
		ettAltitude.setInputType(tipoCoordenada);
		ettLatitude.setInputType(tipoCoordenada);
		ettLongitude.setInputType(tipoCoordenada);

		try {
			ettAltitude.setText(imagem.getAltitude());
			ettLatitude.setText(imagem.getLatitude());
			ettLongitude.setText(imagem.getLongitude());
		} catch (IOException e) {
			Log.e(getClass().getName(), getString(R.string.msg_erro_ao_ler_metadados, e));
		}
		ettDescricao.setText(imagem.getDescricao());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_con_imagens_dialogo_salvar:
			salvar();
			break;
		default:
			break;
		}
	}

	/**
	 * Põe os valores digitados na imagem e a devolve com a posição e o id. A gravação fica com
	 * quem abriu a tela.
	 */
	private void salvar() {
		imagem.altitude = recuperarCoordenada(ettAltitude);
		imagem.latitude = recuperarCoordenada(ettLatitude);
		imagem.longitude = recuperarCoordenada(ettLongitude);
		imagem.setDescricao(ParsingUtil.recuperarString(ettDescricao));

		Intent resultado = new Intent();
		resultado.putExtra(Imagem.BUNDLE_EXTRA_ID, imagem);
		resultado.putExtra("posicao", posicao);
		resultado.putExtra("id", id);
		setResult(RESULT_OK, resultado);
		finish();
	}

	/**
	 * Lê um número com sinal, com vírgula ou ponto decimal. Campo vazio ou inválido resulta em
	 * null. ParsingUtil.recuperarFloat não serve aqui: descarta zero e negativos, e latitude e
	 * longitude no Brasil são negativas.
	 */
	private static Float recuperarCoordenada(EditText campo) {
		String texto = ParsingUtil.recuperarString(campo);
		if (texto == null || texto.isEmpty()) {
			return null;
		}
		try {
			return Float.valueOf(texto.replace(',', '.'));
		} catch (NumberFormatException e) {
			Log.e("Erro de parsing", "recuperarCoordenada(" + campo + ") com o valor " + texto + ".", e);
			return null;
		}
	}

}
