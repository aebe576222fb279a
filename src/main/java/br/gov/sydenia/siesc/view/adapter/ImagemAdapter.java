package br.gov.sydenia.siesc.view.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.gov.sydenia.siesc.R;
import br.gov.sydenia.siesc.model.Imagem;
import br.gov.sydenia.siesc.view.ImagensFragment;
import br.gov.sydenia.siesc.view.PrincipalActivity;
import br.gov.sydenia.siesc.view.imagens.ImagemVisualizarActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter responsavel por montar a grade de imagens
 */
public class ImagemAdapter extends BaseAdapter {

	// tamanho das imagens em miniatura
	private static final int MINIATURA_WIDTH = 210;
	private static final int MINIATURA_HEIGHT = 158;

	// array de imagens do adapter
	private Imagem[] imagens = new Imagem[5];

	//contexto aplicativo 
	private Activity mContext;
	// se o adapter está em Modo de Edição de Item ou Visulização de Item
	private boolean modoEdicao;
	private ImagensFragment fragmento;

	/**
	 * Criação do adapter usado no CRUD das imagens
	 * 
	 * @param contexto
	 */
	public ImagemAdapter(Activity contexto, ImagensFragment imagensFragment, boolean modoEdicao) {
		this.mContext = contexto;
		this.fragmento = imagensFragment;
		this.modoEdicao = modoEdicao;		
	}

	@Override
	public final int getCount() {
		return imagens.length;
	}

	@Override
	public final Object getItem(int position) {
		return imagens[position];
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	// view de imagem
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final LinearLayout view;
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = (LinearLayout) layoutInflater.inflate(R.layout.con_imagens_thumbs, parent, false);
		} else {
			view = (LinearLayout) convertView;
		}
		
		// Views are recycled, so the position is re-stored in the tag on every bind and read back
		// on click instead of relying on a captured value.
		view.setTag(position);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int posicao = (Integer) v.getTag();
				if(getItem(posicao) != null){
					Imagem imagem = (Imagem) getItem(posicao);
					
					Intent i = new Intent(mContext, ImagemVisualizarActivity.class);
					i.putExtra(Imagem.BUNDLE_EXTRA_ID, imagem);
					i.putExtra("posicao", posicao);
					i.putExtra("id", imagem._id);
					i.putExtra(PrincipalActivity.EXTRA_BOL_MODO_EDICAO, modoEdicao);
					// Starting from the fragment sends the result for request code 2 to the
					// fragment's onActivityResult.
					fragmento.startActivityForResult(i, ImagensFragment.ACAO_EDITAR_FOTO);
				}
			}
		});

		ImageView ivwImagem = (ImageView) view
				.findViewById(R.id.ivw_con_imagens_thumbs_imagem);

		ImageView ivwDelImg = (ImageView) view
				.findViewById(R.id.ivw_con_imagens_thumbs_del_imagem);
		// Same tag scheme as the row, so a recycled delete icon acts on its current slot.
		ivwDelImg.setTag(position);
		ivwDelImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final int posicao = (Integer) v.getTag();
				removerImagem(posicao);
			} 

		});

		TextView tvwNome = (TextView) view
				.findViewById(R.id.tvw_con_imagens_thumbs_legenda_nome);
		TextView tvwData = (TextView) view
				.findViewById(R.id.tvw_con_imagens_thumbs_legenda_data);
		
		TextView tvwStatus = (TextView) view.findViewById(R.id.tvw_con_imagens_thumbs_legenda_status);

		boolean imagemDisponivel = true;
		if (recuperarPosicaoVazia() == -1) {
			imagemDisponivel = false;
		}

		// Checked on every bind, so capture is disabled as soon as all five slots hold an image.
		fragmento.habilitarDesabilitarCaptura(imagemDisponivel);

		Imagem imagem = (Imagem) getItem(position);
		if (imagem != null) {
			// inserindo imagem
			ivwImagem.setImageBitmap(imagem.getMiniatura(MINIATURA_WIDTH, MINIATURA_HEIGHT));
			if(modoEdicao){
				ivwDelImg.setVisibility(View.VISIBLE);
			}
			else{
				ivwDelImg.setVisibility(View.INVISIBLE);
			}

			try {
                tvwNome.setText(imagem.getNomeArquivo());
                tvwData.setText(imagem.getData());
                tvwStatus.setText(imagem.status.getDescricao());
			} catch (IOException e) {
				Log.e(this.getClass().getName(), mContext.getString(R.string.msg_erro_ao_ler_metadados, e));
				tvwData.setText("");
			}
		} else {
			ivwImagem.setImageResource(R.drawable.ico_con_image_galeria);
			ivwDelImg.setVisibility(View.INVISIBLE);
			tvwNome.setText("");
            tvwData.setText("");
			tvwStatus.setText("");
		}

		return view;
	}

	/**
	 * Inclusão da imagem no adapter
	 * 
	 * @param imagem
	 * @return true = se a inclusão de imagem foi bem sucedida, false somente se
	 *         o limite de inclusões de imagem for atingido.
	 */
	public boolean adicionarImagem(Imagem imagem) {
		boolean incluida = false;

		// Fills the first null slot and returns false when every slot is taken.
		int posicao = recuperarPosicaoVazia();
		if (posicao != -1) {
			imagens[posicao] = imagem;
			notifyDataSetChanged();
			incluida = true;
		}
		return incluida;
	}

	/**
	 * Buscar posicao vazia para inclusão da imagem no array de Imagens
	 * 
	 * @return inteiro com a primeira posição disponível para inclusão, -1 caso
	 *         limite de inclusões seja atingido
	 */
	public int recuperarPosicaoVazia() {
		int posicao = 0;
		while (posicao < imagens.length && imagens[posicao] != null) {
			posicao += 1;
		}

		// A fully filled array yields -1.
		posicao = (posicao >= imagens.length) ? -1 : posicao;
		return posicao;
	}

	/**
	 * Remove imagem do adapter.
	 * 
	 * @param posicao
	 */
	public void removerImagem(final int posicao) {		
		//criando alerta para perguntar se o usuário deseja remover o item
		final AlertDialog.Builder construtor = new AlertDialog.Builder(mContext);
		construtor.setCancelable(true);
		construtor.setMessage(R.string.msg_del_imagem);

		construtor.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Runs only after the user confirms. The slot is cleared and the array compacted
				// before the image is deleted.
				Imagem removida = (Imagem) getItem(posicao);
				imagens[posicao] = null;
				// Compacting keeps images contiguous from slot 0, e.g. [A, null, C, D, null]
				// becomes [A, C, D, null, null].
				imagens = recriarArray();
				if (removida != null) {
					removida.delete();
				}
				notifyDataSetChanged();			
			}
		});
		
		construtor.setNegativeButton(R.string.nao, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int id) {
				// o clique no botão NAO não realiza nenhuma ação
			}
		});

		AlertDialog alerta = construtor.create();
		alerta.show();		
	}

	private Imagem[] recriarArray() {
		
		List<Imagem> listaImagens = new ArrayList<Imagem>();
		
		for(int i = 0; i < imagens.length; i++){
			if(imagens[i] != null){
				listaImagens.add(imagens[i]);
			}
		}		
		
		// With at most five images, toArray fills this length-5 array and leaves the trailing
		// slots null, so getCount stays 5.
		return listaImagens.toArray(new Imagem[5]);
	}

	/**
	 * Altera um item da posição especificada.
	 * 
	 * @param posicao
	 * @param imagem
	 */
	public void alterarImagem(Integer posicao, Imagem imagem) {
		// posicao must lie within the array bounds. A null Integer throws when unboxed.
		imagens[posicao] = imagem;
		notifyDataSetChanged();
	}

	/**
	 * Inclui imagens já capturadas e gravadas.
	 * 
	 * @param listaImagens
	 */
	public void setImagens(List<Imagem> listaImagens) {
		// Up to five images are written into a new array of five, whose trailing slots stay null. A
		// longer list produces a new array of the list's length, which getCount then reports.
		imagens = listaImagens.toArray(new Imagem[5]);
		notifyDataSetChanged();
	}
}
