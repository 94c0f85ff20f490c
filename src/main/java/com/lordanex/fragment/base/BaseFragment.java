/*
 * Serves as the base for screens that send requests and receive replies by local broadcast.
 * onCreate retains the instance and loads the global services and the stored user.
 * onActivityCreated builds the progress dialog, which must exist before any send call with
 * showDialog set to true. Requests go through the request manager, and replies arrive as
 * App.RESPONSE_ACTION broadcasts. A receiver registered only between onResume and onPause
 * dismisses the dialog and passes each reply to onHttpResponse, which subclasses override. Helpers
 * cover dialogs, navigation, the device defaults, building request parameters, signing and reading
 * or writing views.
 */
package com.lordanex.fragment.base;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.lordanex.R;
import com.lordanex.activity.MainActivity;
import com.lordanex.application.App;
import com.lordanex.application.Screen;
import com.lordanex.dialog.CustomProgressDialog;
import com.lordanex.dialog.MessageDialog;
import com.lordanex.dto.User;
import com.lordanex.global.GlobalServices;
import com.lordanex.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.TimeZone;

public class BaseFragment extends Fragment {
	
	protected static final String TAG = BaseFragment.class.getSimpleName();
	
	/**
	 * variables shared between all fragments
	 */
    protected GlobalServices globalServices;
    protected FragmentActivity context;
    protected ProgressDialog progressDialog;
    /**
     * Loaded once in onCreate and may be replaced by subclasses. sign reads its salt, so it must
     * be non-null before sign is called.
     */
    protected User systemUser;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// The fragment object and its fields survive activity recreation, so onCreate does not run
    	// again for the retained instance.
    	setRetainInstance(true);
    	context = getActivity();
        globalServices = GlobalServices.getInstance(context);
        systemUser = globalServices.getPersistanceManager().getUser();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	// Rebuilt on every onActivityCreated, so the dialog belongs to the activity that is
    	// current at that point.
    	progressDialog = new CustomProgressDialog(getActivity());
    	progressDialog.setMessage(getString(R.string.http_propgress_dialog_message));
    }
    
    /**
     * Send request to external resource
     * @param requestId
     * @param url
     * @param params
     * @param showDialog
     */
    public void sendRequestExternal(int requestId, String url, Bundle params, boolean showDialog) {
        // The request is handed to the request manager first. The dialog only opens afterwards,
        // and only when the caller asks for it.
        globalServices.getRequestManager().sendRequestExternal(requestId, url, params);
        if(showDialog)
        	progressDialog.show();
    }
    
    /**
     * Send internal request
     * @param requestId
     * @param showDialog
     */
    public void sendRequestInternal(int requestId, boolean showDialog) {
    	globalServices.getRequestManager().sendRequestInternal(requestId);
        if(showDialog)
        	progressDialog.show();
    }
    
    /**
     * Descendants must override this method to handle responses
     * @param id
     * @param response
     * @param code
     */
    protected void onHttpResponse(int id, String response, int code) {
    	// Throwing makes a subclass that sends requests without overriding this fail at its first
    	// reply.
    	throw new RuntimeException("Any descendant should override this method");
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
    	
    	@Override
        public void onReceive(Context context, Intent intent) {
            // Reads the extras keys "response", "rcode" and "rid". If a key is absent, getInt
            // yields 0.
            String response = intent.getExtras().getString("response");
            int code = intent.getExtras().getInt("rcode");
            int id = intent.getExtras().getInt("rid");
            // The dialog is dismissed before the handler runs for every reply, whatever its id, so
            // dialogs the handler opens are not covered by it.
            if(progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            onHttpResponse(id, response, code);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered only while the fragment is resumed. Replies broadcast while
        // it is paused never reach onHttpResponse.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, new IntentFilter(App.RESPONSE_ACTION));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	// Hides a dialog still open when the screen stops, because no reply can arrive to dismiss
    	// it once the receiver is unregistered.
    	if(progressDialog != null && progressDialog.isShowing())
    		progressDialog.dismiss();
    }
    
    /**
     * Extract argument 
     * @param name
     * @return
     */
    protected Long extractLong(String name) {
    	// Requires arguments to be set. A missing key gives 0 from getLong, boxed as a Long, so
    	// the result is never null.
    	return getArguments().getLong(name);
    }
    
    protected String extractString(String name) {
    	return getArguments().getString(name);
    }
    
    protected void toast(String toast) {
        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Show message dialog with "ok" button
     * @param title
     * @param message
     */
    protected void alert(String title, String message) {
    	MessageDialog
    		.newInstance(title, message)
    		.show(getFragmentManager(), "dialog");
    }
    
    /**
     * Show message dialog with possibility to hide this message before
     * @param title
     * @param message
     */
    protected void warning(String title, String message, String warningPropertyKey) {
    	// When the stored flag for warningPropertyKey is true, nothing is shown. Otherwise the
    	// dialog is given the key through displayDoNotShowAgain.
    	Boolean doNotShowWarning = globalServices.getPropertyManager().getBoolean(warningPropertyKey);
    	if(!doNotShowWarning) {
	    	MessageDialog
	    		.newInstance(title, message)
	    		.displayDoNotShowAgain(warningPropertyKey)
	    		.show(getFragmentManager(), "dialog");
    	}
    }

    /**
     * Show message dialog with "ok" button with onClick listener
     * @param title
     * @param message
     */
    protected void alert(String title, String message, View.OnClickListener okClickListener) {
        MessageDialog
                .newInstance(title, message)
                .setPositiveButtonClickListener(okClickListener)
                .show(getFragmentManager(), "dialog");
    }

    protected void navigate(Screen screen, Bundle args, boolean backstack) {
    	MainActivity mainActivity = (MainActivity)getActivity();
    	// Requires the host activity to be MainActivity; any other host makes this cast throw.
    	mainActivity.selectItem(screen, args, backstack);
    }
    
    /**
     * This method return android default timezone of user
     * @return
     */
    protected String getDefaultTimezone() {
    	TimeZone tz = TimeZone.getDefault();
        // Returns the zone id string, for example "Europe/Berlin", not an offset.
        return tz.getID();
    }
    
    protected String getDefaultLocale() {
        // Returns only the language code, for example "en", without the country.
        return Locale.getDefault().getLanguage();
    }
    
    /**
     * Prepare request parameters
     * @param params
     * @return
     */
    protected Bundle prepare(Object... params) {
    	return globalServices.getRequestManager().prepareParams(params);
    }

    protected String sign(Object... params) throws UnsupportedEncodingException, NoSuchAlgorithmException {
    	// Builds one message string from params with StringUtils.build and signs it with the
    	// stored user's salt, so systemUser must be non-null here.
    	String salt = systemUser.getSalt();
	    String message = StringUtils.build(params);
        return globalServices.getSecurityService().sign(message, salt);
	}
    
    protected String getTextViewText(int id) {
        // Works only while the view exists, between onCreateView and its destruction. The id must
        // refer to a TextView, or the cast throws.
        TextView text = (TextView) getView().findViewById(id);
    	return text.getText().toString();
    }
    
    protected void setTextViewText(int id, String value) {
        TextView text = (TextView) getView().findViewById(id);
        text.setText(value);
    }

    protected void setCheckBoxValue(int id, boolean value) {
        CheckBox checkBox = (CheckBox) getView().findViewById(id);
        checkBox.setChecked(value);
    }
    
    protected boolean getCheckBoxValue(int id) {
        CheckBox checkBox = (CheckBox) getView().findViewById(id);
        return checkBox.isChecked();
    }
    
}
