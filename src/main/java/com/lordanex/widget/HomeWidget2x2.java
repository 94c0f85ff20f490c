/*
 * Fills every widget instance with the stored score's karma and timezone from the widget2x2 layout
 * and makes a tap open MainActivity on the messages screen.
 */
package com.lordanex.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.lordanex.R;
import com.lordanex.activity.MainActivity;
import com.lordanex.application.App;
import com.lordanex.application.Screen;
import com.lordanex.dto.Score;
import com.lordanex.global.GlobalServices;

public class HomeWidget2x2 extends AppWidgetProvider
{
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		GlobalServices gs = GlobalServices.getInstance(context);
		
		Score score = gs.getPersistanceManager().getScore();
    	
		RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget2x2);
    	
		// With no stored score the two text views keep whatever the layout gives them.
		if (score != null)
		{
	        view.setTextViewText(R.id.widgetKarmaBigText, score.getKarma().toString());
	        view.setTextViewText(R.id.widgetKarmaBigMode, score.getTimezone());        
		}
		
    	Intent intent = new Intent(context, MainActivity.class);
    	intent.putExtra(App.KEY_NAVIGATION, Screen.MESSAGES_SCREEN.toString());
    	// Request code 0 and no flags mean a matching PendingIntent that already exists is
    	// returned as it is.
    	PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);    	

    	view.setOnClickPendingIntent(R.id.widgetLayout, pendingIntent);

        // One RemoteViews is applied to all given ids.
        appWidgetManager.updateAppWidget(appWidgetIds, view);
	}
}
