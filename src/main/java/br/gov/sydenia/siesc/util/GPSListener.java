/*
 * Receives location callbacks from the Android location framework and caches the latest non-null
 * fix, splitting out its latitude, longitude and altitude for getters that report 0 until a fix
 * arrives. Provider enable and disable callbacks set a flag that starts false.
 */
package br.gov.sydenia.siesc.util;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

/**
 * 
 * Classe utilitária responsável pela coleta de informações do GPS do aparelho.
 * 
 * 
 */
public class GPSListener implements LocationListener {
	
	/**
	 * 1000 * 30 = 30000 ms, a refresh period of 30 seconds.
	 */
	public final static int GPS_REFRESH_TIME_MILLIS = 1000 * 30; // a cada 30 segundos
	
	private Location location;
	
	private Double latitude;
	
	private Double longitude;
	
	private Double altitude;
	
	private boolean gpsHabilitado;

	public static final int GPS_REFRESH_DISTANCE_METERS = 10; // de 10 em 10 metros no mínimo

	@Override
	public void onLocationChanged(Location location) {
		Log.d(getClass().getName(), "onLocationChanged");
		// A null location is ignored, so the previous fix and coordinates stay in place.
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			altitude = location.getAltitude();
			this.location = location;
		}
	}
	
	public Location getLocation() {
		Log.d(getClass().getName(), "getLocation");
		return location;
	}

	@Override
	public void onProviderDisabled(String provider) {
		Log.d(getClass().getName(), "onProviderDisabled");
		gpsHabilitado = false;
	}

	@Override
	public void onProviderEnabled(String provider) {
		Log.d(getClass().getName(), "onProviderEnabled");
		gpsHabilitado = true;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.d(getClass().getName(), "onStatusChanged");
	}

	public Double getLatitude() {
		// Before any fix this yields 0.0, the same as a real zero coordinate; check getLocation()
		// for null to tell them apart.
		return latitude == null ? 0 : latitude;
	}

	public Double getLongitude() {
		return longitude == null ? 0 : longitude;
	}

	public Double getAltitude() {
		return altitude == null ? 0 : altitude;
	}

	public boolean isGpsHabilitado() {
		return gpsHabilitado;
	}

	@Override
	public String toString() {
		return "LocalizacaoGPS [latitude=" + latitude + ", longitude=" + longitude + ", altitude=" + altitude + "]";
	}
}
