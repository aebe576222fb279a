/*
 * Lists the pending measurements in a table with one checkbox per row, and sends the checked ones
 * to a remote service as either a full send or a partial "disponibilizar" send. Sending is
 * chained: each task's onPostExecute starts the next one from a shared iterator, so only one
 * request is in flight at a time. Successes are saved locally and their rows removed, while
 * failures collect in medicoesErros. When the iterator runs out, failures are shown as clickable
 * error icons. The inherited counter marcados tracks checked boxes and decides whether both send
 * buttons are enabled.
 */
package br.gov.sydenia.siesc.view;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.Toast;

import br.gov.sydenia.siesc.R;
import br.gov.sydenia.siesc.integration.ContratoConverter;
import br.gov.sydenia.siesc.model.Contrato;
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
import br.gov.tordetra.sunce.dnit.siesc.ws.response.EnviarMedicaoResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

@ContentView(R.layout.envio)
public class EnvioMedicaoActivity extends ListaTabelaActivity implements CompoundButton.OnCheckedChangeListener {
	
	/**
	 * Starts a partial send (enviarMedicaoParcial); btnEnviar below starts the full send.
	 */
	@InjectView(R.id.btn_envio_disponibilizar) protected Button btnDisponibilizar;
	@InjectView(R.id.btn_envio_enviar) protected Button btnEnviar;
	
	/**
	 * Reloaded on every onStart, so rows reflect records saved by earlier sends.
	 */
	protected List<Medicao> medicoes;
	/**
	 * Error text per measurement for the current run, keyed by Medicao, so lookups depend on
	 * Medicao's equals and hashCode.
	 */
	protected Map<Medicao, String> medicoesErros;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Created before the table exists, so an error-icon click always finds a map to read.
		medicoesErros = new HashMap<Medicao, String>();
		inicializarComponentes();
		
		// Clicks from both buttons, rows, icons and select-all all go to onClick, which dispatches
		// by view id.
		btnEnviar.setOnClickListener(this);
		btnDisponibilizar.setOnClickListener(this);		
		btnDisponibilizar.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected int getTituloAtividade() {
		return R.string.nom_envio;
	}
	
	@Override
	protected int getIdTabela() {
		return R.id.tlt_enviar_medicoes;
	}
	
	@Override
	protected int[] getColunasTabela() {
		// Slot 0 stays 0 and lines up with the checkbox cell; slots 1 to 6 match the six text
		// cells added in preencherLinhaContrato.
		int[] colunas = new int[7];
		colunas[1] = R.string.no_contrato;
		colunas[2] = R.string.no_medicao;
		colunas[3] = R.string.data_inicio;
		colunas[4] = R.string.data_termino;
		colunas[5] = R.string.empresa;
		colunas[6] = R.string.unid_fiscal;
		return colunas;
	}
	
	@Override
	protected int getIdSelecionarTodos() {
		return R.id.cbx_envio_selecionar_todas;
	}
	
	/**
	 * parcial picks the message family and sucesso picks success or error; for example
	 * sucesso=false, parcial=true gives msg_medicoes_disponibilizadas_erro.
	 */
	private int getMensagemFinalizacao(boolean sucesso, boolean parcial) {
		int mensagem;
		if (!parcial) { 
			mensagem = sucesso ? R.string.msg_medicoes_enviadas_sucesso : R.string.msg_medicoes_enviadas_erro;
		} else {
			mensagem = sucesso ? R.string.msg_medicoes_disponibilizadas_sucesso : R.string.msg_medicoes_disponibilizadas_erro;		
		}
		return mensagem;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		recuperarMedicoes();		
		carregarTabela();
	}
	
	protected void recuperarMedicoes() {
		medicoes = Medicao.findAllPendentes();		
	}
	
	@Override
	protected void carregarTabela() {
		super.carregarTabela();
		
		for (Medicao medicao : medicoes) {
			incluirLinhaMedicao(medicao);
		}
		
		TabelaUtil.mudarCorLinhasTabela(getTabela());
		
		// Both buttons start disabled after a rebuild; onCheckedChanged enables them once a box is
		// checked.
		btnEnviar.setEnabled(false);
		btnDisponibilizar.setEnabled(false);
	}
	
	private void incluirLinhaMedicao(Medicao medicao) {
		TableRow linhaContrato = new TableRow(this);		
		preencherLinhaContrato(medicao, linhaContrato);
		getTabela().addView(linhaContrato);
	}
	
	protected void preencherLinhaContrato(Medicao medicao, TableRow linhaContrato) {
		// Id 1 identifica a linha e id 2 o ícone de erro no onClick
		linhaContrato.setId(ID_LINHA_TABELA);
		linhaContrato.setTag(medicao);
		linhaContrato.setGravity(Gravity.FILL_VERTICAL);
		// A row click toggles the row's checkbox in onClick.
		linhaContrato.setOnClickListener(this);
		
		TableRow.LayoutParams paramsCelula = new TableRow.LayoutParams();
		paramsCelula.gravity = Gravity.CENTER;
		
		ImageView celulaImagem = TabelaUtil.criarCelulaImagem(this);		
		celulaImagem.setId(ID_ICONE_ERRO);
		// Hidden until finalizarEnvio finds an error for this measurement; INVISIBLE still
		// reserves the cell's space, so column widths don't shift when it appears.
		celulaImagem.setVisibility(View.INVISIBLE);
		celulaImagem.setLayoutParams(paramsCelula);
		// The Medicao tag lets onClick and finalizarEnvio map the view back to its measurement.
		celulaImagem.setTag(medicao);
		
		CheckBox celulaCheckbox = TabelaUtil.criarCelulaCheckBox(this);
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
		linhaContrato.addView(celulaImagem);
		
		// Registering the cells here is what lets enviarMedicoes, finalizarEnvio and
		// atualizarTabela find them later.
		iconesErro.add(celulaImagem);
		checkboxes.add(celulaCheckbox);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case ID_LINHA_TABELA: 
				Medicao medicao = (Medicao) v.getTag();
				if (medicao != null) {
					for (CheckBox check : checkboxes) {
						// Matches by tag equality and toggles the first match; setChecked fires
						// onCheckedChanged, which keeps marcados in step.
						if (medicao.equals(check.getTag())) {
							check.setChecked(!check.isChecked());
							break;
						}
					}	
				}
				break;
			case ID_ICONE_ERRO:
				medicao = (Medicao) v.getTag();
				String erro = medicoesErros.get(medicao);
				if (erro != null) {
					AlertDialogHelper.show(this, getString(R.string.ER000), erro);
				}
				break;
			case R.id.cbx_envio_selecionar_todas:
				boolean checked = getSelecionarTodos().isChecked();
				for (CheckBox check : checkboxes) {
					// Each setChecked fires onCheckedChanged, so marcados and the buttons follow
					// along.
					check.setChecked(checked);
				}
				break;
			case R.id.btn_envio_disponibilizar:
			case R.id.btn_envio_enviar:
				// Both buttons share this path; parcial is true only for the disponibilizar
				// button.
				boolean parcial = v == btnDisponibilizar;
				// Returns false when a login dialog is shown instead; that dialog's success
				// callbacks call enviarMedicoes themselves.
				if (verificarAutenticacao(parcial)) {
					enviarMedicoes(parcial);
				}
				break;
		}
	}
	
	private void enviarMedicoes(final boolean parcial) {
		// Each run reports its own result: errors of an earlier run no longer count.
		medicoesErros.clear();
		// The checked measurements are copied first because successful sends remove entries from
		// checkboxes. Iterating that list directly while tasks run would modify it mid-iteration.
		List<Medicao> selecionados = new ArrayList<Medicao>();
		for (CheckBox check : checkboxes) {
			if (check.isChecked()) {
				selecionados.add((Medicao) check.getTag());
			}
		}
		
		enviarMedicao(selecionados.iterator(), parcial);
	}
	
	/**
	 * Recursion runs through async callbacks rather than the stack. An empty selection goes
	 * straight to finalizarEnvio and reports success, because the error map is empty.
	 */
	private void enviarMedicao(final Iterator<Medicao> it, final boolean parcial) {
		if (!it.hasNext()) {
			finalizarEnvio(parcial);
		} else {
			
			final Medicao medicao = it.next();
			final Contrato contrato = medicao.getContrato();			
			Ln.d("enviarMedicao(%s)", medicao);
			
			// Nome do método do serviço: enviarMedicao ou enviarMedicaoParcial
			String nomeMetodo = "enviarMedicao".concat(parcial ? "Parcial" : "");
			
			SafeServiceTask<Object, Void, MedicaoService> task = new SafeServiceTask<Object, Void, MedicaoService>(MedicaoService.class, nomeMetodo, EnvioMedicaoActivity.this) {

				@Override 
				protected void onPreExecute() {
					Ln.d("onPreExecute(%s)", contrato);
					
					// Only the dialog title and message differ between the two modes.
					if (!parcial) {					
						LoadingDialogHelper.show(EnvioMedicaoActivity.this, this, 
								EnvioMedicaoActivity.this.getString(R.string.titulo_popup_envio_medicoes), EnvioMedicaoActivity.this.getString(R.string.msg_enviando_medicao, medicao.numMedicao, contrato.numero));
					} else {
						LoadingDialogHelper.show(EnvioMedicaoActivity.this, this, 
								EnvioMedicaoActivity.this.getString(R.string.titulo_popup_disponibilizacao_medicoes), EnvioMedicaoActivity.this.getString(R.string.msg_disponibilizando_medicao, medicao.numMedicao, contrato.numero));
					}
				}
				
				@Override 
				protected void onPostExecute(ResponseService result) {
					Ln.d("onPostExecute(%s)", contrato);
					// Hidden before the next task shows its own dialog.
					LoadingDialogHelper.hide();
					
					if (result.hasError()) {
						Ln.d("A) hasError: %s", result.getErrorsString());
						// A failed measurement keeps its row and checkbox, so it can be retried.
						medicoesErros.put(medicao, result.getErrorsString());					
					} else {
						Ln.d("B) response: %s", result.toString());
						
						String protocolo = null;
						String usuario = null;
						
						// Only the full send returns a Recibo; a partial send leaves protocolo and
						// usuario null, and those nulls are written to the record.
						if (!parcial) {
							EnviarMedicaoResponse response = (EnviarMedicaoResponse) result;
							Recibo recibo = response.getRecibo();
							usuario = recibo.getUsuarioResponsavel();
							protocolo = recibo.getProtocoloEntrega();
						}
						
						salvarMedicao(contrato, medicao, protocolo, usuario, parcial);
					}
					
					// Continuing here chains the tasks, and an error does not stop the remaining
					// measurements.
					enviarMedicao(it, parcial);
				}				
			};
			
			// The local contract is converted into the web-service bean that the task sends.
			br.gov.tordetra.sunce.dnit.siesc.ws.bean.Contrato vo = ContratoConverter.getInstance().construirVO(contrato);
			task.executeWithLogin(vo);			
		}
	}
	
	protected void finalizarEnvio(final boolean parcial) {
		// Removed rows have no error entry, so their icons stay hidden; icons of failed rows
		// become visible and clickable.
		for (ImageView icoErro : iconesErro) {
			Medicao medicao = (Medicao) icoErro.getTag();
			String erroMedicao = medicoesErros.get(medicao);
			if (erroMedicao != null) {				
				icoErro.setVisibility(View.VISIBLE);
				icoErro.setOnClickListener(this);
			}
		}
		
		TabelaUtil.mudarCorLinhasTabela(getTabela());	

		// Measurements that failed are still checked, so the buttons stay enabled for a retry.
		btnEnviar.setEnabled(marcados > 0);
		btnDisponibilizar.setEnabled(marcados > 0);
		
		// The success message is chosen only when no measurement failed in this run.
		Toast.makeText(this, getMensagemFinalizacao(medicoesErros.isEmpty(), parcial), Toast.LENGTH_LONG).show();
	}
	
	private void salvarMedicao(final Contrato contrato, final Medicao medicao, String protocolo, String usuario, boolean parcial) {
		Ln.d(getString(R.string.msg_enviada_medicao, medicao.numMedicao, contrato.numero));
		
		if (parcial) {
			medicao.status = Status.DISPONIBILIZADA;
		} else {
			medicao.status = Status.ENVIADA;		
		}
		
		// The timestamp comes from the device clock at save time, not from the service.
		medicao.dataHoraEnvio = new Date();	
		medicao.protocolo = protocolo;
		medicao.usuario = usuario;
		// The record is persisted before its row is removed from the table.
		medicao.save();
		
		atualizarTabela(medicao);
	}
	
	/**
	 * Removing the checkbox this way fires no onCheckedChanged, so marcados is decremented by
	 * hand. The break right after remove avoids continuing a for-each over a list that was just
	 * modified.
	 */
	protected void atualizarTabela(Medicao medicao) {
		for (CheckBox check : checkboxes) {
			if (medicao.equals(check.getTag())) {
				TableRow linhaMedicao = (TableRow) check.getParent();
				if (linhaMedicao != null) {
					getTabela().removeView(linhaMedicao);
					checkboxes.remove(check);
					marcados--;
				}
				break;
			}
		}
		
		// Row colors are recomputed because a row was removed and the remaining rows shifted
		// position.
		TabelaUtil.mudarCorLinhasTabela(getTabela());
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			marcados++;
		} else {
			marcados--;
			// Any uncheck clears select-all, so it never shows while some box is unchecked.
			getSelecionarTodos().setChecked(false);
		}
		
		btnEnviar.setEnabled(marcados > 0);
		btnDisponibilizar.setEnabled(marcados > 0);
	}
	
	private boolean verificarAutenticacao(final boolean parcial) {
		boolean autenticado;
		
		// When not authenticated, success of either login or registration resumes the send in the
		// same mode. Failure shows the reason, and cancelling does nothing.
		if (!Seguranca.getInstance().isAutenticado()) {
			AutenticarDialog.show(this, new AutenticarListener() {
				
				@Override
				public void onSucesso() {
					enviarMedicoes(parcial);
				}
				
				@Override
				public void onFalha(String motivo) {
					AlertDialogHelper.show(
							EnvioMedicaoActivity.this, getString(R.string.ER000), motivo,
							new AlertDialogHelper.OnCloseListener() {
								@Override
								public void onClose(Context context) {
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
					enviarMedicoes(parcial);
				}
				
				@Override
				public void onFalha(String motivo) {
					AlertDialogHelper.show(
							EnvioMedicaoActivity.this, getString(R.string.ER000), motivo,
							new AlertDialogHelper.OnCloseListener() {
								@Override
								public void onClose(Context context) {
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

	@Override
	protected int getMensagemFinalizacao(boolean sucesso) {
		return getMensagemFinalizacao(sucesso, true);
	}
	
}
