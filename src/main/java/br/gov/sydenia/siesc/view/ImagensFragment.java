/*
 * Shows and captures the photos of one contract measurement. onStart loads the stored Imagem
 * records for the contract and measurement numbers taken from the activity's intent, deletes those
 * whose file is gone and hands the rest to ImagemAdapter. Tapping the add icon, when the adapter
 * has an empty slot and the device has a camera and a camera app, creates a named JPEG in the
 * pictures album, keeps its path in mCurrentPhotoPath and starts the camera. On an OK result
 * adicionarImagem fills in the record and saves it. Images returned by the editor come back under
 * ACAO_EDITAR_FOTO and are saved and replaced in the grid.
 */
package br.gov.sydenia.siesc.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.gov.sydenia.siesc.R;
import br.gov.sydenia.siesc.model.Imagem;
import br.gov.sydenia.siesc.model.Medicao;
import br.gov.sydenia.siesc.model.enums.Status;
import br.gov.sydenia.siesc.security.Checksums;
import br.gov.sydenia.siesc.security.Seguranca;
import br.gov.sydenia.siesc.util.GPSListener;
import br.gov.sydenia.siesc.view.adapter.ImagemAdapter;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class ImagensFragment extends RoboFragment implements View.OnClickListener {
	
	private static final String JPEG_FILE_SUFFIX = ".jpg";
	/**
	 * Request codes for startActivityForResult, so that onActivityResult can tell a camera return
	 * from an editor return.
	 */
	public static final int ACAO_TIRAR_FOTO = 0x1;
	public static final int ACAO_EDITAR_FOTO = 0x2;
	
	@InjectView(R.id.llt_con_medic_image_view_add_imagem) private LinearLayout viewCapturarImagem;
	@InjectView(R.id.ivw_con_medic_image_add_imagem) private ImageView ivwCapturarImagem;
	@InjectView(R.id.gvw_con_medic_image_itens) private GridView gridView;
	
	private Activity atividade;
	/**
	 * Copied from the arguments in onActivityCreated. When false, the capture control stays hidden
	 * and the adapter is built in read-only mode.
	 */
	private boolean modoEdicao;
	/**
	 * Set by criarArquivoImagem just before the camera is launched. Read and cleared by
	 * adicionarImagem once the result comes back. It goes in the saved state, so a fragment that
	 * the system recreates meanwhile still finds the photo.
	 */
	private String mCurrentPhotoPath;
	/**
	 * Both come from the activity's intent and default to 0. They select the stored images and
	 * form the photo file name.
	 */
	private long idContrato;
	private int numMedicao;
	private GPSListener gpsListener;
	
	/**
	 * Necessário para que o Android possa recriar o fragmento; o modo de edição vem dos argumentos.
	 */
	public ImagensFragment() {
	}
	
	/**
	 * The mode goes into the arguments so that it survives recreation. The listener is only held
	 * in the field, so onActivityCreated fetches it again after a recreation.
	 */
	public ImagensFragment(boolean modoEdicao, GPSListener gpsListener) {
		Bundle argumentos = new Bundle();
		argumentos.putBoolean(PrincipalActivity.EXTRA_BOL_MODO_EDICAO, modoEdicao);
		setArguments(argumentos);
		this.gpsListener = gpsListener;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		atividade = getActivity();
		modoEdicao = getArguments().getBoolean(PrincipalActivity.EXTRA_BOL_MODO_EDICAO);
		if (savedInstanceState != null) {
			// Recreated by the system: the photo being taken and the new screen's GPS listener
			mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
			gpsListener = ((ContratoActivity) atividade).getGpsListener();
		}
		gridView.setAdapter(new ImagemAdapter(atividade, this, modoEdicao));
		// These must be read before onStart, which queries the images by these two numbers.
		idContrato = atividade.getIntent().getLongExtra(PrincipalActivity.EXTRA_INT_NUM_CONTRATO, 0L);
		numMedicao = atividade.getIntent().getIntExtra(PrincipalActivity.EXTRA_INT_NUM_MEDICAO, 0);
		// Passing the mode itself means the control is visible exactly when the fragment is in
		// edit mode.
		habilitarDesabilitarCaptura(modoEdicao);
		ivwCapturarImagem.setOnClickListener(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		PrincipalActivity.setTitle(getActivity(), R.string.nom_lancamento, R.string.nom_con_image);
		return inflater.inflate(R.layout.con_image, container, false);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// A Medicao built only from the two numbers is enough for the query. It runs on every
		// start, so the grid is reloaded each time the fragment becomes visible.
		Medicao medicao = new Medicao();
		medicao.idContrato = idContrato;
		medicao.numMedicao = numMedicao;
		List<Imagem> listaImagens = Imagem.findByMedicao(medicao);
		// The list is pruned in place before it reaches the adapter, so the grid never shows a
		// record whose file has been removed.
		int imagensIndisponiveis = excluirImagensIndisponiveis(listaImagens);
		if (imagensIndisponiveis > 0) {
			mostrarAlertaArquivosIndisponiveis();
		}
		((ImagemAdapter)gridView.getAdapter()).setImagens(listaImagens);
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.ivw_con_medic_image_add_imagem:
			// -1 means every slot is taken, and the tap is then ignored with no message.
			int posVazia = ((ImagemAdapter)gridView.getAdapter()).recuperarPosicaoVazia();
			if(posVazia != -1){
				capturarImagem();
			}
			break;
		default:
			break;
		}
		
	}
	
	public boolean aplicacaoDeCameraEstaDisponivel(){
		PackageManager packageManager = atividade.getApplicationContext().getPackageManager();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// An empty list means no installed activity can handle ACTION_IMAGE_CAPTURE.
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		boolean temAplicacao = list.size() > 0;
		return temAplicacao;
	}
	
	private boolean cameraEstaDisponivel() {
		return atividade.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	private void capturarImagem() {
		// Hardware is checked before the app. Each failure logs, shows a toast and stops without
		// creating a file.
		if(!cameraEstaDisponivel()){
			String msg = getString(R.string.msg_sem_camera);
	        Log.w(getClass().getName(), msg);
			Toast.makeText(atividade, msg, Toast.LENGTH_LONG).show();
	        return;
		}
		if(!aplicacaoDeCameraEstaDisponivel()){
			String msg = getString(R.string.msg_sem_aplicativo_camera);
	        Log.w(getClass().getName(), msg);
			Toast.makeText(atividade, msg, Toast.LENGTH_LONG).show();
	        return;
		}
		invocarAplicacaoDeCamera();
	}

	private void invocarAplicacaoDeCamera() {
		try {
			File arquivoImagem = criarArquivoImagem();
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera write to the prepared file, so on success only
			// mCurrentPhotoPath is needed, not the returned intent.
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(arquivoImagem));
			startActivityForResult(takePictureIntent, ACAO_TIRAR_FOTO);
		} catch (IOException ex) {
			String msg = getString(R.string.msg_erro_ao_tirar_foto);
			Log.e(getClass().getName(), msg, ex);
			Toast.makeText(atividade, msg, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    switch(requestCode) {
	    case ACAO_TIRAR_FOTO:
	        if(resultCode == Activity.RESULT_OK){
	        	adicionarImagem();
	        } else {
				String msg = getString(R.string.msg_erro_recuperar_imagem);
		        Log.w(getClass().getName(), msg);
				Toast.makeText(atividade, msg, Toast.LENGTH_LONG).show();
	        }
	        break;
	    case ACAO_EDITAR_FOTO:
	    	if(resultCode == Activity.RESULT_OK){
	    		// The editor must return extras "posicao", "id" and Imagem.BUNDLE_EXTRA_ID. The id
	    		// is copied onto the returned Imagem before save.
	    		Bundle bundle = data.getExtras(); 
	    		int posicao = (Integer) bundle.get("posicao");
				Imagem imagem = (Imagem) bundle.get(Imagem.BUNDLE_EXTRA_ID);
				imagem._id = (Integer) bundle.get("id");				
				imagem.save();
				((ImagemAdapter)gridView.getAdapter()).alterarImagem(posicao, imagem);
	    	}
	    }
	}
	
	private int recuperarSeqImagem(Imagem imagem){
		String caminhoArquivo = imagem.arquivo;
		int lastIndexOfSlash = caminhoArquivo.lastIndexOf("/");
		// Drops the directory and the 4-character ".jpg". For example,
		// ".../C00000000123M004I98765.jpg" becomes "C00000000123M004I98765".
		String nomeArquivo = caminhoArquivo.substring(lastIndexOfSlash + 1, caminhoArquivo.length()-4);
		// The digits after the last "I" are the part createTempFile added after the prefix.
		// "98765" gives 98765. BigInteger accepts any length, and intValue keeps the low 32 bits
		// before abs.
		int seqImagem = Math.abs(new BigInteger(nomeArquivo.substring(nomeArquivo.lastIndexOf("I")+1)).intValue());
    	return seqImagem;				
	}
	
    private void adicionarImagem() {
        // A local copy, so the field can be cleared at the end while this call still uses the
        // path.
        String mCurrentPhotoPath = this.mCurrentPhotoPath;
        try {
        	if (mCurrentPhotoPath != null) {
        		Imagem imagem = new Imagem(mCurrentPhotoPath);
				imagem.idContrato = idContrato;
				imagem.numMedicao = numMedicao;
				imagem.seqImagem = recuperarSeqImagem(imagem);
				imagem.dataHora = new Date();
				imagem.usuario = Seguranca.getInstance().getUsuarioAutenticado();
				imagem.status = Status.PENDENTE;
				
				// The checksum is computed from the bytes of the file the camera wrote.
				byte[] blob = imagem.getBytes();
				
				imagem.checksum = Checksums.sha1(blob);
	        	
				// false means the adapter had no free slot. The record is then neither located,
				// scanned nor saved.
				boolean adicionado = ((ImagemAdapter)gridView.getAdapter()).adicionarImagem(imagem);
				
				if(adicionado){
					// A missing GPS fix does not block the save. The image is stored without a
					// location, and the user gets a toast.
					Location location = gpsListener.getLocation();
					if(location != null){
						Log.d(getClass().getName(), "Localização disponível");
						imagem.setLocalizacao(location);				
					} else {
						Log.d(getClass().getName(), "Localização indisponível");
						Toast.makeText(atividade, getString(R.string.msg_gps_indisponivel), Toast.LENGTH_LONG).show();
					}
					// The media scan makes the new file visible in the gallery.
					galleryAddPic(imagem);
					imagem.save();
				} else {
					Toast.makeText(atividade, getString(R.string.msg_erro_sem_slot_imagem), Toast.LENGTH_LONG).show();
				}
	        	// Cleared whether or not the image was added, so the same photo is not processed
	        	// twice. An IOException skips this line.
	        	this.mCurrentPhotoPath = null;
	        }
		} catch (IOException e) {
			String msg = getString(R.string.msg_erro_gravar_imagem);
	        Log.w(getClass().getName(), msg);
			Toast.makeText(atividade, msg, Toast.LENGTH_LONG).show();
		}
    }
    
    private void galleryAddPic(Imagem imagem) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File arquivoImagem = imagem.getArquivoImagem();
		Uri contentUri = Uri.fromFile(arquivoImagem);
        mediaScanIntent.setData(contentUri);
        atividade.sendBroadcast(mediaScanIntent);
    }

    private File criarArquivoImagem() throws IOException {
        // Create an image file name
    	String strContrato = String.valueOf(idContrato);
    	String strMedicao = String.valueOf(numMedicao);
    	
    	// Left-pads to fixed widths. For example, contract 123 and measurement 4 give the prefix
    	// "C00000000123M004I".
    	strContrato = recuperarStringComZeros(strContrato, 11);
    	strMedicao = recuperarStringComZeros(strMedicao, 3);
    	
    	String imageFileName = "C"+strContrato + "M"+strMedicao+"I";
        // createTempFile makes the name unique under the same prefix. If getAlbumDir returns null,
        // Java uses its default temporary directory.
        File arquivoImagem = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, getAlbumDir());
        mCurrentPhotoPath = arquivoImagem.getAbsolutePath();
        return arquivoImagem;
    }
    
    private String recuperarStringComZeros(String valor, int tamanhoTotal) {
		// A value longer than tamanhoTotal gives a negative count. The loop then does not run, and
		// the value is returned unchanged.
		int tamanho = (tamanhoTotal - valor.length());
		String temp = "";
    	for(int i = 0; i < tamanho; i++){
			temp = temp + "0";
		}
    	temp = temp.concat(valor);
		return temp;
	}
    
    private File getAlbumDir() {
        File storageDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        	storageDir = getAlbumStorageDir(getAlbumName());
            if (storageDir != null) {
                // mkdirs also returns false when the directory already exists, so exists()
                // separates that case from a real failure.
                if (! storageDir.mkdirs()) {
                    if (! storageDir.exists()){
                    	Log.w(getClass().getName(), getString(R.string.msg_erro_ao_criar_dir));
                        return null;
                    }
                }
            }
        } else {
        	// Without mounted external storage this returns null.
        	Log.w(getClass().getName(), getString(R.string.msg_sd_not_mounted));
        }
        return storageDir;
    }

    private File getAlbumStorageDir(String albumName) {
        return new File(
        		Environment.getExternalStoragePublicDirectory(
        				Environment.DIRECTORY_PICTURES), albumName);
    }
	
	private String getAlbumName(){
		return getString(R.string.app_nome_album_fotos);
	}
	
	public void habilitarDesabilitarCaptura(boolean habilitar){
		// Capture can be enabled only in edit mode. Outside it, true is ignored.
		if(this.modoEdicao){
			if(habilitar){
				viewCapturarImagem.setVisibility(View.VISIBLE);
			} else {
				viewCapturarImagem.setVisibility(View.GONE);
			}
		} else {
			viewCapturarImagem.setVisibility(View.GONE);
		}
	}
	
	private int excluirImagensIndisponiveis(List<Imagem> imagens){
		int arquivosIndisponiveis = 0;
		List<Integer> imagensExcluir = new ArrayList<Integer>();
		// Each record whose file is missing is deleted from storage, and its index is remembered
		// for removal from the list.
		for (int i = 0; i < imagens.size(); i++) {
			Imagem imagem = imagens.get(i);
			if(!imagem.arquivoDisponivel()){
				imagem.delete();
				imagensExcluir.add(i);
				arquivosIndisponiveis++;
			}
		}
		
		// Remove do fim para o início para não deslocar as posições ainda pendentes
		for (int j = imagensExcluir.size() - 1; j >= 0; j--) {
			// intValue makes this call remove(int) by position. An Integer argument would select
			// remove(Object) and search for the value instead.
			imagens.remove(imagensExcluir.get(j).intValue());
		}
		
		return arquivosIndisponiveis;
	}
	
	private void mostrarAlertaArquivosIndisponiveis(){
		AlertDialog.Builder construtor = new AlertDialog.Builder(getActivity());
		// Not cancelable, so the user must press OK. The OK handler is empty, because the button
		// closing the dialog is all that is needed.
		construtor.setCancelable(false);
		construtor.setTitle(R.string.AL000);
		construtor.setIcon(R.drawable.ico_alerta_atencao);
		construtor.setMessage(R.string.msg_arquivos_imagens_indisponiveis);
		construtor.setNeutralButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    }
		});
		AlertDialog alerta = construtor.create();
		alerta.show();
	}
	
}
