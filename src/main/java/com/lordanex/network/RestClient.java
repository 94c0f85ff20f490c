/*
 * Posts form-encoded parameters to a URL and keeps the reply body and HTTP code on the instance,
 * read through getResponse and getResponseCode after execute returns; a finished call replaces
 * both.
 */
package com.lordanex.network;

import android.content.Context;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends a form-encoded request and keeps the last answer: its body and its HTTP code.
 */
public class RestClient
{
	public enum RequestMethod
	{
		POST
	}

	private String response;
	private int responseCode;

	public RestClient(Context context)
	{
	}

	/**
	 * Every value of the params is sent as text; null values are left out.
	 */
	public void execute(String url, RequestMethod method, Bundle params) throws IOException
	{
		StringBuilder form = new StringBuilder();
		if (params != null)
		{
			for (String key : params.keySet())
			{
				Object value = params.get(key);
				if (value != null)
				{
					// The ampersand goes only between pairs, so two values give a=1&b=2 with none
					// at either end.
					if (form.length() > 0)
					{
						form.append('&');
					}
					form.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value.toString(), "UTF-8"));
				}
			}
		}

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try
		{
			connection.setRequestMethod(method.name());
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();

			int code = connection.getResponseCode();
			// For codes of 400 and up, getInputStream throws an IOException, so the server's text
			// is read from the error stream instead.
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// getErrorStream may be null when there is no body; the response is then an empty
			// string.
			if (in != null)
			{
				byte[] buffer = new byte[4096];
				int read;
				while ((read = in.read(buffer)) != -1)
				{
					body.write(buffer, 0, read);
				}
				in.close();
			}
			// Both fields are set only after the body is read, so a call that throws leaves the
			// previous reply in place.
			responseCode = code;
			response = body.toString("UTF-8");
		}
		finally
		{
			connection.disconnect();
		}
	}

	public String getResponse()
	{
		return response;
	}

	public int getResponseCode()
	{
		return responseCode;
	}
}
