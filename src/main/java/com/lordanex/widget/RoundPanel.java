/*
 * A three-choice selector: tapping one of three text views gives it the dark circle background,
 * resets the other two to the empty circle, and records its position, 1 to 3, in state.
 */
package com.lordanex.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanex.R;

@SuppressLint("NewApi")
public class RoundPanel extends LinearLayout implements View.OnClickListener
{
	private LinearLayout layout;
	private TextView one;
	private TextView two;
	private TextView three;

	private Drawable drawableNormal;
	private Drawable drawableToggle;
	
	private int state;
	
	public RoundPanel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.widget_round_panel, this, true);

		one = (TextView) findViewById(R.id.actionScaleOne);
		two = (TextView) findViewById(R.id.actionScaleTwo);
		three = (TextView) findViewById(R.id.actionScaleThree);
		one.setOnClickListener(this);
		two.setOnClickListener(this);
		three.setOnClickListener(this);
		
		// The styled attributes are obtained and recycled without any being read.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundPanel, 0, 0);
		a.recycle();
		
		// Each Drawable instance is set as background on more than one view at a time.
		drawableNormal = context.getResources().getDrawable(R.drawable.circle_empty_small);
		drawableToggle = context.getResources().getDrawable(R.drawable.circle_dark_small);
		
		// Starts with the first choice selected, matching state 1.
		state = 1;		
		
		toggle(one, two, three);
	}
	
	@Override
	public void onClick(View view)
	{
		// Each case sets state before toggle and passes the clicked view first; only these three
		// views carry this listener, so default is not reached from them.
		switch (view.getId())
		{
			case R.id.actionScaleOne:
				state = 1;
				toggle(one, two, three);
				break;

			case R.id.actionScaleTwo:
				state = 2;
				toggle(two, one, three);
				break;
				
			case R.id.actionScaleThree:
				state = 3;
				toggle(three, one, two);
				break;

			default:
				break;
		}
	}

	/**
	 * Highlights the first view, in argument order, and resets all the others. The clicked view
	 * comes first, so it stays highlighted when it already was, and matches the state.
	 */
	private void toggle(TextView... views)
	{
		boolean picked = false;
		for (TextView view : views)
		{
			if (!picked)
			{
				view.setBackground(drawableToggle);
				picked = true;
			}
			else
			{
				view.setBackground(drawableNormal);
			}
		}
	}

	/**
	 * Returns 1, 2 or 3 for the last selected choice, boxed as Integer.
	 */
	public Integer getState()
	{
		return state;
	}
}
