/*
 * Builds a full-screen alert with a title, a message, an OK button, an optional cancel button and
 * an optional "do not show again" checkbox. newInstance puts the title and message into the
 * fragment arguments. The chaining setters store button texts, click listeners and the property
 * name in fields, and onCreateDialog reads them, so they must be set before the dialog is shown.
 * If the checkbox is ticked when OK is pressed, the named property is saved as true through the
 * shared property manager.
 */
package com.lordanex.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lordanex.R;
import com.lordanex.global.GlobalServices;

public class MessageDialog extends DialogFragment {

    private String doNotShowProperty;
	private String okButtonText;
	private String cancelButtonText;
	private View.OnClickListener okButtonClickListener;
	private View.OnClickListener cancelButtonClickListener;

	private TextView titleText;
    private TextView messageText;

	private Button okButton;
	private Button cancelButton;
    private View doNotShowView;
    private CheckBox doNotShowBox;

    /**
     * Title and message travel in a Bundle, which onCreateDialog reads back with getArguments.
     */
    public static MessageDialog newInstance(String title, String message) {
    	MessageDialog frag = new MessageDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        frag.setArguments(args);
        return frag;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	final Dialog dialog = new Dialog(getActivity());
    	dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    	dialog.setContentView(R.layout.dialog_alert);
    	dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    	dialog.show();
    	
    	titleText = (TextView)dialog.findViewById(R.id.dialogAlertTitle);
    	messageText = (TextView)dialog.findViewById(R.id.dialogAlertText);
    	okButton = (Button)dialog.findViewById(R.id.dialogAlertOkButton);
    	cancelButton = (Button)dialog.findViewById(R.id.dialogAlertCancelButton);
        
        doNotShowView = dialog.findViewById(R.id.dialogAlertDoNotShowView);
        doNotShowBox = (CheckBox) dialog.findViewById(R.id.dialogAlertDoNotShowBox);
        
        // A null text keeps the label defined in the layout.
        if (okButtonText != null) okButton.setText(okButtonText);
        if (cancelButtonText != null) cancelButton.setText(cancelButtonText);
        	
        // OK first closes the dialog, then saves the opt-out flag if a property was given and the
        // box is checked, then runs the caller's listener if one was set; with no listener, OK
        // just closes.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dialog.dismiss();
                if (MessageDialog.this.doNotShowProperty != null && MessageDialog.this.doNotShowBox.isChecked()) {
                    GlobalServices.getInstance(MessageDialog.this.getActivity()).getPropertyManager().putBoolean(MessageDialog.this.doNotShowProperty, true);
                }
                if (MessageDialog.this.okButtonClickListener != null) {
                	MessageDialog.this.okButtonClickListener.onClick(v);
                }
            }
        });
        
        // The cancel button appears only when a negative listener was set; otherwise GONE removes
        // it from the layout and leaves OK alone.
        if (cancelButtonClickListener != null) {
	        cancelButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	dialog.dismiss();
	            	MessageDialog.this.cancelButtonClickListener.onClick(v);
	            }
	        });
        } else {
            cancelButton.setVisibility(View.GONE);
        }
        
        titleText.setText(getArguments().getString("title"));
        messageText.setText(getArguments().getString("message"));
        
        // The checkbox row is made visible only when displayDoNotShowAgain got a non-null
        // property; otherwise it keeps the visibility set in the layout.
        if (doNotShowProperty != null) {
            doNotShowView.setVisibility(View.VISIBLE);
        }
    	
    	return dialog;
    }
    
    /**
     * Each setter returns this so calls can be chained, e.g. newInstance(t,
     * m).setPositiveButtonText(s).setNegativeButtonClickListener(l).
     */
    public MessageDialog setPositiveButtonClickListener(View.OnClickListener l) {
		okButtonClickListener = l; 
		return this;
	}
	
	public MessageDialog setNegativeButtonClickListener(View.OnClickListener l) {
		cancelButtonClickListener = l;
		return this;
	}
	
	public MessageDialog setPositiveButtonText(String text) {
		okButtonText = text; 
		return this;
	}
	
	public MessageDialog setNegativeButtonText(String text) {
		cancelButtonText = text;
		return this;
	}

    /**
     * A null property is ignored and keeps any earlier one, so passing null does not turn the
     * checkbox off.
     */
    public MessageDialog displayDoNotShowAgain(String property) {
        if (property != null) {
            doNotShowProperty = property;
        }

        return this;
    }
	
}
