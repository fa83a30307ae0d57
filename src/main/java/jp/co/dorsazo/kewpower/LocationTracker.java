/*
 * Tracks the device position as latitude and longitude strings, fed by LocationManager callbacks.
 * startUpdates picks a provider, registers this object as listener and seeds the values from the
 * last known fix. onLocationChanged then overwrites both fields, and stopUpdates unregisters the
 * listener and resets them. The placeholder "-" means no fix; it is restored on start, on stop,
 * and when the provider reports it is out of service.
 */
package jp.co.dorsazo.kewpower;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

public class LocationTracker implements LocationListener {
	private Context context;
	private LocationManager locationManager;
	/**
	 * Kept as text so callers can join them directly; "-" until a fix arrives.
	 */
	private String latitude = "-";
	private String longitude = "-";

	public LocationTracker(Context context) {
		this.context = context;
        this.locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
    }

	// Provider Name (通信Provider優先)
    private String pickProvider() {
        // Preference order is network, then GPS, then passive. Only when none of the three is
        // enabled does it ask for the best enabled provider matching fine, high-power criteria,
        // which may return null.
        if ( this.isNetworkEnabled() ) {
           return LocationManager.NETWORK_PROVIDER;
        } else if ( this.isGpsEnabled() ) {
            return LocationManager.GPS_PROVIDER;
        } else if ( this.isPassiveEnabled() ) {
            return LocationManager.PASSIVE_PROVIDER;
        } else {
         	Criteria criteria = new Criteria();
         	criteria.setAccuracy(Criteria.ACCURACY_FINE);
         	criteria.setPowerRequirement(Criteria.POWER_HIGH);
         	criteria.setSpeedRequired(false);
         	criteria.setAltitudeRequired(false);
         	criteria.setBearingRequired(false);
         	criteria.setCostAllowed(true);
         	criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
         	criteria.setVerticalAccuracy(Criteria.ACCURACY_HIGH);
            return this.locationManager.getBestProvider(criteria, true);
        }
    }

    // 最終の緯度経度を返す
    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    //位置情報登録状態のチェック
    /////////////////////////////////////////////////////////////////////////////////////////

    // GPS登録されているかチェック
    public boolean isGpsEnabled() {
    	boolean result = false;
    	// A null manager is treated as disabled, here and in the two checks below.
    	if ( locationManager != null ) {
            result = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        return result;
    }

    // 通信の利用設定
    public boolean isNetworkEnabled() {
    	boolean result = false;
        if ( locationManager != null ) {
        	result = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        return result;
    }

    // Passiveの利用設定
    public boolean isPassiveEnabled() {
        boolean result = false;
        if ( locationManager != null ) {
            result = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
        }
        return result;
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    //位置情報の更新
    /////////////////////////////////////////////////////////////////////////////////////////

    /** 更新開始
     *
     */
    public void startUpdates() {
        // Reset first, so a stale position is not reported when permission is missing or no
        // provider is found.
        this.latitude = "-";
        this.longitude = "-";

        // Either fine or coarse permission is enough; with neither, nothing is registered and the
        // values stay "-".
        if ( ( ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED )
        ||   ( ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_GRANTED ) ) {
			// Passed as the minimum interval in milliseconds and the minimum distance in metres
			// between updates.
			final int minTime = 300;
			final int minDistance = 100;

			String provider = this.pickProvider();
			if ( provider != null ) {
				this.locationManager.requestLocationUpdates(provider, minTime, minDistance, this);
				// Seeds the fields at once from the cached fix, so getLatitude need not wait for
				// the first callback.
				Location loc = this.locationManager.getLastKnownLocation(provider);
				if (loc != null) {
					this.onLocationChanged(loc);
				}
			}
		}
    }

    /** 更新の停止
     *
     */
    public void stopUpdates() {
    	// Requires a non-null manager, unlike the enabled checks.
    	this.locationManager.removeUpdates(this);
        this.latitude = "-";
        this.longitude = "-";
    }

    @Override
    public void onLocationChanged(Location location) {
        //現在の緯度経度情報をString型で保持する
        this.latitude = String.valueOf(location.getLatitude());
        this.longitude = String.valueOf(location.getLongitude());
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(final String provider, final int status, final Bundle extras) {
        // OUT_OF_SERVICE clears both values and falls through into the TEMPORARILY_UNAVAILABLE
        // case, which keeps the last values; other statuses change nothing.
        switch (status) {
		//切断中
        case LocationProvider.OUT_OF_SERVICE: {
	        this.latitude = "-";
	        this.longitude = "-";
        }
		//利用不可
        case LocationProvider.TEMPORARILY_UNAVAILABLE: {
        }
        	break;
        default: {
        	break;
        }
        }
	}

}
