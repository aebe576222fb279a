/*
 * Converts photos between the local model and the service bean. Inbound, separate date and time
 * strings are joined and parsed into one timestamp, and the other fields are copied. Outbound, the
 * timestamp is split back into the same two patterns and the image file content is attached as
 * Base64.
 */
package br.gov.sydenia.siesc.integration;

import android.text.format.DateFormat;
import android.util.Log;

import br.gov.sydenia.siesc.model.Imagem;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class ImagemConverter extends AbstractConverter<Imagem, br.gov.tordetra.sunce.dnit.siesc.ws.bean.Imagem> {
	
	private static ImagemConverter instance;
	
	
	private ImagemConverter() {}
	
	
	public static ImagemConverter getInstance() {
		if(instance == null) {
			instance = new ImagemConverter();
		}
		
		return instance;
	}

	
	@Override
	public Imagem construirModelo(br.gov.tordetra.sunce.dnit.siesc.ws.bean.Imagem vo, long... ids) {
		Imagem imagem = new Imagem();
		
		imagem.altitude = vo.getAltitude();
		// Date and time are joined with a space into a single string before parsing, day first as
		// construirVO writes them.
		try {
			imagem.dataHora = new SimpleDateFormat("dd/MM/yy HH:mm").parse(vo.getData() + " " + vo.getHora());
		} catch (ParseException e) {
			// A bad date stops the conversion, and through getColecaoModelos the whole list,
			// instead of producing an image without a timestamp.
			throw new IllegalArgumentException(e);
		}
		imagem.checksum = vo.getHash();
		imagem.descricao = vo.getDescricao();
		imagem.latitude = vo.getLatitude();
		imagem.longitude = vo.getLongitude();
		imagem.arquivo = vo.getNome();
		
		return imagem;
	}
	
	
	@Override
	public br.gov.tordetra.sunce.dnit.siesc.ws.bean.Imagem construirVO(Imagem modelo) {
		br.gov.tordetra.sunce.dnit.siesc.ws.bean.Imagem imagemVO = new br.gov.tordetra.sunce.dnit.siesc.ws.bean.Imagem();

		String sData = DateFormat.format("dd/MM/yy", modelo.dataHora).toString();
		String sHora = DateFormat.format("HH:mm", modelo.dataHora).toString();

		imagemVO.setAltitude(modelo.altitude);
		imagemVO.setData(sData);
		imagemVO.setDescricao(modelo.descricao);
		imagemVO.setHash(modelo.checksum);
		imagemVO.setHora(sHora);
		
		try {
			String imagemBase64 = modelo.getBase64();
			imagemVO.setImagem(imagemBase64);
		} catch (IOException e) {
			// A read failure is only logged: the bean is still returned, with the image content
			// left unset.
			Log.e(getClass().getName(), e.getMessage());
		}
		
		imagemVO.setLatitude(modelo.latitude);
		imagemVO.setLongitude(modelo.longitude);
		// Sends the file's absolute path as the name, whereas construirModelo stores the incoming
		// name into arquivo as received.
		imagemVO.setNome(modelo.getArquivoImagem().getAbsolutePath());
		
		return imagemVO;
	}
}
