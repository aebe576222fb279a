/*
 * Holds a photo's EXIF tags as plain strings, one private field per tag, with a getter and setter
 * for each. Every field starts as an empty string, and every getter turns a stored null into an
 * empty string, so readers never receive null. Setters store values unchanged. No method parses,
 * converts or combines fields, such as a coordinate with its reference tag.
 */
package br.gov.sydenia.siesc.model;

public class ExifInfo {

	/**
	 * Starting each field at "" means a getter called before any setter returns an empty string
	 * rather than null.
	 */
	private String exif_APERTURE = "";
	private String exif_EXPOSURE_TIME = "";
	private String exif_DATETIME = "";
	private String exif_FLASH = "";
	private String exif_FOCAL_LENGTH = "";
	private String exif_GPS_DATESTAMP = "";
	private String exif_GPS_ALTITUDE = "";
	private String exif_GPS_ALTITUDE_REF = "";
	/**
	 * Latitude and its _REF field are stored and set on their own; a reader that needs a position
	 * must fetch both.
	 */
	private String exif_GPS_LATITUDE = "";
	private String exif_GPS_LATITUDE_REF = "";
	private String exif_GPS_LONGITUDE = "";
	private String exif_GPS_LONGITUDE_REF = "";
	private String exif_GPS_PROCESSING_METHOD = "";
	private String exif_GPS_TIMESTAMP = "";
	/**
	 * Image dimensions are kept as text like every other tag, so a caller that needs numbers must
	 * parse them itself.
	 */
	private String exif_IMAGE_LENGTH = "";
	private String exif_IMAGE_WIDTH = "";
	private String exif_MAKE = "";
	private String exif_MODEL = "";
	private String exif_ORIENTATION = "";
	private String exif_WHITE_BALANCE = "";
	private String exif_ISO = "";
	
	/**
	 * Returns "" when a setter stored null, so callers can concatenate or compare without a null
	 * check of their own.
	 */
	public String getExif_DATETIME() {
		return this.exif_DATETIME != null ? this.exif_DATETIME : "";
	}

	/**
	 * Stores the value as given, null included; only the getter masks null, while the field keeps
	 * it.
	 */
	public void setExif_DATETIME(String exif_DATETIME) {
		this.exif_DATETIME = exif_DATETIME;
	}

	public String getExif_FLASH() {
		return this.exif_FLASH != null ? this.exif_FLASH : "";
	}

	public void setExif_FLASH(String exif_FLASH) {
		this.exif_FLASH = exif_FLASH;
	}

	public String getExif_FOCAL_LENGTH() {
		return this.exif_FOCAL_LENGTH != null ? this.exif_FOCAL_LENGTH : "";
	}

	public void setExif_FOCAL_LENGTH(String exif_FOCAL_LENGTH) {
		this.exif_FOCAL_LENGTH = exif_FOCAL_LENGTH;
	}

	public String getExif_GPS_DATESTAMP() {
		return this.exif_GPS_DATESTAMP != null ? this.exif_GPS_DATESTAMP : "";
	}

	public void setExif_GPS_DATESTAMP(String exif_GPS_DATESTAMP) {
		this.exif_GPS_DATESTAMP = exif_GPS_DATESTAMP;
	}

	/**
	 * Returns the latitude text exactly as it was set; no conversion to degrees or to a signed
	 * number happens here.
	 */
	public String getExif_GPS_LATITUDE() {
		return this.exif_GPS_LATITUDE != null ? this.exif_GPS_LATITUDE : "";
	}

	public void setExif_GPS_LATITUDE(String exif_GPS_LATITUDE) {
		this.exif_GPS_LATITUDE = exif_GPS_LATITUDE;
	}

	public String getExif_GPS_LATITUDE_REF() {
		return this.exif_GPS_LATITUDE_REF != null ? this.exif_GPS_LATITUDE_REF : "";
	}

	public void setExif_GPS_LATITUDE_REF(String exif_GPS_LATITUDE_REF) {
		this.exif_GPS_LATITUDE_REF = exif_GPS_LATITUDE_REF;
	}

	public String getExif_GPS_LONGITUDE() {
		return this.exif_GPS_LONGITUDE != null ? this.exif_GPS_LONGITUDE : "";
	}

	public void setExif_GPS_LONGITUDE(String exif_GPS_LONGITUDE) {
		this.exif_GPS_LONGITUDE = exif_GPS_LONGITUDE;
	}

	public String getExif_GPS_LONGITUDE_REF() {
		return this.exif_GPS_LONGITUDE_REF != null ? this.exif_GPS_LONGITUDE_REF : "";
	}

	public void setExif_GPS_LONGITUDE_REF(String exif_GPS_LONGITUDE_REF) {
		this.exif_GPS_LONGITUDE_REF = exif_GPS_LONGITUDE_REF;
	}

	/**
	 * Same null-to-empty rule as the other getters, so an unset processing method reads as "".
	 */
	public String getExif_GPS_PROCESSING_METHOD() {
		return this.exif_GPS_PROCESSING_METHOD != null ? this.exif_GPS_PROCESSING_METHOD : "";
	}

	public void setExif_GPS_PROCESSING_METHOD(String exif_GPS_PROCESSING_METHOD) {
		this.exif_GPS_PROCESSING_METHOD = exif_GPS_PROCESSING_METHOD;
	}

	public String getExif_GPS_TIMESTAMP() {
		return this.exif_GPS_TIMESTAMP != null ? this.exif_GPS_TIMESTAMP : "";
	}

	public void setExif_GPS_TIMESTAMP(String exif_GPS_TIMESTAMP) {
		this.exif_GPS_TIMESTAMP = exif_GPS_TIMESTAMP;
	}

	public String getExif_IMAGE_LENGTH() {
		return this.exif_IMAGE_LENGTH != null ? this.exif_IMAGE_LENGTH : "";
	}

	public void setExif_IMAGE_LENGTH(String exif_IMAGE_LENGTH) {
		this.exif_IMAGE_LENGTH = exif_IMAGE_LENGTH;
	}

	/**
	 * Width and length are read separately; nothing checks them against each other or against
	 * orientation.
	 */
	public String getExif_IMAGE_WIDTH() {
		return this.exif_IMAGE_WIDTH != null ? this.exif_IMAGE_WIDTH : "";
	}

	public void setExif_IMAGE_WIDTH(String exif_IMAGE_WIDTH) {
		this.exif_IMAGE_WIDTH = exif_IMAGE_WIDTH;
	}

	public String getExif_MAKE() {
		return this.exif_MAKE != null ? this.exif_MAKE : "";
	}

	public void setExif_MAKE(String exif_MAKE) {
		this.exif_MAKE = exif_MAKE;
	}

	public String getExif_MODEL() {
		return this.exif_MODEL != null ? this.exif_MODEL : "";
	}

	public void setExif_MODEL(String exif_MODEL) {
		this.exif_MODEL = exif_MODEL;
	}

	public String getExif_ORIENTATION() {
		return this.exif_ORIENTATION != null ? this.exif_ORIENTATION : "";
	}

	public void setExif_ORIENTATION(String exif_ORIENTATION) {
		this.exif_ORIENTATION = exif_ORIENTATION;
	}

	public String getExif_WHITE_BALANCE() {
		return this.exif_WHITE_BALANCE != null ? this.exif_WHITE_BALANCE : "";
	}

	public void setExif_WHITE_BALANCE(String exif_WHITE_BALANCE) {
		this.exif_WHITE_BALANCE = exif_WHITE_BALANCE;
	}

	/**
	 * Aperture is returned as the stored text, with any number format left to whoever set it.
	 */
	public String getExif_APERTURE() {
		return this.exif_APERTURE != null ? this.exif_APERTURE : "";
	}

	public void setExif_APERTURE(String exif_APERTURE) {
		this.exif_APERTURE = exif_APERTURE;
	}

	public String getExif_EXPOSURE_TIME() {
		return this.exif_EXPOSURE_TIME != null ? this.exif_EXPOSURE_TIME : "";
	}

	public void setExif_EXPOSURE_TIME(String exif_EXPOSURE_TIME) {
		this.exif_EXPOSURE_TIME = exif_EXPOSURE_TIME;
	}

	public String getExif_GPS_ALTITUDE() {
		return this.exif_GPS_ALTITUDE != null ? this.exif_GPS_ALTITUDE : "";
	}

	public void setExif_GPS_ALTITUDE(String exif_GPS_ALTITUDE) {
		this.exif_GPS_ALTITUDE = exif_GPS_ALTITUDE;
	}

	public String getExif_GPS_ALTITUDE_REF() {
		return this.exif_GPS_ALTITUDE_REF != null ? this.exif_GPS_ALTITUDE_REF : "";
	}

	public void setExif_GPS_ALTITUDE_REF(String exif_GPS_ALTITUDE_REF) {
		this.exif_GPS_ALTITUDE_REF = exif_GPS_ALTITUDE_REF;
	}

	/**
	 * As in every getter here, the null test runs on each read rather than once in the setter.
	 */
	public String getExif_ISO() {
		return this.exif_ISO != null ? this.exif_ISO : "";
	}

	/**
	 * No trimming or validation happens, so any string, including one with spaces, comes back
	 * unchanged from the getter.
	 */
	public void setExif_ISO(String exif_ISO) {
		this.exif_ISO = exif_ISO;
	}
	
}
