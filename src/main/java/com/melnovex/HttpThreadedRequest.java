package com.melnovex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Fetches one URL on its own thread and hands the body, or the failure, to its handler with the
 * ids the engine gave.
 */
public class HttpThreadedRequest extends Thread
{
	private URL                url;
	private int                requestID;
	private int                UID;
	private HttpHandlerRequest handler;

	public HttpThreadedRequest(String path, int requestID, int UID, HttpHandlerRequest handler) throws MalformedURLException
	{
		// A malformed path throws here, on the caller's thread, before any thread starts.
		this.url = new URL(path);
		this.requestID = requestID;
		this.UID = UID;
		this.handler = handler;
	}

	@Override
	public void run()
	{
		String body;

		try
		{
			body = fetch();
		}
		catch (IOException e)
		{
			// Any I/O failure, a non-2xx status included, reaches the handler as false with an
			// empty body.
			handler.HttpHandleResponse(false, "", requestID, UID);
			return;
		}

		handler.HttpHandleResponse(true, body, requestID, UID);
	}

	private String fetch() throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();

		try
		{
			int status = connection.getResponseCode();
			// Only a 2xx answer carries the body the engine asked for.
			if (status < 200 || status > 299)
				throw new IOException("HTTP status " + status);

			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int bytes_read;

			while ((bytes_read = in.read(buffer)) != -1)
				body.write(buffer, 0, bytes_read);

			in.close();
			// The body is always decoded as UTF-8, whatever charset the server declares.
			return body.toString("UTF-8");
		}
		finally
		{
			connection.disconnect();
		}
	}
}
