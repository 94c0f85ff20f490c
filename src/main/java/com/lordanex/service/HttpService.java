/*
 * Runs network work queued through intents. An external request POSTs the intent's data URL with
 * its "params" bundle and broadcasts the outcome, while an internal one dispatches on "rid": the
 * sync case sends queued local messages, refreshes the stored user's counters and stores the score
 * for shift 0, and the notify case fetches the score for shift -1 and posts a notification. Every
 * request goes through execute, and each caller reads the shared client's code and body right
 * after its own execute.
 */
package com.lordanex.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.lordanex.R;
import com.lordanex.application.App;
import com.lordanex.dto.Message;
import com.lordanex.dto.Score;
import com.lordanex.dto.User;
import com.lordanex.global.GlobalServices;
import com.lordanex.log.Log;
import com.lordanex.network.RestClient;
import com.lordanex.utils.DateUtils;
import com.lordanex.utils.StringUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.List;

/**
 * Handles each intent on a worker thread and reports outcomes with an App.RESPONSE_ACTION
 * broadcast that stays inside the app; IntentService stops it once no intent is left queued. One
 * shared client keeps the last response, so read it only right after the execute it belongs to.
 */
public class HttpService extends IntentService
{
	private static final String TAG = HttpService.class.getSimpleName();

	/**
	 * execute makes at most this many tries, sleeping 20 ms after each failure, so a fully failed
	 * call costs ten requests plus about 200 ms of pauses.
	 */
	protected final Integer MAX_ATTEMPTS = 10;
	
	protected final RestClient client;
	private GlobalServices globalServices;
	
	public HttpService()
	{
		super(TAG);
		this.client = new RestClient(this);
		globalServices = GlobalServices.getInstance(this);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		Bundle bundle = intent.getExtras();
		
		// Without extras the intent counts as internal, with no answer and a null rid, so
		// handleInternal does nothing.
		boolean isExternalEvent = bundle == null ? false : bundle.getBoolean("external", false);
		boolean shouldAnswer = bundle == null ? false : bundle.getBoolean("answer");
		// getInt returns 0 when "rid" is missing, so a bundle without it starts the full sync
		// (App.INTERNAL_SYNC_DATA_REQ).
		Integer rid = bundle == null ? null : bundle.getInt("rid");
		
		if (isExternalEvent)
		{
			Log.i(TAG, "External request, should respond at the end");
			
			String url = intent.getDataString();
			Bundle params = intent.getBundleExtra("params");
			
			// An external request is always answered, even when every attempt failed; the bundle
			// exists here, so rid is not null.
			boolean result = execute(url, params);
			
			afterRequest(result, rid);

		}
		else
		{
			Log.i(TAG, "Internal request");
			handleInternal(shouldAnswer, rid);			
		}
	}
	
	/**
	 * Nothing runs for a null rid or an unknown code, and a missing stored user skips both known
	 * cases.
	 */
	protected void handleInternal(final boolean shouldAnswer, final Integer rid)
	{
		User systemUser = globalServices.getPersistanceManager().getUser();
		
		if (rid != null)
		{
			switch (rid)
			{
				case App.INTERNAL_SYNC_DATA_REQ:
					if (systemUser != null)
					{
						Log.i(TAG, "Start synchronization for "+systemUser.getTimezone());
						
						// Each of these calls makes its own requests and overwrites the client's
						// response; queued messages go out before the user and the score are
						// fetched.
						syncLocalData(systemUser);
						userCall(systemUser);
						scoreCall(systemUser, 0);					
					}
					break;

				case App.INTERNAL_NOTIFY_USER_REQ:
					if (systemUser != null)
					{
						// Asks for the score with shift -1, where the sync asks with 0; the result
						// is only shown, not stored.
						Score score = getScore(systemUser, -1);
						
						// no score when the request failed
						if (score == null)
						{
							break;
						}
						
						String date = DateUtils.formatForNotification(score.getScoreDate());
						
						String winner;
						if (score.getKarma() > 0)
						{
							winner = getString(R.string.notification_good);
						}
						else if (score.getKarma() < 0)
						{
							winner = getString(R.string.notification_bad);
						}
						else
						{
							winner = getString(R.string.notification_draw);
						}

						String karma;
						// The pair is written good:bad when karma is zero or more and bad:good
						// when below, so good 2 and bad 7 with a negative karma gives "7:2".
						if (score.getKarma() >= 0)
						{
							karma = score.getGood()+":"+score.getBad();
						}
						else
						{
							karma = score.getBad()+":"+score.getGood();
						}
						
						String title = getString(R.string.notification_title, date);
						String content;
						// A draw reuses the notification_draw string, here filled with three
						// arguments, and does not use winner.
						if (score.getKarma() == 0)
						{
							content = getString(R.string.notification_draw, date, systemUser.getTimezone(), karma);
						}
						else
						{
							content = getString(R.string.notification_message, date, systemUser.getTimezone(), winner, karma);							
						}
						
						globalServices.getNotificationService().createInfoNotification(title, content);
					}
					break;

				default:
					break;
			}
		}
		
		// The answer passes result true whatever the steps did, so it carries the client's latest
		// response and code, from the last request this service made.
		if (shouldAnswer && rid != null)
		{
			afterRequest(true, rid);
		}
	}	

	/**
	 * Loops until one call returns without IOException or attempts passes MAX_ATTEMPTS; true means
	 * some response arrived, whatever its HTTP code, which callers check apart. Example: two
	 * failures then a success make three calls with two pauses and return true.
	 */
	protected boolean execute(final String url, final Bundle params)
	{
		int attempts = 1;
		boolean result = false;
		
		while (attempts <= MAX_ATTEMPTS && !result)
		{
			try
			{
				client.execute(url, RestClient.RequestMethod.POST, params);
				result = true;
			}
			catch (IOException e)
			{
				Log.e(TAG, "[Attempt "+attempts+"] Error getting response:"+e.toString());
				try
				{
					Thread.sleep(20); // short pause before the next attempt
				}
				catch (InterruptedException e1)
				{
					Log.e(TAG, "Interrupted:"+e1.toString());
				}
			}
			attempts++;
		}
		
		return result;		
	}
	
	/**
	 * On success the broadcast carries the client's body, code and rid; on failure only rid and an
	 * rcode of -1.
	 */
	protected void afterRequest(boolean result, int rid)
	{
		Intent i = new Intent(App.RESPONSE_ACTION);

		if (result)
		{
			i.putExtra("response", client.getResponse());
			i.putExtra("rcode", client.getResponseCode());
			i.putExtra("rid", rid);
		}
		else
		{
			i.putExtra("rid", rid);
			i.putExtra("rcode", -1);
		}
		
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}

	/**
	 * The stored queue is cleared before sending, so a message stays stored only if it is handed
	 * back to saveMessage after a failure; a null list skips the sync.
	 */
	private void syncLocalData(final User systemUser)
	{
		List<Message> syncList = globalServices.getPersistanceManager().getLocalMessages();
		
		if (syncList != null)
		{
			globalServices.getPersistanceManager().clearLocalMessages();

			Log.i(TAG, "Start synchronization of user actions");
			
			for (Message userMessage : syncList)
			{
				Log.i(TAG, "Sync message:"+userMessage.getText()+" value:"+userMessage.getValue()+" in "+systemUser.getTimezone());
		
				// The signature covers id, value, text, locale and timezone in this order with the
				// user's salt, the same fields sent as parameters.
				String source = StringUtils.build(systemUser.getId(), userMessage.getValue(), userMessage.getText(), systemUser.getLocale(), systemUser.getTimezone());
				try
				{
					String signature = globalServices.getSecurityService().sign(source, systemUser.getSalt());
					
					Bundle params = globalServices.getRequestManager().prepareParams("id", systemUser.getId(),
							"timezone", systemUser.getTimezone(),
							"locale", systemUser.getLocale(),
							"text", userMessage.getText(),
							"value", userMessage.getValue(),
							"signature", signature);
					
					boolean result = execute(App.URL_PUT, params);
					
					// Covers both no response after all attempts and any code other than 200.
					if (!result || client.getResponseCode() != HttpURLConnection.HTTP_OK)
					{
						Log.e(TAG, "Failed to sync the message");
						globalServices.getPersistanceManager().saveMessage(userMessage);												
					}
					else
					{
						Log.i(TAG, "Message sent");
					}
				}
				catch (Exception e)
				{
					Log.e(TAG, "Can't sync the message: "+e.toString());
					globalServices.getPersistanceManager().saveMessage(userMessage);
				}
			}
			Log.i(TAG, "End synchronization of user actions");
		}		
	}

	/**
	 * Copies only good, bad, likes and dislikes from the response and stamps the sync time; a
	 * failed request or a non-200 code leaves the stored user unchanged.
	 */
	private void userCall(final User systemUser)
	{
		Bundle params = globalServices.getRequestManager().prepareParams("id", systemUser.getId());
		boolean result = execute(App.URL_USER, params);
		
		if (result)
		{
			String response = client.getResponse();
			if (client.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				User responseUser = globalServices.getGsonParser().fromJson(response, User.class);
				
				systemUser.setGood(responseUser.getGood());
				systemUser.setBad(responseUser.getBad());
				systemUser.setLikes(responseUser.getLikes());
				systemUser.setDislikes(responseUser.getDislikes());
				systemUser.setSync(new Date(System.currentTimeMillis()));
				
				globalServices.getPersistanceManager().saveUser(systemUser);
				Log.i(TAG, "User data synced "+systemUser.getTimezone());					
			}
		}		
	}

	/**
	 * Stores the score only when getScore returns one.
	 */
	private void scoreCall(final User systemUser, final Integer shift)
	{
		Score score = getScore(systemUser, shift);
		
		if (score != null)
		{
			globalServices.getPersistanceManager().saveScore(score);
			
			Log.i(TAG, "Score data synced: "+systemUser.getTimezone());		
		}
	}
	
	/**
	 * Returns null when every attempt failed or the code is not 200; otherwise a parsed or built
	 * score whose sync time is set to now.
	 */
	private Score getScore(final User systemUser, final Integer shift)
	{
		Log.i(TAG, "Start score synchronization: "+systemUser.getTimezone()+" shift: "+shift);
		
		Bundle params = globalServices.getRequestManager().prepareParams("shift", shift,
				"timezone", systemUser.getTimezone(),
				"id", systemUser.getId());
		
		boolean result = execute(App.URL_SCORE, params);
		
		if (result)
		{
			String response = client.getResponse();
			if (client.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				return null;
			}

			Score responseScore = globalServices.getGsonParser().fromJson(response, Score.class);
			
			// A missing score, or one without a date, becomes a zero score dated now in the user's
			// timezone, so a request answered with 200 never returns null.
			if (responseScore == null || responseScore.getScoreDate() == null)
			{
				Log.i(TAG, "Empty score: creating");
				
				responseScore = new Score();
				responseScore.setBad(0);
				responseScore.setGood(0);
				responseScore.setScoreDate(new Date(System.currentTimeMillis()));
				responseScore.setTimezone(systemUser.getTimezone());
			}
			
			responseScore.setSync(new Date(System.currentTimeMillis()));
			
			return responseScore;
		}
		return null;
	}
}
