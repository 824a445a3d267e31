/*
 * Asks the server for update or message information in the background and hands it to Principal.
 * doInBackground posts a key and an app name. A reply starting with "OK;" is stored in
 * principal.versionInfo with altVersionFormat false. Any other reply falls back to downloading a
 * text file, which is stored with altVersionFormat true. Both fields are written from the
 * background thread, and onPostExecute calls checkForUpdate only when versionInfo is not null.
 * Errors are swallowed and leave versionInfo as it was.
 */
package com.ralrilia.pasandoformato;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class ConsultaTask extends AsyncTask<String, Void, Void> {
	private Principal principal;

	public ConsultaTask(Principal principal) {
		this.principal = principal;
	}

	/**
	 * Joins all lines with no separator, so line breaks are lost. A read error returns the text
	 * read so far, and the stream is closed in every case.
	 */
	private static String readStream(InputStream is)
			throws UnsupportedEncodingException {
		BufferedReader in = new BufferedReader(new InputStreamReader(is,
				"UTF-8"));
		String data = "";
		StringBuilder sb = new StringBuilder();
		try {
			String line = null;
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
		} catch (Exception e) {
		} finally {
			try {
				is.close();
			} catch (Exception ex) {
			}
		}
		data = sb.toString();

		return data;
	}

	private void loadMessages() {
		URL updateURL;
		try {
			// This is set before the download, so it stays true even when the download fails and
			// versionInfo keeps its old value.
			principal.altVersionFormat = true;
			updateURL = URI.create(
					"https://dl.dropboxusercontent.com/s/example/mensajespersonalizados.txt")
					.toURL();
			URLConnection conection = updateURL.openConnection();
			InputStream rawreader;

			rawreader = conection.getInputStream();

			principal.versionInfo = readStream(rawreader);
		} catch (Exception e) {
		}
	}

	/**
	 * params[0] is the key and params[1] the app name. A shorter array or any network error ends
	 * in the catch, with nothing stored and no fallback download.
	 */
	protected Void queryServer(String... params) {
		try {
			HttpUriRequest peticion;
			HttpClient conection;
			HttpResponse respuesta;

			conection = new DefaultHttpClient();
			peticion = new HttpPost("https://apps-server.example/apps/consulta.php?");
			List<NameValuePair> valores = new ArrayList<NameValuePair>();

			valores.add(new BasicNameValuePair("key", params[0]));
			valores.add(new BasicNameValuePair("app", params[1]));

			((HttpPost) peticion).setEntity(new UrlEncodedFormEntity(valores,
					"UTF-8"));

			respuesta = conection.execute(peticion);

			String result = EntityUtils.toString(respuesta.getEntity());
			// Only a reply that is not OK leads to the text file. An "OK;" reply is stored whole,
			// prefix included.
			if (result.startsWith("OK;")) {
				principal.altVersionFormat = false;
				principal.versionInfo = result;
			} else {
				loadMessages();
			}

		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Runs on the UI thread through onPostExecute.
	 */
	protected void onPostResult(Void result) {
		if (principal.versionInfo != null) {
			principal.checkForUpdate();
		}
		super.onPostExecute(result);
	}

	@Override
	protected Void doInBackground(String... params) {
		return queryServer(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		onPostResult(result);
	}
}
