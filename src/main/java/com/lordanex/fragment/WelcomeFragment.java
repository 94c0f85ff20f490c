/*
 * Runs the welcome screen: it works out the user's timezone from the device location and registers
 * the user with that timezone and the device language. When the activity is created it takes the
 * first cached location from any provider, or else subscribes to network location updates and
 * schedules a 6-second fallback. A location is sent as a REQUEST_LOCATION request, whose reply
 * sets the timezone field. The register button sends REQUEST_REGISTER, and a 200 reply is stored
 * as the user before the app moves to the balance screen. Replies reach onHttpResponse through the
 * broadcast receiver in BaseFragment, which dispatches them by request id.
 */
package com.lordanex.fragment;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.lordanex.R;
import com.lordanex.application.App;
import com.lordanex.application.Screen;
import com.lordanex.dto.GeoTimezone;
import com.lordanex.dto.User;
import com.lordanex.fragment.base.BaseFragment;
import com.lordanex.log.Log;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.List;

public class WelcomeFragment extends BaseFragment implements OnClickListener{
	
	// request id
	private static final int REQUEST_REGISTER = 1;
	/**
	 * These ids come back as onHttpResponse's id argument, so they must stay distinct for the two
	 * replies to be told apart.
	 */
	private static final int REQUEST_LOCATION = 2;
	private static final String TAG = WelcomeFragment.class.getSimpleName();
	
	private Button registerButton;
	/**
	 * Stays null until a location reply or the delayed fallback sets it. The parent retains this
	 * instance, so a value found once skips the lookup after the activity is recreated.
	 */
	private String timezone;
	/**
	 * Created only when the code has to wait for location updates and null otherwise, which is why
	 * onDestroy checks it.
	 */
	private Handler uiThreadHandler;
	
	/**
	 * Only a new fix does anything here; status and provider changes are ignored.
	 */
	LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			locationUpdateReceived(location);
    	}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}
		@Override
		public void onProviderEnabled(String provider) {}
		@Override
		public void onProviderDisabled(String provider) {}
    };
    
    /**
     * Sends a lookup only for a non-null location, with the progress dialog shown. It then shows
     * "Sending..." and unsubscribes the listener in every case, so only the first fix delivered to
     * the listener leads to a request.
     */
    private void locationUpdateReceived(Location location) {
    	Log.i(TAG, "Location update received");
    	if(location != null) {
	        // Latitude, longitude and account values are passed as name/value pairs, as in
	        // onClick.
	        Bundle params = prepare(App.GEONAMES_LAT, location.getLatitude(), App.GEONAMES_LNG, location.getLongitude(), App.GEONAMES_ACCOUNT, App.GEONAMES_USER);
	        sendRequestExternal(REQUEST_LOCATION, App.URL_LOCATION, params, true);
    	}
        setTextViewText(R.id.welcomeTimezoneText, "Sending...");
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        locationManager.removeUpdates(locationListener);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
        registerButton = (Button) getView().findViewById(R.id.welcomeRegisterButton);
        registerButton.setOnClickListener(this);
        
        if(timezone == null) {
	        Location location = null;
			LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			// Lists every provider the system knows, enabled or not, in list order. The first one
			// with a cached fix wins, and the loop stops there.
			List<String> matchingProviders = locationManager.getAllProviders();
			for(String provider: matchingProviders){
				location = locationManager.getLastKnownLocation(provider);
				if(location != null)
					break;
			}
			if(location == null) {
		        Log.i(TAG, "Request location change and schedule a listener");
				// A minimum time of 0 and a minimum distance of 0 ask the network provider for
				// updates as often as it can deliver them.
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0f, locationListener);
		        
				uiThreadHandler = new Handler();
		        // After 6000 ms, delayedUpdate shows a timezone even if no fix or reply has
		        // arrived. A later location reply can still overwrite it.
		        uiThreadHandler.postDelayed(delayedUpdate, 6000);
				setTextViewText(R.id.welcomeTimezoneText, getString(R.string.welcome_requesting_location));
			}
			else {
				Log.i(TAG, "Found last known location object->you're happy");
				locationUpdateReceived(location);
			}
        }
    }

	/**
	 * Leaving the screen ends the location updates and the pending switch to the default timezone.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		((LocationManager)context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
		if(uiThreadHandler != null)
			uiThreadHandler.removeCallbacks(delayedUpdate);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_welcome, container, false);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.welcomeRegisterButton:
		        // If neither the lookup reply nor the fallback has set timezone yet, the device
		        // default is sent. The field itself is left unchanged.
		        Bundle params = prepare("locale", getDefaultLocale(), "timezone", timezone==null?getDefaultTimezone():timezone);
		        sendRequestExternal(REQUEST_REGISTER, App.URL_REGISTER, params, true);
		        break;
			default:
				break;
		}
	}
	
	/**
	 * Does not unsubscribe the listener, so a fix arriving after this runs still triggers a
	 * lookup. That lookup's reply then replaces the default timezone shown here.
	 */
	private Runnable delayedUpdate = new Runnable() {
		@Override
		public void run() {
            Log.i(TAG, "Delayed task started");
			if(timezone == null) {
				Log.i(TAG, "Location is not updated -> switch timezone to default");
				timezone = getDefaultTimezone();
			}
        	setTextViewText(R.id.welcomeTimezoneText, getString(R.string.welcome_timezone, timezone));
        }
    };

	@Override
	protected void onHttpResponse(int id, String response, int code) {
		if(id == REQUEST_REGISTER) {
			if(code == HttpURLConnection.HTTP_OK) {
                // Replaces the shared systemUser from BaseFragment. The sync time is set to the
                // current moment before saving, so the stored user records when registration
                // succeeded.
                systemUser = globalServices.getGsonParser().fromJson(response, User.class);
                systemUser.setSync(new Date(System.currentTimeMillis()));
                globalServices.getPersistanceManager().saveUser(systemUser);
                alert(
                		getString(R.string.welcome_message_success_title), 
                		getString(R.string.welcome_message_success_body),
                		new OnClickListener() {
		                	@Override
		                	public void onClick(View v) {
		                        // Runs only after the user presses OK on the success dialog, and
		                        // passes false for backstack.
		                        navigate(Screen.BALANCE_SCREEN, null, false);
		                	}
                		}
                );
			} else {
				// Any code other than 200 gets the same generic alert.
				alert(getString(R.string.welcome_alert_title), getString(R.string.welcome_alert_message));
			}
		} else if(id == REQUEST_LOCATION) {
			if(code == HttpURLConnection.HTTP_OK) {
				GeoTimezone geoTimezone = globalServices.getGsonParser().fromJson(response, GeoTimezone.class);
				// A null parse result leaves timezone null, which the check below handles.
				timezone = geoTimezone==null?null:geoTimezone.getTimezoneId();
			}
			// A reply other than 200 and a reply without a timezone id both end up here. For
			// example, a reply with code 500 shows TimeZone.getDefault().getID() unless an earlier
			// value is already set.
			if(timezone == null)
				timezone = getDefaultTimezone();
			setTextViewText(R.id.welcomeTimezoneText, getString(R.string.welcome_timezone, timezone));
		}
	}
}
