/*
 * A view inflated from widget_round_button whose text cycles through 1, 2 and 3, one step per tap.
 */
package com.lordanex.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanex.R;

@SuppressLint("NewApi")
public class RoundButton extends LinearLayout implements View.OnClickListener
{
	private LinearLayout layout;
	private TextView text;
	private Integer state;
	
	public RoundButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.widget_round_button, this, true);

		text = (TextView) findViewById(R.id.actionText);
		text.setOnClickListener(this);
		
		state = 1;		
		
		toggle();
	}
	
	@Override
	public void onClick(View v)
	{
		toggle();
	}

	/**
	 * Shows the current state, then advances it, so getState returns the next value to show: the
	 * constructor shows "1" and leaves 2, taps then show "2" (state 3) and "3" (state 1).
	 */
	private void toggle()
	{
		text.setText(state.toString());
		if (state < 3)
		{
			state ++;
		}
		else if (state == 3)
		{
			state = 1;
		}
	}

	public Integer getState()
	{
		return state;
	}
}
