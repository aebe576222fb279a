/*
 * Base for screens that show a TableLayout with a header row. Subclasses supply the title, the
 * table id, the header columns and an optional select-all checkbox id. inicializarComponentes must
 * run after the content view is set and before carregarTabela, since it looks up the table and the
 * checkbox. When the checkbox id finds no view, the checkbox lists are never created, and
 * carregarTabela skips resetting them.
 */
package br.gov.sydenia.siesc.view;

import android.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TableLayout;

import br.gov.sydenia.siesc.R;
import br.gov.sydenia.siesc.SIESCMobile;
import br.gov.sydenia.siesc.util.TabelaUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class ListaTabelaActivity extends SIESCActivity implements View.OnClickListener {

	/**
	 * Shared by every data row, so one click handler recognises rows by id.
	 */
	protected static final int ID_LINHA_TABELA = 0x1;
	protected static final int ID_ICONE_ERRO = 0x2;
	protected static final int FLAG_COLUNA_CABECALHO_BRANCO = 0x0;

	private TableLayout tabela;
	protected AlertDialog.Builder alertaListaVazia;
	private CheckBox cbxSelecionarTodos;
	protected List<CheckBox> checkboxes;
	/**
	 * Count of checked boxes. It is reset with the list on each reload.
	 */
	protected int marcados = 0;
	protected List<ImageView> iconesErro;
	private int[] colunasTabela;

	protected void inicializarComponentes() {
		PrincipalActivity.setTitle(this, getTituloAtividade());
		this.tabela = getTabela();
		tabela.setClickable(true);
		tabela.setStretchAllColumns(true);
		this.cbxSelecionarTodos = getSelecionarTodos();
		if (cbxSelecionarTodos != null) {
			checkboxes = new ArrayList<CheckBox>();
			cbxSelecionarTodos.setOnClickListener(this);
			iconesErro = new ArrayList<ImageView>();
		}
	}

	protected abstract int getTituloAtividade();

	protected abstract int getIdTabela();

	protected abstract int getIdSelecionarTodos();

	protected abstract int[] getColunasTabela();

	protected abstract int getMensagemFinalizacao(boolean sucesso);

	@Override
	public abstract void onClick(View v);

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			SIESCMobile.retornarTelaPrincipal(this);
			break;
		default:
			// Other items go to the default handling. This method still reports true for every
			// item.
			super.onOptionsItemSelected(item);
			break;
		}
		return true;
	}

	protected void carregarTabela() {
		if (cbxSelecionarTodos != null) {
			// The selection resets only when a select-all checkbox exists, because only then do
			// the lists exist.
			this.marcados = 0;
			this.checkboxes.clear();
			this.cbxSelecionarTodos.setChecked(false);
		}
		this.tabela.removeAllViews();
		incluirLinhaCabecalho();
	}

	protected void incluirLinhaCabecalho() {
		// The columns are fetched once and reused for every later header.
		if(colunasTabela == null){
			colunasTabela = getColunasTabela();
		}
		tabela.addView(TabelaUtil.criarLinhaCabecalho(this, colunasTabela, 18.0F));
	}

	protected TableLayout getTabela() {
		// Looked up lazily by the subclass's id and cached after the first call.
		if (tabela == null) {
			tabela = (TableLayout) findViewById(getIdTabela());
		}
		return tabela;
	}

	protected CheckBox getSelecionarTodos() {
		if (cbxSelecionarTodos == null) {
			cbxSelecionarTodos = (CheckBox) findViewById(getIdSelecionarTodos());
		}
		return cbxSelecionarTodos;
	}

	protected void criarPopupListaVazia() {
		// Builds the dialog without showing it. Subclasses add their buttons and then create and
		// show it.
		alertaListaVazia = new AlertDialog.Builder(ListaTabelaActivity.this);
		alertaListaVazia.setCancelable(false);// Evita que seja "cancelado" do lado de fora
		alertaListaVazia.setTitle(R.string.AL000);
		alertaListaVazia.setIcon(R.drawable.ico_alerta_atencao);
		alertaListaVazia.setMessage(R.string.msg_lista_dados_vazia);
	}

}
