/*
 * Sends a message form to a mail endpoint in the background and returns whether it was accepted.
 * The same four fields go first to the main server. If its reply is not accepted, they go to a
 * backup server. The result is true when either reply is accepted and false otherwise.
 */
package com.ralrilia.pasandoformato;

import android.os.AsyncTask;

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

public class MailTask extends AsyncTask<String, Void, Boolean> {

	/**
	 * params must hold the key, mail, app and message, in that order; a shorter array ends in the
	 * catch and returns false.
	 */
	protected Boolean sendMail(String... params) {

		try {
			HttpUriRequest peticion;
			HttpClient conection;
			HttpResponse respuesta;

			conection = new DefaultHttpClient();
			peticion = new HttpPost("https://apps-server.example/apps/mail.php?");
			List<NameValuePair> valores = new ArrayList<NameValuePair>();

			valores.add(new BasicNameValuePair("key", params[0]));
			valores.add(new BasicNameValuePair("mail", params[1]));
			valores.add(new BasicNameValuePair("app", params[2]));
			valores.add(new BasicNameValuePair("mensaje", params[3]));

			((HttpPost) peticion).setEntity(new UrlEncodedFormEntity(valores,
					"UTF-8"));

			respuesta = conection.execute(peticion);
			String result = EntityUtils.toString(respuesta.getEntity());

			// A reply counts as accepted if it equals "OK" ignoring case or starts with "OK", e.g.
			// "ok" or "OK;sent".
			if (result.equalsIgnoreCase("OK") || result.startsWith("OK")) {
				return true;
			} else {
				// Servidor alternativo
				conection = new DefaultHttpClient();
				peticion = new HttpPost(
						"https://backup-server.example/apps/mail.php?");
				List<NameValuePair> valores2 = new ArrayList<NameValuePair>();

				valores2.add(new BasicNameValuePair("key", params[0]));
				valores2.add(new BasicNameValuePair("mail", params[1]));
				valores2.add(new BasicNameValuePair("app", params[2]));
				valores2.add(new BasicNameValuePair("mensaje", params[3]));

				((HttpPost) peticion).setEntity(new UrlEncodedFormEntity(
						valores2, "UTF-8"));

				respuesta = conection.execute(peticion);
				result = EntityUtils.toString(respuesta.getEntity());

				if (result.equalsIgnoreCase("OK") || result.startsWith("OK")) {
					return true;
				} else {
					// Ha fallado ambos intentos
					return false;
				}
			}
		} catch (Exception e) {
			// Any exception, including a network error on the main server, returns false without
			// trying the backup.
			return false;
		}
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return sendMail(params);
	}
}
