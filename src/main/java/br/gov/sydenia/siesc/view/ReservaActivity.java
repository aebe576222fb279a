/*
 * Lists the signed-in user's contracts fetched from the server and reserves a measurement for each
 * contract the user checks. onStart checks authentication and then loads the table, or leaves the
 * load to the login dialog's callbacks. The reserve button sends one request per selected
 * contract, chained so each starts only after the previous one has returned. Each success saves
 * the contract and its measurement to the local database and removes that row. Each failure is
 * stored in contratosErros and, once the run ends, shown as a clickable error icon on the
 * contract's row.
 */
package br.gov.sydenia.siesc.view;

import android.app.Activity;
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
import br.gov.sydenia.siesc.model.ItemDerivado;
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
import br.gov.tordetra.android.component.ws.client.bean.ResponseService;
import br.gov.tordetra.sunce.dnit.siesc.ws.client.ContratoService;
import br.gov.tordetra.sunce.dnit.siesc.ws.client.MedicaoService;
import br.gov.tordetra.sunce.dnit.siesc.ws.response.ListarContratosResponse;
import br.gov.tordetra.sunce.dnit.siesc.ws.response.SolicitarMedicaoResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

/**
 * Activity que tem por interface uma tabela com todos os contratos vinculados ao usuário autenticado,
 * onde é possível fazer reservas de medição para os mesmos. 
 */
@ContentView(R.layout.reserva)
public class ReservaActivity extends ListaTabelaActivity implements CompoundButton.OnCheckedChangeListener {

	/** Botão reservar contratos selecionados */
	@InjectView(R.id.btn_reserva_reservar_contratos) private Button btnReservar;

	/** Lista de erros associado a contratos */
	private Map<Contrato, String> contratosErros;

	/* (non-Javadoc)
	 * @see roboguice.activity.RoboActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Maps a contract to the server's error text for the current reservation run; filled by
		// failed requests and emptied when a new run starts.
		contratosErros = new HashMap<Contrato, String>();
		// The activity itself handles every click, and onClick tells the sources apart by view id.
		btnReservar.setOnClickListener(this);
		inicializarComponentes();
	}

	/* (non-Javadoc)
	 * @see br.gov.sydenia.siesc.view.ListaTabelaActivity#getTituloAtividade()
	 */
	@Override
	protected int getTituloAtividade() {
		return R.string.nom_reserva;
	}

	/* (non-Javadoc)
	 * @see br.gov.sydenia.siesc.view.ListaTabelaActivity#getIdTabela()
	 */
	@Override
	protected int getIdTabela() {
		return R.id.tlt_reserva_contratos;
	}

	/* (non-Javadoc)
	 * @see br.gov.sydenia.siesc.view.ListaTabelaActivity#getColunasTabela()
	 */
	@Override
	protected int[] getColunasTabela() {
		// Slots 0 and 6 stay 0. They line up with the checkbox cell and the error-icon cell, which
		// incluirLinhaContrato adds first and last and which hold no text.
		int[] colunas = new int[7];
		colunas[1] = R.string.no_contrato;
		colunas[2] = R.string.tipo_intervencao;
		colunas[3] = R.string.empresa;
		colunas[4] = R.string.unid_fiscal;
		colunas[5] = R.string.unid_gestora;
		return colunas;
	}

	/* (non-Javadoc)
	 * @see br.gov.sydenia.siesc.view.ListaTabelaActivity#getIdSelecionarTodos()
	 */
	@Override
	protected int getIdSelecionarTodos() {
		return R.id.cbx_reserva_selecionar_todos;
	}

	/* (non-Javadoc)
	 * @see br.gov.sydenia.siesc.view.ListaTabelaActivity#getMensagemFinalizacao(boolean)
	 */
	@Override
	protected int getMensagemFinalizacao(boolean sucesso) {
		return sucesso ? R.string.msg_contratos_reservados_sucesso : R.string.msg_contratos_reservados_erro;
	}

	/* (non-Javadoc)
	 * @see br.gov.sydenia.siesc.view.ListaTabelaActivity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Without a login, verificarAutenticacao opens the dialog and returns false. The list is
		// then loaded from the dialog's success callbacks, so returning here avoids a request
		// before login.
		if (!verificarAutenticacao()) {
			return;
		}
		recuperarContratos();
	}

	/**
	 * Recupera a lista de contratos disponíveis para reserva no servidor.
	 */
	protected void recuperarContratos() {
		SafeServiceTask<Object, Void, ContratoService> task = new SafeServiceTask<Object, Void, ContratoService>(
				ContratoService.class, "listarContratos", this) {
			/* (non-Javadoc)
			 * @see br.gov.sydenia.siesc.service.SafeServiceTask#onPreExecute()
			 */
			@Override
			protected void onPreExecute() {
				LoadingDialogHelper.show(ReservaActivity.this, this, R.string.nom_reserva, R.string.msg_recebendo_lista_contratos);
			}
			@Override
			protected void onPostExecute(ResponseService result) {
				LoadingDialogHelper.hide();
				// On a listing error there is nothing to show, so closing the alert also closes
				// the activity.
				if (result.hasError()) {
					AlertDialogHelper.show(ReservaActivity.this, getString(R.string.ER000), result.getErrorsString(),
							new AlertDialogHelper.OnCloseListener() {
						@Override
						public void onClose(Context context) {
							finish();
						}
					});
				} else {
					ListarContratosResponse response = (ListarContratosResponse) result;
					List<br.gov.tordetra.sunce.dnit.siesc.ws.bean.Contrato> contratosVO = response.getContratos();
					// Stays null when the response has no contract list, in which case
					// carregarTabela adds no rows.
					List<Contrato> contratos = null;
					if (contratosVO != null) {
						contratos = new ArrayList<Contrato>();
						for (br.gov.tordetra.sunce.dnit.siesc.ws.bean.Contrato contratoVO : contratosVO) {
							contratos.add(ContratoConverter.getInstance().construirModelo(contratoVO));
						}
					}
					carregarTabela(contratos);
				}
			}
			@Override
			protected void onCancelled() {
				finish();
			}
		};
		task.executeWithLogin();
	}

	/**
	 * Carrega novamente a tabela com os contratos informados e desabilita seu botão de reservas.
	 * @param contratos Lista de contratos
	 */
	protected void carregarTabela(final List<Contrato> contratos) {
		super.carregarTabela();
		if (contratos != null) {
			for (Contrato contrato : contratos) {
				incluirLinhaContrato(contrato);
			}
		}
		TabelaUtil.mudarCorLinhasTabela(getTabela());
		// The button stays off until onCheckedChanged sees at least one checked box.
		btnReservar.setEnabled(false);
	}

	/**
	 * Inclui uma linha na tabela com todos os dados do contrato. 
	 * @param contrato Contrato a ser incluído na tabela
	 */
	private void incluirLinhaContrato(Contrato contrato) {
		TableRow linhaContrato = new TableRow(this);
		// Every row shares ID_LINHA_TABELA and carries its contract as the tag, so onClick knows
		// the kind of view from the id and the contract from the tag.
		linhaContrato.setId(ID_LINHA_TABELA);
		linhaContrato.setTag(contrato);
		linhaContrato.setGravity(Gravity.FILL_VERTICAL);
		linhaContrato.setOnClickListener(this);

		TableRow.LayoutParams paramsCelula = new TableRow.LayoutParams();
		paramsCelula.gravity = Gravity.CENTER;

		ImageView celulaImagem = TabelaUtil.criarCelulaImagem(this);
		// Starts hidden and without a listener; finalizarReservas shows it and attaches the
		// listener only for contracts with an error.
		celulaImagem.setId(ID_ICONE_ERRO);
		celulaImagem.setVisibility(View.INVISIBLE);
		celulaImagem.setLayoutParams(paramsCelula);
		celulaImagem.setTag(contrato);

		CheckBox celulaCheckbox = TabelaUtil.criarCelulaCheckBox(this);
		celulaCheckbox.setOnCheckedChangeListener(this);
		celulaCheckbox.setLayoutParams(paramsCelula);
		celulaCheckbox.setTag(contrato);

		linhaContrato.addView(celulaCheckbox);
		// Cell order follows the headers from getColunasTabela: checkbox at 0, five text cells at
		// 1 to 5, icon at 6.
		linhaContrato.addView(TabelaUtil.criarCelulaTexto(this, contrato.numero, Gravity.CENTER));
		linhaContrato.addView(TabelaUtil.criarCelulaTexto(this, contrato.interv, Gravity.LEFT));
		linhaContrato.addView(TabelaUtil.criarCelulaTexto(this, contrato.empresa, Gravity.LEFT));
		linhaContrato.addView(TabelaUtil.criarCelulaTexto(this, contrato.fiscal, Gravity.CENTER));
		linhaContrato.addView(TabelaUtil.criarCelulaTexto(this, contrato.gestor, Gravity.CENTER));
		linhaContrato.addView(celulaImagem);

		iconesErro.add(celulaImagem);		
		
		checkboxes.add(celulaCheckbox);

		getTabela().addView(linhaContrato);
	}

	/* (non-Javadoc)
	 * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton, boolean)
	 */
	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		// marcados counts the checked boxes, and unchecking any box also clears "select all". For
		// example, with two boxes checked, unchecking one leaves marcados at 1 and the button
		// enabled.
		if (isChecked) {
			marcados++;
		} else {
			marcados--;
			getSelecionarTodos().setChecked(false);
		}
		btnReservar.setEnabled(marcados > 0);
	}

	/* (non-Javadoc)
	 * @see br.gov.sydenia.siesc.view.ListaTabelaActivity#onClick(android.view.View)
	 */
	@Override
	public void onClick(final View v) {
		Contrato contrato;
		switch (v.getId()) {

		// Clique em uma linha da tabela de contratos
		case ID_LINHA_TABELA:
			// Toggling the matching checkbox goes through onCheckedChanged, so the counter and the
			// button stay in step with row clicks.
			contrato = (Contrato) v.getTag();
			if (contrato != null) {
				for (CheckBox check : checkboxes) {
					if (contrato.equals(check.getTag())) {
						check.setChecked(!check.isChecked());
						break;
					}
				}
			}
			break;

		// Clique em um ícone de erro de reserva para o contrato
		case ID_ICONE_ERRO:
			contrato = (Contrato) v.getTag();
			String erro = contratosErros.get(contrato);
			if (erro != null) {
				AlertDialogHelper.show(this, getString(R.string.ER000), erro);
			}
			break;

			// Clique no checkbox de "selecionar todos"
		case R.id.cbx_reserva_selecionar_todos:
			boolean checked = getSelecionarTodos().isChecked();
			// CompoundButton.setChecked notifies only on a real change, so boxes already in the
			// target state are not counted twice.
			for (CheckBox check : checkboxes) {
				check.setChecked(checked);
			}
			break;

			// Clique no botão de "reservar contratos"
		case R.id.btn_reserva_reservar_contratos:
			// The selection is copied before any request starts, so removing rows from checkboxes
			// during the run does not disturb this iteration.
			List<Contrato> selecionados = new ArrayList<Contrato>();
			for (CheckBox check : checkboxes) {
				if (check.isChecked()) {
					selecionados.add((Contrato) check.getTag());
				}
			}
			contratosErros.clear();
			solicitarMedicao(selecionados.iterator());
			break;
		default:
			break;
		}
	}

	/**
	 * Método que passa por todos os contratos solicitando a medição para cada um. A implementação é recursiva, no onPostExecute
	 * é solicitado o próximo contrato, até que a interação seja finalizada.
	 * @param it {@link Iterator}
	 */
	private void solicitarMedicao(final Iterator<Contrato> it) {
		// Each task's onPostExecute calls this again with the same iterator, so requests run one
		// at a time in selection order. For A, B, C where B fails: A and C are saved and their
		// rows removed, and B gets an error icon. An empty selection goes straight to
		// finalizarReservas with no errors, which shows the success message.
		if (!it.hasNext()) {
			finalizarReservas();
		} else {
			final Contrato contrato = it.next();
			Ln.d("solicitarMedicao(%s)", contrato);
			SafeServiceTask<Object, Void, MedicaoService> task = new SafeServiceTask<Object, Void, MedicaoService>(
					MedicaoService.class, "solicitarMedicao", this) {
				/* (non-Javadoc)
				 * @see br.gov.sydenia.siesc.service.SafeServiceTask#onPreExecute()
				 */
				@Override
				protected void onPreExecute() {
					Ln.d("onPreExecute(%s)", contrato);
					LoadingDialogHelper.show(ReservaActivity.this, this, getString(R.string.nom_reserva),
							getString(R.string.msg_solicitando_medicao, contrato.numero));
				}
				@Override
				protected void onPostExecute(ResponseService result) {
					Ln.d("onPostExecute(%s)", contrato);
					LoadingDialogHelper.hide();
					if (result.hasError()) {
						Ln.d("A) hasError: %s", result.getErrorsString());
						// The error is only recorded and the loop continues, so one failure does
						// not stop the rest of the selection.
						contratosErros.put(contrato, result.getErrorsString());
					} else {
						Ln.d("B) response: %s", result.toString());
						SolicitarMedicaoResponse response = (SolicitarMedicaoResponse) result;
						Contrato c = ContratoConverter.getInstance().construirModelo(response.getContrato());
						// Only the first measurement of the returned contract is saved. A response
						// with no measurements saves nothing and records no error, so that
						// contract counts as a success in the final message.
						if (c != null && c.getMedicoes() != null && !c.getMedicoes().isEmpty()) {
							Medicao medicao = c.getMedicoes().get(0);
							salvarContratoMedicao(contrato, medicao);
						}
					}
					solicitarMedicao(it);
				}
			};
			// The request carries a simple VO built from the local contract rather than the model
			// itself.
			br.gov.tordetra.sunce.dnit.siesc.ws.bean.Contrato vo = ContratoConverter.getInstance().construirVOSimples(contrato);
			task.executeWithLogin(vo);
		}
	}

	/**
	 * Ao final da reserva, assinala os erros e exibe uma mensagem de Ok ou erro, dependendo de terem ocorrido erros
	 * 	na reserva das medições.
	 */
	private void finalizarReservas() {
		Contrato contrato;
		// Visibility and the listener are set for every icon from the current error map, so icons
		// shown by an earlier run are hidden again when their contract now succeeded.
		for (ImageView icoErro : iconesErro) {
			contrato = (Contrato) icoErro.getTag();
			String erroContrato = contratosErros.get(contrato);
			if (erroContrato != null) {
				icoErro.setVisibility(View.VISIBLE);
				icoErro.setOnClickListener(this);
			} else {
				icoErro.setVisibility(View.INVISIBLE);
				icoErro.setOnClickListener(null);
			}
		}
		TabelaUtil.mudarCorLinhasTabela(getTabela());
		// marcados was lowered for each removed row, so the button reflects only the boxes still
		// on screen.
		btnReservar.setEnabled(marcados > 0);
		// The success text appears only when no contract in this run recorded an error.
		Toast.makeText(this, getMensagemFinalizacao(contratosErros.isEmpty()), Toast.LENGTH_LONG).show();
	}

	/**
	 * Salva na base de dados embarcada o contrato de medição.
	 * @param contrato {@link Contrato}
	 * @param medicao {@link Medicao}
	 */
	protected void salvarContratoMedicao(final Contrato contrato, final Medicao medicao) {
		Ln.d(getString(R.string.msg_reservado_contrato, contrato.numero));
		// Grava o contrato
		Contrato c = Contrato.load(contrato.idContrato);
		if (c != null) {
			contrato._id = c._id;
		}
		contrato.save();
		// Recria a medição
		Medicao.removerEmCascata(medicao);
		medicao.usuario = Seguranca.getInstance().getUsuarioAutenticado();
		medicao.status = Status.PENDENTE;
		medicao.save();
		// Recria os itens derivados
		ItemDerivado.recalcularItensDerivadosParaMedicao(medicao);
		// Remove a reserva e desmarca o contrato para evitar duplicidades
		for (CheckBox check : checkboxes) {
			if (contrato.equals(check.getTag())) {
				TableRow linhaContrato = (TableRow) check.getParent();
				if (linhaContrato != null) {
					getTabela().removeView(linhaContrato);
					checkboxes.remove(check);
					marcados--;
				}
				break;
			}
		}
		// Rows are recolored after the removal, as after a full load.
		TabelaUtil.mudarCorLinhasTabela(getTabela());
	}
	/**
	 * Verifica se o usuário está autenticado no aplicativo
	 * @return true, caso esteja autenticado, false, do contrário
	 */
	private boolean verificarAutenticacao() {
		// Login and registration behave the same. Success loads the contracts, failure shows the
		// reason and closes the activity when the alert closes, and cancelling closes it at once.
		if (!Seguranca.getInstance().isAutenticado()) {
			AutenticarDialog.show(ReservaActivity.this, new AutenticarListener() {
				@Override
				public void onSucesso() {
					Ln.d("AutenticarListener - onSucesso: autenticado com sucesso");
					recuperarContratos();
				}
				@Override
				public void onFalha(String motivo) {
					Ln.d("AutenticarListener - onFalha: %s", motivo);
					AlertDialogHelper.show(ReservaActivity.this, getString(R.string.ER000), motivo,
							new AlertDialogHelper.OnCloseListener() {
						@Override
						public void onClose(Context context) {
							((Activity) context).finish();
						}
					});
				}
				@Override
				public void onCancelamento() {
					Ln.d("AutenticarListener - onCancelamento: autenticação cancelada");
					finish();
				}
			}, new RegistrarListener() {
				@Override
				public void onSucesso() {
					Ln.d("RegistrarListener - onSucesso: registrado com sucesso");
					recuperarContratos();
				}
				@Override
				public void onFalha(String motivo) {
					Ln.d("RegistrarListener - onFalha: %s", motivo);
					AlertDialogHelper.show(ReservaActivity.this, getString(R.string.ER000), motivo,
							new AlertDialogHelper.OnCloseListener() {
						@Override
						public void onClose(Context context) {
							((Activity) context).finish();
						}
					});
				}
				@Override
				public void onCancelamento() {
					Ln.d("RegistrarListener - onCancelamento: autenticação cancelada");
					finish();
				}
			});
			return false;
		}
		return true;
	}

}
