/*
 * Shows a full-screen dialog with no title where the user types a short message and picks one of
 * three amounts, styled blue with good labels or red with evil labels depending on a flag.
 * newInstance stores the flag and the listener on the fragment. onCreateDialog reads both back and
 * builds the views. Each button click reports the amount, the flag and the message to the
 * listener, then closes the dialog.
 */
package com.lordanex.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.lordanex.R;
import com.lordanex.dialog.interfaces.IActionListener;
import com.lordanex.utils.WidgetUtils;

public class ActionDialog extends DialogFragment implements View.OnClickListener {
	
	private boolean good;
	private IActionListener actionListener;
	
	private View layout;
	private Drawable background;
	private EditText messageText;
	private Button actOne;
	private Button actTwo;
	private Button actThree;
	
	
	/**
	 * Use this rather than the constructor, since onCreateDialog expects the arguments and target
	 * it sets up; the listener passed must itself be a Fragment, or the cast in setActionListener
	 * fails.
	 */
	public static ActionDialog newInstance(IActionListener actionListener, boolean good) {
		ActionDialog frag = new ActionDialog();
		
		frag.setActionListener(actionListener);
		frag.setGood(good);
		
		return frag;
	}

	/**
	 * The flag goes in the arguments and the listener, the fragment that shows this dialog, is its
	 * target, so both come back when the system recreates the dialog.
	 */
	private void setGood(boolean good) {
		Bundle args = new Bundle();
		args.putBoolean("good", good);
		setArguments(args);
	}

	private void setActionListener(IActionListener actionListener) {
		setTargetFragment((Fragment) actionListener, 0);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		good = getArguments().getBoolean("good");
		actionListener = (IActionListener) getTargetFragment();
		final Dialog dialog = new Dialog(getActivity());
	    // requestFeature has to run before setContentView, because Android rejects feature
	    // requests once content has been added.
	    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	    dialog.setContentView(R.layout.dialog_action);
	    // Applied after the content view so the window fills the screen; with the transparent
	    // window background, only the rounded gradient set below is visible.
	    dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	    dialog.show();
	    
	    messageText = (EditText) dialog.findViewById(R.id.actionMessageText);
	    actOne = (Button) dialog.findViewById(R.id.actionOne);
	    actOne.setOnClickListener(this);
	    
	    actTwo = (Button) dialog.findViewById(R.id.actionTwo);
	    actTwo.setOnClickListener(this);
	    
	    actThree = (Button) dialog.findViewById(R.id.actionThree);
	    actThree.setOnClickListener(this);
	    
	    layout = dialog.findViewById(R.id.actionLayout);
	    
	    // The flag picks both the gradient and the three label strings, so the colour and wording
	    // always match.
	    if(good) {
		    background = getActivity().getResources().getDrawable(R.drawable.gradient_blue_round);
		    actOne.setText(getString(R.string.action_button_small_good));
		    actTwo.setText(getString(R.string.action_button_medium_good));
		    actThree.setText(getString(R.string.action_button_big_good));
	    } else {
	    	background = getActivity().getResources().getDrawable(R.drawable.gradient_red_round);
	    	actOne.setText(getString(R.string.action_button_small_evil));
		    actTwo.setText(getString(R.string.action_button_medium_evil));
		    actThree.setText(getString(R.string.action_button_big_evil));
	    }
	    layout.setBackgroundDrawable(background);
	    
	    // The message field is passed to WidgetUtils.restrictLength with a limit of 150.
	    WidgetUtils.restrictLength(messageText, 150);
	    
		return dialog;
	}
	
	@Override
	public void onClick(View v) {
		// Stays 0 only for a view id other than the three buttons; since only those buttons route
		// clicks here, a click normally gives 1 (small), 2 (medium) or 3 (big).
		Integer answer = 0;
		String message = messageText.getText().toString();
		
		switch(v.getId()) {
			case R.id.actionOne: answer = 1;break;
			case R.id.actionTwo: answer = 2;break;
			case R.id.actionThree: answer = 3;break;
		}
		// The listener runs before dismiss and gets the raw text, which may be an empty string.
		actionListener.onAction(answer, good, message);
		dismiss();
	}

}
