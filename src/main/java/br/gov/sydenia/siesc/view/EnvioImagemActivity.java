/*
 * Sends the pending images of the checked measurements to the MedicaoService "enviarImagem"
 * operation, one image at a time. onClick collects the checked rows into itMedicao and clears
 * medicoesErros. It then sends right away if the user is already authenticated, or else after a
 * login or registration dialog succeeds. enviarImagens moves to the next measurement and
 * enviarImagem to its next image. Each async task's onPostExecute records an error or saves the
 * receipt, then calls enviarImagem again. When no measurement is left, finalizarEnvio updates the
 * table and shows the result.
 */
package br.gov.sydenia.siesc.view;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import br.gov.sydenia.siesc.R;
import br.gov.sydenia.siesc.integration.ImagemConverter;
import br.gov.sydenia.siesc.model.Imagem;
import br.gov.sydenia.siesc.model.Medicao;
import br.gov.sydenia.siesc.model.enums.Status;
import br.gov.sydenia.siesc.security.Seguranca;
import br.gov.sydenia.siesc.service.SafeServiceTask;
import br.gov.sydenia.siesc.util.TabelaUtil;
import br.gov.sydenia.siesc.view.dialog.AlertDialogHelper;
import br.gov.sydenia.siesc.view.dialog.AutenticarDialog;
import br.gov.sydenia.siesc.view.dialog.AutenticarListener;
import br.gov.sydenia.siesc.view.dialog.LoadingDialogHelper;
import br.gov.sydenia.siesc.view.dialog.RegistrarListener;
import br.gov.sydenia.siesc.view.format.SimpleDateFormat;
import br.gov.tordetra.android.component.ws.client.bean.ResponseService;
import br.gov.tordetra.sunce.dnit.siesc.ws.bean.Recibo;
import br.gov.tordetra.sunce.dnit.siesc.ws.client.MedicaoService;
import br.gov.tordetra.sunce.dnit.siesc.ws.response.EnviarImagemResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import roboguice.util.Ln;

/**
 * Reuses the table screen of EnvioMedicaoActivity, but each row counts a measurement's pending
 * images instead of offering a measurement for sending.
 */
public class EnvioImagemActivity extends EnvioMedicaoActivity{

	/** Identificador da view com o número de imagens na linha da tabela. */
	private static final int ID_VIEW_NUM_IMAGENS = 3;

	private static final String METODO_SERVICO = "enviarImagem";

	/** Indica a posição atual da imagem sendo enviada pelo service . */
	private int indiceAtualImagem;

	/** Iterator das medições. */
	private Iterator<Medicao> itMedicao;

	/** Medição atual sendo processada. */
	private Medicao medicaoAtual;

	/**
	 * Iterates over the pending images of medicaoAtual and is replaced each time enviarImagens
	 * moves on.
	 */
	private Iterator<Imagem> itImagem;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This screen only sends images, so the make-available button of the base screen is
		// hidden.
		btnDisponibilizar.setVisibility(View.GONE);
	}

	@Override
	protected int getTituloAtividade() {
		return R.string.nom_envio_imagens;
	}

	@Override
	protected int[] getColunasTabela() {
		// Indices 0 and 8 stay 0, matching the checkbox cell and the error icon cell that
		// preencherLinhaContrato adds first and last of its nine cells.
		final int numColunas  = 9;
		final int[] colunas = new int[numColunas];
		colunas[1] = R.string.no_contrato;
		colunas[2] = R.string.no_medicao;
		colunas[3] = R.string.data_inicio;
		colunas[4] = R.string.data_termino;
		colunas[5] = R.string.empresa;
		colunas[6] = R.string.unid_fiscal;
		colunas[7] = R.string.qtd_imagens;
		return colunas;
	}

	@Override
	protected int getMensagemFinalizacao(final boolean sucesso) {
		// finalizarEnvio picks the message from medicoesErros.isEmpty(), so a single failed image
		// selects the error message.
		return (sucesso) ?
				R.string.msg_imagens_enviadas_sucesso :
				R.string.msg_imagens_enviadas_erro;
	}


	@Override
	public void onClick(final View v) {

		if (v.getId() == R.id.btn_envio_enviar) {
			final List<Medicao> medicoesSelecionadas = new ArrayList<Medicao>();

			// Measurements are sent in the order their rows were built, because checkboxes is
			// filled in that order.
			for (final CheckBox check : checkboxes) {
				if (check.isChecked()) {
					medicoesSelecionadas.add((Medicao) check.getTag());
				}
			}

			// The iterator walks a fresh list, so checking or unchecking boxes during the run does
			// not change what is sent.
			itMedicao = medicoesSelecionadas.iterator();
			// Each run reports its own result: errors of an earlier run no longer count.
			medicoesErros.clear();


			// When not authenticated, nothing is sent here; the dialog's success callbacks start
			// enviarImagens later.
			if (verificarAutenticacao()) {
				enviarImagens();
			}
		} else {
			super.onClick(v);
		}

	}

	/**
	 * Returns true only when a session already exists; otherwise it opens the dialog and returns
	 * false. Success of either login or registration resumes the run.
	 */
	private boolean verificarAutenticacao() {
		boolean autenticado;
		if (!Seguranca.getInstance().isAutenticado()) {
			AutenticarDialog.show(this, new  AutenticarListener() {
				@Override
				public void onSucesso() {
					enviarImagens();
				}

				@Override
				public void onFalha(final String motivo) {
					// The alert's close handler does nothing, so after a failed login the run
					// stops without reaching finalizarEnvio.
					AlertDialogHelper.show(
							EnvioImagemActivity.this,
							getString(R.string.ER000),
							motivo,
							new AlertDialogHelper.OnCloseListener() {

								@Override
								public void onClose(final Context context) {
								}
							});

				}

				@Override
				public void onCancelamento() {
				}
			},
			new RegistrarListener() {

				@Override
				public void onSucesso() {
					enviarImagens();
				}

				@Override
				public void onFalha(final String motivo) {
					AlertDialogHelper.show(
							EnvioImagemActivity.this,
							getString(R.string.ER000),
							motivo,
							new AlertDialogHelper.OnCloseListener() {

								@Override
								public void onClose(final Context context) {
								}
							});
				}

				@Override
				public void onCancelamento() {
				}
			});
			autenticado = false;
		} else {
			autenticado = true;
		}

		return autenticado;
	}

	/**
	 * Chama o método de enviar imagens do webservice.
	 */
	private void enviarImagens() {

		// itMedicao is null before the first click. An empty selection goes straight to
		// finalizarEnvio, which then shows the success message.
		if (itMedicao != null && itMedicao.hasNext()) {
			// Resetting here numbers the images of each measurement from 1.
			indiceAtualImagem = 0;
			medicaoAtual = itMedicao.next();

			// Obtém as imagens da medição que ainda não foram enviadas.
			List<Imagem> imagensMedicao = Imagem.findPendentesByMedicao(medicaoAtual);

			// An empty list makes enviarImagem call back here at once, skipping to the next
			// measurement.
			itImagem = imagensMedicao.iterator();

			enviarImagem();
		} else {//NOPMD
			// Não há mais medições para envio
			finalizarEnvio();
		}
	}

	/**
	 * Two paths lead here. onPostExecute continues the chain after an async send, and the
	 * synchronous path skips a measurement with no pending images or an image with empty content.
	 */
	private void enviarImagem() {

		if (itImagem != null && itImagem.hasNext()) {
			// Incremented before sending, so the first image of a measurement is shown and
			// reported as 1.
			indiceAtualImagem = indiceAtualImagem + 1;

			final Imagem imagemAtual = itImagem.next();

			executarEnvioImagemAsync(imagemAtual);
		} else { // Passa para a próxima medição
			enviarImagens();
		}
	}

	private void executarEnvioImagemAsync(final Imagem imagemAtual) {

		// The task is only executed when the converted image has content; otherwise it is
		// discarded unused.
		SafeServiceTask<Object, Void, MedicaoService> task = new SafeServiceTask<Object, Void, MedicaoService>(MedicaoService.class, METODO_SERVICO, this) {
			@Override
			protected void onPreExecute() {
				Ln.d("onPreExecute(%s)", imagemAtual);

				LoadingDialogHelper.show(
						EnvioImagemActivity.this,
						this,
						EnvioImagemActivity.this.getString(R.string.titulo_popup_envio_imagens),
						EnvioImagemActivity.this.getString(R.string.msg_enviando_imagem, indiceAtualImagem,
								imagemAtual.numMedicao, medicaoAtual.getContrato().numero));
			}
			@Override
			protected void onPostExecute(final ResponseService result) {
				Ln.d("onPostExecute(%s)", imagemAtual);

				LoadingDialogHelper.hide();

				// Failures accumulate per measurement. For example, if images 1 and 3 fail, the
				// entry becomes "Imagem 1: ...\nImagem 3: ...". The failed image is left unsaved.
				if (result.hasError()) {
					Ln.d("A) hasError: %s", result.getErrorsString());

					final String erros = medicoesErros.get(medicaoAtual);

					medicoesErros.put(medicaoAtual,
							(erros == null ? "" : erros + "\n") + "Imagem " + indiceAtualImagem + ": " + result.getErrorsString());
				} else {
					Ln.d("B) response: %s", result.toString());

					// The cast relies on a response without errors always being an
					// EnviarImagemResponse.
					final EnviarImagemResponse response = (EnviarImagemResponse) result;
					final Recibo recibo = response.getRecibo();

					salvarImagem(imagemAtual, recibo);
				}

				// The chain continues after every response, so one failed image does not stop the
				// rest.
				enviarImagem();
			}
		};

		final br.gov.tordetra.sunce.dnit.siesc.ws.bean.Imagem vo =
			ImagemConverter.getInstance().construirVO(imagemAtual);

		// An image with null or empty content is deleted locally and skipped, with no service call
		// and no entry in medicoesErros.
		if (vo.getImagem() == null || (vo.getImagem().isEmpty())) {
			// desafazer pois a imagem está com problema
			// e não será enviada, e vamos iniciar outro envio
			imagemAtual.delete();
			enviarImagem();
		} else {
			// The measurement number is widened to long for the service call, together with the
			// contract id and the converted value object.
			task.executeWithLogin(imagemAtual.idContrato, (long) imagemAtual.numMedicao, vo);
		}
	}

	private void salvarImagem(final Imagem imagemAtual, final Recibo recibo) {
		// The status, send time and receipt protocol are saved only when an image was given;
		// recibo is read only inside this branch.
		if (imagemAtual != null) {
			imagemAtual.status = Status.ENVIADA;
			imagemAtual.dataHoraEnvio = new Date();
			imagemAtual.protocolo = recibo.getProtocoloEntrega();
			imagemAtual.save();
		}

		// Decrements the row's count by one for each image the service accepted.
		atualizarTabela(medicaoAtual);
	}

	/**
	 * Exibe os ícones de erro das medições com falha, remove da tabela as
	 * enviadas com sucesso e mostra a mensagem de finalização.
	 */
	protected void finalizarEnvio() {
		// Rows with errors get a clickable error icon. Rows with no errors and no pending images
		// are removed. The other rows stay, such as unchecked measurements that still have images.
		for (final ImageView icoErro : iconesErro) {
			final Medicao medicao = (Medicao) icoErro.getTag();
			final String erroMedicao = medicoesErros.get(medicao);
			if (erroMedicao != null) {
				icoErro.setVisibility(View.VISIBLE);
				icoErro.setOnClickListener(this);
			} else if (Imagem.findPendentesByMedicao(medicao).isEmpty()) {
				final TableRow linhaMedicao = (TableRow) icoErro.getParent();
				if (linhaMedicao != null) {
					getTabela().removeView(linhaMedicao);
				}
			}
		}

		// Rows are recolored after the removals so the remaining rows keep consistent colors.
		TabelaUtil.mudarCorLinhasTabela(getTabela());

		btnEnviar.setEnabled(marcados > 0);

		btnDisponibilizar.setEnabled(marcados > 0);

		Toast.makeText(this, getMensagemFinalizacao(medicoesErros.isEmpty()), Toast.LENGTH_LONG).show();
	}

	/**
	 * Decrementa o número de imagens pendentes na linha da medição.
	 * @param medicao Medição cuja imagem foi enviada.
	 */
	@Override
	protected void atualizarTabela(final Medicao medicao) {
		// Finds the row by comparing the measurement with each checkbox tag and stops at the first
		// match. The count cell's text is parsed and lowered by one, e.g. "3" becomes "2".
		for (final CheckBox check : checkboxes) {
			if (medicao.equals(check.getTag())) {
				final TableRow linhaMedicao = (TableRow) check.getParent();

				if (linhaMedicao != null) {
					final TextView tvwImagens = (TextView) linhaMedicao.findViewById(ID_VIEW_NUM_IMAGENS);
					final String strNumImagens = tvwImagens.getText().toString();
					final int numImagens = Integer.parseInt(strNumImagens);

					tvwImagens.setText(String.valueOf(numImagens - 1));
				}

				break;
			}
		}
	}


	/**
	 * Recupera as medições associadas as imagens que ainda não foram enviadas.
	 */
	@Override
	protected void recuperarMedicoes() {
		// Only measurements already sent that still have pending images get a row.
		medicoes = Medicao.findEnviadasComImagensPendentes();
	}

	/**
	 * Construir objetos da view.
	 * @param medicao - Objeto da medição.
	 * @param linhaContrato - Linha da tabela a ser preenchida.
	 */
	@Override
	protected void preencherLinhaContrato(final Medicao medicao, final TableRow linhaContrato) {
		// Every row shares ID_LINHA_TABELA, and the measurement kept in the tag tells the rows
		// apart.
		linhaContrato.setId(ID_LINHA_TABELA);

		linhaContrato.setTag(medicao);
		linhaContrato.setGravity(Gravity.FILL_VERTICAL);

		linhaContrato.setOnClickListener(this);

		final TableRow.LayoutParams paramsCelula = new TableRow.LayoutParams();
		paramsCelula.gravity = Gravity.CENTER;

		// The error icon stays invisible until finalizarEnvio reveals it for a measurement with
		// errors.
		final ImageView celulaImagem = TabelaUtil.criarCelulaImagem(this);
		celulaImagem.setId(ID_ICONE_ERRO);
		celulaImagem.setVisibility(View.INVISIBLE);
		celulaImagem.setLayoutParams(paramsCelula);
		celulaImagem.setTag(medicao);

		final CheckBox celulaCheckbox = TabelaUtil.criarCelulaCheckBox(this);
		celulaCheckbox.setOnCheckedChangeListener(this);
		celulaCheckbox.setLayoutParams(paramsCelula);
		celulaCheckbox.setTag(medicao);

		linhaContrato.addView(celulaCheckbox);
		linhaContrato.addView(TabelaUtil.criarCelulaTexto(this, medicao.getContrato().numero, Gravity.CENTER));
		linhaContrato.addView(TabelaUtil.criarCelulaTexto(this, Integer.toString(medicao.numMedicao), Gravity.CENTER));
		linhaContrato.addView(TabelaUtil.criarCelulaTexto(this, SimpleDateFormat.format(medicao.dataInicio), Gravity.CENTER));
		linhaContrato.addView(TabelaUtil.criarCelulaTexto(this, SimpleDateFormat.format(medicao.dataTermino), Gravity.CENTER));
		linhaContrato.addView(TabelaUtil.criarCelulaTexto(this, medicao.getContrato().empresa, Gravity.LEFT));
		linhaContrato.addView(TabelaUtil.criarCelulaTexto(this, medicao.getContrato().fiscal, Gravity.CENTER));

		// The cell starts at the current pending count, which atualizarTabela later decrements.
		final List<Imagem> imagens = Imagem.findPendentesByMedicao(medicao);
		final TextView tvwNumImagens = TabelaUtil.criarCelulaTexto(this, String.valueOf(imagens.size()), Gravity.CENTER);
		tvwNumImagens.setId(ID_VIEW_NUM_IMAGENS);
		linhaContrato.addView(tvwNumImagens);
		linhaContrato.addView(celulaImagem);

		// Registering the icon and checkbox here is what lets onClick, atualizarTabela and
		// finalizarEnvio find this row.
		iconesErro.add(celulaImagem);
		checkboxes.add(celulaCheckbox);
	}
}
