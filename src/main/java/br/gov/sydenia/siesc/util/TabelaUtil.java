package br.gov.sydenia.siesc.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import br.gov.sydenia.siesc.R;

/**
 * Classe utilitária com utilitários para componentes de tabela.
 */
public class TabelaUtil {
	
	/** Flag que indica que na linha ou colunas o campo será branco.*/
	private static final int FLAG_COLUNA_CABECALHO_BRANCO = 0;
	/**
	 * Row background colours: the header and even rows are grey, odd rows are white, and selected
	 * rows are light blue.
	 */
	private static final int COLOR_TABLE_HEADER = Color.parseColor("#CECFCE");
	private static final int COLOR_TABLE_LINE_EVEN = Color.parseColor("#D6D7D6");
	private static final int COLOR_TABLE_LINE_ODD = Color.parseColor("#FFFFFF");
	private static final int COLOR_TABLE_LINE_SELECTED = Color.parseColor("#AFD6FF");
	
	/**
	 * Método para obter a cor de fundo do cabeçalho da tabela.
	 * @return Cor de fundo do cabeçalho da tabela.
	 */
	public static int getColorTableHeader() {
		return COLOR_TABLE_HEADER;
	}
	
	/**
	 * Método para obter a cor de fundo da linha par da tabela.
	 * @return Cor de fundo da linha par da tabela.
	 */
	public static int getColorTableLineEven() {
		return COLOR_TABLE_LINE_EVEN;
	}
	
	/**
	 * Método para obter a cor de fundo da linha ímpar da tabela.
	 * @return Cor de fundo da linha ímpar da tabela.
	 */
	public static int getColorTableLineOdd() {
		return COLOR_TABLE_LINE_ODD;
	}
	

	/**
	 * Método para obter a cor de fundo da linha selecionada da tabela.
	 * @return Cor de fundo da linha selecionada da tabela.
	 */
	public static int getColorTableLineSelected() {
		return COLOR_TABLE_LINE_SELECTED;
	}
	
	/**
	 * Método para criar a linha de cabeçalho.
	 * @param contexto Contexto.
	 * @param idsTextoColunasCabecalho Lista de IDs do texto de resources para as colunas do cabeçalho.
	 * @param tamanhoFontePadrao Tamanho da fonte padrão.
	 */
	public static TableRow criarLinhaCabecalho(Context contexto, int[] idsTextoColunasCabecalho, float tamanhoFontePadrao) {
		TableRow linhaCabecalho = new TableRow(contexto);
		linhaCabecalho.setBackgroundColor(TabelaUtil.getColorTableHeader());
		for (int indice = 0; indice < idsTextoColunasCabecalho.length; indice ++) {
			// A resource id of 0 marks a blank header cell. Any other value is passed to
			// getString, so it must be a valid string resource id.
			TextView celulaCabecalho = criarCelulaTexto(
						contexto, 
						idsTextoColunasCabecalho[indice] == FLAG_COLUNA_CABECALHO_BRANCO ? new String() : contexto.getString(idsTextoColunasCabecalho[indice]), 
						Gravity.CENTER, 
						tamanhoFontePadrao
					);
			celulaCabecalho.setTypeface(Typeface.DEFAULT_BOLD);
			linhaCabecalho.addView(celulaCabecalho);
		}
		
		return linhaCabecalho;
	}
	
	/**
	 * Método para criar a linha de cabeçalho.
	 * @param contexto Contexto.
	 * @param idsTextoColunasCabecalho Lista de IDs do texto de resources para as colunas do cabeçalho.
	 * @param tamanhoFontePadrao Tamanho da fonte padrão.
	 * @param paddingDefault Padding padrão.
	 */
	public static TableRow criarLinhaCabecalho(Context contexto, int[] idsTextoColunasCabecalho, float tamanhoFontePadrao, int paddingDefault) {
		// Same as the three-argument overload, but every header cell also gets uniform padding.
		TableRow linhaCabecalho = new TableRow(contexto);
		linhaCabecalho.setBackgroundColor(TabelaUtil.getColorTableHeader());
		for (int indice = 0; indice < idsTextoColunasCabecalho.length; indice ++) {
			TextView celulaCabecalho = criarCelulaTexto(
						contexto, 
						idsTextoColunasCabecalho[indice] == FLAG_COLUNA_CABECALHO_BRANCO ? new String() : contexto.getString(idsTextoColunasCabecalho[indice]), 
						Gravity.CENTER, 
						tamanhoFontePadrao
					);
			// This must come after criarCelulaTexto, because that method sets its own 5/15
			// padding, which this call replaces.
			celulaCabecalho.setPadding(paddingDefault, paddingDefault, paddingDefault, paddingDefault);
			celulaCabecalho.setTypeface(Typeface.DEFAULT_BOLD);
			linhaCabecalho.addView(celulaCabecalho);
		}
		
		return linhaCabecalho;
	}
	
	/**
	 * Método para criar o texto da célula.
	 * @param contexto Contexto.
	 * @param texto Texto.
	 * @param gravityLayoutParams Gravidade para os parâmetros do layout.
	 * @param tamanhoFonte Tamanho da fonte.
	 */
	public static TextView criarCelulaTexto(Context contexto, String texto, int gravityLayoutParams, float tamanhoFonte) {
		TextView celulaTexto = criarCelulaTexto(contexto, texto, gravityLayoutParams);
		// This overrides the 18 dip default set by the three-argument version.
		celulaTexto.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamanhoFonte);
		return celulaTexto;
	}
	
	/**
	 * Método para criar o texto da célula.
	 * @param contexto Contexto.
	 * @param texto Texto.
	 * @param gravityLayoutParams Gravidade para os parâmetros do layout.
	 */
	public static TextView criarCelulaTexto(Context contexto, String texto, int gravityLayoutParams) {
		TextView celulaTexto = new TextView(contexto);
		celulaTexto.setText(texto);
		celulaTexto.setTextColor(Color.BLACK);
		// setPadding takes raw pixels, so this padding does not scale with density, while the text
		// size below is in dip.
		celulaTexto.setPadding(ThemeUtils.PADDING_COMP_VISUAL_5DP, ThemeUtils.PADDING_COMP_VISUAL_15DP, ThemeUtils.PADDING_COMP_VISUAL_5DP, ThemeUtils.PADDING_COMP_VISUAL_15DP);
		celulaTexto.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ThemeUtils.TEXT_SIZE_18DP);
		// Despite the parameter name, this sets the text gravity inside the view, not layout
		// params.
		celulaTexto.setGravity(gravityLayoutParams);
		return celulaTexto;
	}
	
	/**
	 * Método para criar a célula check box.
	 * @param contexto Contexto.
	 */
	public static CheckBox criarCelulaCheckBox(Context contexto) {
		CheckBox celulaCheckBox = new CheckBox(contexto);
		return celulaCheckBox;
	}
	
	/**
	 * Método para criar a célula de imagem.
	 * @param contexto Contexto.
	 */
	public static ImageView criarCelulaImagem(Context contexto) {
		ImageView celulaImagem = new ImageView(contexto);
		// Every image cell starts with the ico_erro drawable.
		celulaImagem.setImageResource(R.drawable.ico_erro);
		return celulaImagem;
	}
	
	/**
	 * Método para alterar a cor das linhas de uma tabela, alternando entre par e ímpar a partir da segunda linha.
	 * @param tabela Tabela.
	 */
	public static void mudarCorLinhasTabela(TableLayout tabela) {
		int qtdLinhas = tabela.getChildCount();
		// Index 0 is skipped because it is the header row. Every child from index 1 on must be a
		// TableRow, or the cast fails. Any selected colour is overwritten here.
		for (int linha = 1; linha < qtdLinhas; linha ++){
			TableRow trow = (TableRow)tabela.getChildAt(linha);
			// Index 1 gets the odd (white) colour and index 2 the even (grey) one, so the first
			// data row is always white.
			trow.setBackgroundColor(linha % 2 == 0 ? TabelaUtil.getColorTableLineEven() : TabelaUtil.getColorTableLineOdd());
		}
	}

}
