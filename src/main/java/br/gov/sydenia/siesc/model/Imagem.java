/*
 * Holds one photo's record for a contract measurement and works on its file on disk. It decodes,
 * rescales and re-encodes the JPEG, copies a set of EXIF tags across the rewrite, and hands the
 * file out as a bitmap, a thumbnail, Base64 text or raw bytes. Every file operation goes through
 * getArquivoImagem, so arquivo must be set before any of them runs. The EXIF reader, the thumbnail
 * and the decoded size are transient caches filled on first use. The static finders and saveAll
 * read and replace the rows of a Medicao by its contract id and measurement number.
 */
package br.gov.sydenia.siesc.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.ExifInterface;
import android.util.Base64;
import android.util.Base64OutputStream;

import br.gov.sydenia.siesc.model.enums.Status;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.alienlabs.aliendroid.activerecord.Model;

import roboguice.util.Ln;

public class Imagem extends Model implements Inicializavel, Serializable {

	public static final int WIDTH = 2048;
	/**
	 * Gives 1536, the 4:3 height that goes with the 2048 width.
	 */
	public static final int HEIGHT = WIDTH * 3 / 4;

	public static final String BUNDLE_EXTRA_ID = "imagem";

	/**
	 * Pattern used by getData to render dataHora as text.
	 */
	public static final String DATE_FORMAT = "dd/MM/yyyy HH:mm:ss";

	private static final long serialVersionUID = 1L;

	public long idContrato;
	public int numMedicao;
	public int seqImagem;
	public String arquivo;
	public Date dataHora;
	public String usuario;
	public Status status;
	public Date dataHoraEnvio;
	public String descricao;
	public String checksum;
	public Float latitude;
	public Float longitude;
	public Float altitude;
	public String protocolo;
	/**
	 * These caches are transient, so they are not serialized. After deserialization exif and
	 * miniatura are null and width and height are 0, and each is rebuilt on its next use.
	 */
	private transient ExifInterface exif;
	private transient Bitmap miniatura;
	private transient int width;
	private transient int height;

	public Imagem(String arquivo) {
		super();
		this.arquivo = arquivo;
	}

	/**
	 * Rescales the file at arquivo in place to width x height before returning; the file is
	 * overwritten, so the original pixels are gone afterwards.
	 */
	public Imagem(String arquivo, int width, int height) throws IOException {
		this(arquivo);
		this.width = width;
		this.height = height;
		this.redimensionar();
	}

	/**
	 * The order of steps matters. The EXIF tags are captured before the JPEG is rewritten, the
	 * width and length tags are set to the new size, and the captured tags are written back after
	 * the rewrite. Scaling does not keep the aspect ratio, so the caller picks the target size;
	 * for example WIDTH x HEIGHT gives 2048x1536.
	 */
	private void redimensionar() throws IOException {
		ExifInfo exif = recuperarExifInfo();
		exif.setExif_IMAGE_WIDTH(String.valueOf(this.width));
		exif.setExif_IMAGE_LENGTH(String.valueOf(this.height));
		// Passing false turns off filtering while scaling.
		Bitmap bitmap = Bitmap.createScaledBitmap(getImagem(), this.width, this.height, false);
		FileOutputStream fos = new FileOutputStream(getArquivoImagem());
		// Re-encodes the image as JPEG at quality 85 over the same path it was decoded from.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
		fos.close();
		salvarExifInfo(exif);
	}

	/**
	 * Leaves arquivo null, so getArquivoImagem and every method that uses it fail until a path is
	 * set.
	 */
	public Imagem() {
		this(null);
	}

	@Override
	public String toString() {
		return "Imagem <idContrato=" + idContrato + ", numMedicao=" + numMedicao + ", seqImagem=" + seqImagem + ">";
	}

	/**
	 * Replaces a null description with an empty string in the field itself, so callers never get
	 * null.
	 */
	public String getDescricao() {
		if (descricao == null) {
			descricao = "";
		}
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public void setLocalizacao(float latitude, float longitude, float altitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
	}

	/**
	 * Copies each captured tag onto the cached ExifInterface, and saveAttributes then rewrites the
	 * file's EXIF. It relies on getExif returning the instance opened on the same path that was
	 * just overwritten.
	 */
	private void salvarExifInfo(ExifInfo exif) throws IOException {
		//@formatter:off

        this.getExif().setAttribute(ExifInterface.TAG_APERTURE, exif.getExif_APERTURE());
        this.getExif().setAttribute(ExifInterface.TAG_EXPOSURE_TIME, exif.getExif_EXPOSURE_TIME());
        this.getExif().setAttribute(ExifInterface.TAG_DATETIME, exif.getExif_DATETIME());
        this.getExif().setAttribute(ExifInterface.TAG_FLASH, exif.getExif_FLASH());
        this.getExif().setAttribute(ExifInterface.TAG_FOCAL_LENGTH, exif.getExif_FOCAL_LENGTH());
        this.getExif().setAttribute(ExifInterface.TAG_GPS_DATESTAMP, exif.getExif_GPS_DATESTAMP());
        this.getExif().setAttribute(ExifInterface.TAG_GPS_ALTITUDE, exif.getExif_GPS_ALTITUDE());
        this.getExif().setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, exif.getExif_GPS_ALTITUDE_REF());
        this.getExif().setAttribute(ExifInterface.TAG_GPS_LATITUDE, exif.getExif_GPS_LATITUDE());
        this.getExif().setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, exif.getExif_GPS_LATITUDE_REF());
        this.getExif().setAttribute(ExifInterface.TAG_GPS_LONGITUDE, exif.getExif_GPS_LONGITUDE());
        this.getExif().setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, exif.getExif_GPS_LONGITUDE_REF());
        this.getExif().setAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD, exif.getExif_GPS_PROCESSING_METHOD());
        this.getExif().setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, exif.getExif_GPS_TIMESTAMP());
        this.getExif().setAttribute(ExifInterface.TAG_IMAGE_LENGTH, exif.getExif_IMAGE_LENGTH());
        this.getExif().setAttribute(ExifInterface.TAG_IMAGE_WIDTH, exif.getExif_IMAGE_WIDTH());
        this.getExif().setAttribute(ExifInterface.TAG_MAKE, exif.getExif_MAKE());
        this.getExif().setAttribute(ExifInterface.TAG_MODEL, exif.getExif_MODEL());
        this.getExif().setAttribute(ExifInterface.TAG_ORIENTATION, exif.getExif_ORIENTATION());
        this.getExif().setAttribute(ExifInterface.TAG_WHITE_BALANCE, exif.getExif_WHITE_BALANCE());
        this.getExif().setAttribute(ExifInterface.TAG_ISO, exif.getExif_ISO());
        this.getExif().saveAttributes();

        //@formatter:on
	}

	/**
	 * Copies 21 tags from the file into an ExifInfo; a tag the file lacks comes back null from
	 * getAttribute and is stored as null.
	 */
	private ExifInfo recuperarExifInfo() throws IOException {
		ExifInfo exif = new ExifInfo();

		//@formatter:off

        exif.setExif_APERTURE(this.getExif().getAttribute(ExifInterface.TAG_APERTURE));
        exif.setExif_EXPOSURE_TIME(this.getExif().getAttribute(ExifInterface.TAG_EXPOSURE_TIME));
        exif.setExif_DATETIME(this.getExif().getAttribute(ExifInterface.TAG_DATETIME));
        exif.setExif_FLASH(this.getExif().getAttribute(ExifInterface.TAG_FLASH));
        exif.setExif_FOCAL_LENGTH(this.getExif().getAttribute(ExifInterface.TAG_FOCAL_LENGTH));
        exif.setExif_GPS_DATESTAMP(this.getExif().getAttribute(ExifInterface.TAG_GPS_DATESTAMP));
        exif.setExif_GPS_ALTITUDE(this.getExif().getAttribute(ExifInterface.TAG_GPS_ALTITUDE));
        exif.setExif_GPS_ALTITUDE_REF(this.getExif().getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF));
        exif.setExif_GPS_LATITUDE(this.getExif().getAttribute(ExifInterface.TAG_GPS_LATITUDE));
        exif.setExif_GPS_LATITUDE_REF(this.getExif().getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
        exif.setExif_GPS_LONGITUDE(this.getExif().getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
        exif.setExif_GPS_LONGITUDE_REF(this.getExif().getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
        exif.setExif_GPS_PROCESSING_METHOD(this.getExif().getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD));
        exif.setExif_GPS_TIMESTAMP(this.getExif().getAttribute(ExifInterface.TAG_GPS_TIMESTAMP));
        exif.setExif_IMAGE_LENGTH(this.getExif().getAttribute(ExifInterface.TAG_IMAGE_LENGTH));
        exif.setExif_IMAGE_WIDTH(this.getExif().getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
        exif.setExif_MAKE(this.getExif().getAttribute(ExifInterface.TAG_MAKE));
        exif.setExif_MODEL(this.getExif().getAttribute(ExifInterface.TAG_MODEL));
        exif.setExif_ORIENTATION(this.getExif().getAttribute(ExifInterface.TAG_ORIENTATION));
        exif.setExif_WHITE_BALANCE(this.getExif().getAttribute(ExifInterface.TAG_WHITE_BALANCE));
        exif.setExif_ISO(this.getExif().getAttribute(ExifInterface.TAG_ISO));

        //@formatter:on

		return exif;

	}

	public boolean arquivoDisponivel() {
		File file = getArquivoImagem();
		return file.exists() && file.canRead();
	}

	/**
	 * The thumbnail is built only once. Later calls return the cached bitmap and ignore their size
	 * arguments, so asking for 96x72 after 128x96 still returns the 128x96 one. The first call
	 * decodes the full image to build it.
	 */
	public Bitmap getMiniatura(int miniatura_width, int miniatura_height) {
		if (miniatura == null) {
			miniatura = Bitmap.createScaledBitmap(getImagem(), miniatura_width, miniatura_height, false);
		}
		return miniatura;
	}

	public Bitmap getImagem() {
		System.gc();
		Bitmap bitmap = BitmapFactory.decodeFile(getArquivoImagem().getAbsolutePath());
		// decodeFile returns null when the file can't be decoded; in that case the cached size
		// keeps its earlier value.
		if (bitmap != null) {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
		}
		return bitmap;
	}

	public int getWidth() {
		// A zero width means nothing has been decoded or set yet, so the image is decoded here,
		// which also fills the cache for the next call.
		return this.width != 0 ? this.width : this.getImagem().getWidth();
	}

	public int getHeight() {
		return this.height != 0 ? this.height : this.getImagem().getHeight();
	}

	public File getArquivoImagem() {
		return new File(arquivo);
	}

	public String getNomeArquivo() {
		return getArquivoImagem().getName();
	}

	public String getData() throws IOException {
		return new SimpleDateFormat(DATE_FORMAT).format(dataHora);
	}

	/**
	 * The coordinate values come from the fields set by setLocalizacao, while the matching Ref
	 * getters read the file's EXIF tags. Both kinds return an empty string when nothing is there.
	 */
	public String getAltitude() throws IOException {
		return this.altitude != null ? String.valueOf(this.altitude) : "";
	}

	public String getAltitudeRef() throws IOException {
		String valor = this.getExif().getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF);
		return valor != null ? valor : "";
	}

	public String getLatitude() throws IOException {
		return this.latitude != null ? String.valueOf(this.latitude) : "";
	}

	public String getLatitudeRef() throws IOException {
		String valor = this.getExif().getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
		return valor != null ? valor : "";
	}

	public String getLongitude() throws IOException {
		return this.longitude != null ? String.valueOf(this.longitude) : "";
	}

	public String getLongitudeRef() throws IOException {
		String valor = this.getExif().getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
		return valor != null ? valor : "";
	}

	private ExifInterface getExif() throws IOException {
		if (exif == null) {
			exif = new ExifInterface(getArquivoImagem().getAbsolutePath());
		}
		return exif;
	}

	/**
	 * A null Location is ignored and leaves any earlier values in place; the doubles are narrowed
	 * to float.
	 */
	public void setLocalizacao(Location gps) throws IOException {
		if (gps != null) {
			this.setLocalizacao((float) gps.getLatitude(), (float) gps.getLongitude(), (float) gps.getAltitude());
		}
	}

	/**
	 * Status is matched by its ordinal, so this filter depends on the declaration order of the
	 * Status constants.
	 */
	public static List<Imagem> findPendentesByMedicao(Medicao medicao) {
		return where(Imagem.class, "idContrato = ? and numMedicao = ? and status = ?",
				String.valueOf(medicao.idContrato), String.valueOf(medicao.numMedicao),
				String.valueOf(Status.PENDENTE.ordinal()));
	}

	public static List<Imagem> findByMedicao(Medicao medicao) {
		return where(Imagem.class, "idContrato = ? and numMedicao = ?", String.valueOf(medicao.idContrato),
				String.valueOf(medicao.numMedicao));
	}

	/**
	 * Replaces the whole set. Every row of the measurement is deleted first, then each given image
	 * is saved, so a null list just clears them.
	 */
	public static void saveAll(Medicao medicao, List<Imagem> imagens) {
		executeSQL("DELETE FROM Imagem WHERE idContrato = ? AND numMedicao = ?", String.valueOf(medicao.idContrato),
				String.valueOf(medicao.numMedicao));
		if (imagens != null) {
			for (Imagem imagem : imagens)
				imagem.save();
		}
	}

	@Override
	public void inicializar() {
		// The unique index on (idContrato, numMedicao, seqImagem) is created only while the table
		// is empty; IF NOT EXISTS makes a repeated call harmless.
		if (count(Imagem.class) == 0)
			executeSQL("CREATE UNIQUE INDEX IF NOT EXISTS ImagemIX1 ON Imagem (idContrato, numMedicao, seqImagem)");
	}

	/**
	 * Streams the file in 32 KB chunks through a Base64 encoder into memory, and Base64.DEFAULT
	 * inserts line breaks in the output. Any failure is logged and null is returned instead of an
	 * exception.
	 */
	public String getBase64() throws IOException {
		InputStream inputStream = null;
		ByteArrayOutputStream outputStream = null;
		Base64OutputStream base64OutputStream = null;

		try {
			inputStream = new BufferedInputStream(new FileInputStream(getArquivoImagem()));
			outputStream = new ByteArrayOutputStream();
			base64OutputStream = new Base64OutputStream(outputStream, Base64.DEFAULT);

			byte[] buffer = new byte[32 * 1024];
			int bytesRead;

			while ((bytesRead = inputStream.read(buffer)) > 0) {
				base64OutputStream.write(buffer, 0, bytesRead);
			}

			// Closing the encoder flushes the last partial group and its padding; reading the
			// buffer before this would lose the tail.
			base64OutputStream.close();

			String base64 = new String(outputStream.toByteArray());
			return base64;
		} catch (Exception e) {
			Ln.w(e, "Não foi possível converter a imagem para Base64.");
		} finally {
			if (base64OutputStream != null) {
				base64OutputStream.close();
			}
			if (outputStream != null) {
				outputStream.close();
			}
			if (inputStream != null) {
				inputStream.close();
			}
		}

		return null;

	}

	/**
	 * Reads the whole file into an array sized from file.length(). The loop is needed because read
	 * may return fewer bytes than asked for. If the stream ends before the array is full, an
	 * IOException is thrown.
	 */
	public byte[] getBytes() throws IOException {
		File file = new File(arquivo);
		InputStream is = new FileInputStream(file);
		long length = file.length();
		byte[] bytes = new byte[(int) length];
		int offset = 0;
		int numRead = 0;
		while (offset < bytes.length
				&& (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
			offset += numRead;
		}
		if (offset < bytes.length) {
			throw new IOException("Could not completely read file " + file.getName());
		}
		is.close();
		return bytes;
	}
}
