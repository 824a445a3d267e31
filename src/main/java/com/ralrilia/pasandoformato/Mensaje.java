/*
 * Shows a text message styled from the "Formato" bundle in the launching Intent, with chosen font,
 * bold and italic flags, colours and an optional striped background. The rendered RelativeLayout
 * can be exported as a PNG, either shared through an ACTION_SEND chooser from internal storage or
 * saved under the public Pictures folder. Each resume binds the in-app billing service.
 * checkPurchases verifies owned items against a key assembled by getPublicKey and a payload value
 * read from preferences, then shows or hides the logo. Ads and analytics events run alongside
 * these actions.
 */
package com.ralrilia.pasandoformato;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.ralrilia.pasandoformato.errors.PurchaseVerifier;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class Mensaje extends Activity implements View.OnClickListener {
	IInAppBillingService billingService;
	ServiceConnection serviceConnection;
	private GoogleAnalytics analytics; //inclusion de Google Analytics
	Tracker tracker; //inclusion de Google Analytics
	/**
	 * billingReady is only ever set to true, in checkPurchases, and it gates logo removal in both
	 * the menu and the logo layout.
	 */
	private boolean bound, billingReady;  //sobre abono in-app
	private String cp = "";  //sobre abono in-app

	private TextView contenido, marca; 
	private LinearLayout rayas;
	private Button send, save;
	private RelativeLayout envolvente;  
	private MenuItem borrarlogo;
	/**
	 * Mirrors the "eliminar" preference only once billing is verified; otherwise
	 * onCreateOptionsMenu resets it to false. The value is also reported in the analytics Logo
	 * events.
	 */
	private boolean eliminar;
	private File imagen;
	private SharedPreferences pref;
	private Typeface tf; //especifico de la fuente
	/**
	 * The two colours, tam and horizontal are assigned only when the bundle's Lines flag is true,
	 * so layoutStripes depends on that branch of onCreate. tam is the stripe thickness in pixels
	 * and must be above zero. font is an index from 0 to 10 read by aplicarestilo.
	 */
	private int colorFondo1, colorFondo2, tam, font; //color y altura de las rayas, y fuente

	private Boolean negrita, cursiva, horizontal; // para los estilos del texto
	private AdView adView; //sobre el anuncio
	/**
	 * The Handler is created while the activity is being constructed on the main thread, so
	 * anything posted to it runs on the UI thread.
	 */
	private Handler handler = new Handler();
	private Runnable exe = new MensajeRunnable(this);

	// fragmento de la clave: guarda en cp y padrp1 partes intermedias
	private String clave5(String play, String perro, String holanda) {
		// split treats holanda as a regular expression, not as literal text. So characters such as
		// + or / in a separator change what matches.
		String[] cogido = perro.split(holanda);
		// Needs at least two pieces and a second-to-last piece of 30 or more characters; otherwise
		// substring or the array index throws.
		String[] cogidos5 = cogido[cogido.length - 2].substring(10, 30).split(
				"u");
		cp = cogidos5[cogidos5.length - 1].substring(0, 2);
		String[] garaje = cogido[0].split(cp);
		String resultado = garaje[garaje.length - 1] + cogido[cogido.length - 1];
		// The first piece is stored in padrp1, and getPublicKey later puts it at the front of its
		// second part.
		padrp1 = garaje[0];
		return resultado;
	}

	private String juntarclave(String play, String hola, String play2,
			String adios, Boolean modo) {
		String[] caro;
		String caso8;

		// In modo true the split must leave at least two pieces, because caro.length - 2 is read,
		// and clave5 runs here to fill cp and padrp1. In modo false no shared field is written;
		// the result is caro[0], then the last and first pieces of the final chunk split again by
		// adios.
		if (modo) {
			caro = play.split(hola);
			caso8 = caro[caro.length - 2] + clave5(play2, adios, hola)
					+ caro[caro.length - 1];
		} else {
			caro = play.split(hola);
			String[] cogido2 = caro[caro.length - 1].split(adios);
			String[] final2 = new String[] { caro[caro.length - 1],
					caro[0], cogido2[0], cogido2[cogido2.length - 1] };
			caso8 = final2[1] + final2[final2.length - 1] + final2[2];
		}
		return caso8;
	}

	// toma el primer caracter de play y el ultimo de play2, y lo guarda en padrp2
	private String extremos(String play, String hola, String play2,
			String adios, String fuste, String relleno, Boolean modo) {
		String primera = hola.substring(0, 1);
		String copia = String.valueOf(primera);
		String inicio = play.substring(0, 1);
		String fin = play2.substring(play2.length() - 1);
		// Throws if adios is shorter than play2.length() - 1. The result depends only on play and
		// play2.
		String resto = adios.substring(play2.length() - 1);
		new StringBuilder(resto).append(copia).toString();
		padrp2 = inicio + fin;
		return padrp2;
	}

	// en modo true guarda partes en pad; en modo false las usa
	private String juntar(String fuste, String play2, String hola,
			String adios, Boolean modo) {
		String [] cogido3;
		String[] format,format2, format3;
		String chrome = "";

		if (modo) {
			// The separator is "z" followed by play2, also read as a regex. The result joins the
			// last and first pieces, a "z", the first part of adios and the second piece, so
			// cogido3 needs at least two entries.
			cogido3 = fuste.split("z" + play2);
			chrome = cogido3[cogido3.length - 1] + cogido3[0] + "z";
			format = adios.split(hola);
			String[] cogidos = new String[] { format[0],
					format[format.length - 1], chrome, format[1] };
			chrome += cogidos[0] + cogido3[1];
			pad[0] = "z" + cogidos[1];
			pad[1] = cogidos[cogidos.length - 1];
		} else {
			// Rebuilds text from the last piece of hola, pad[0], the first piece of hola and
			// pad[1]. The pad values are the ones left by the most recent modo true call.
			format2 = hola.split(play2);
			format3 = new String[] { pad[1], format2[0] };
			chrome += format2[format2.length - 1] + pad[0] + format3[format3.length - 1] + format3[0];
		}
		return chrome;
	}

	private String claveVacia(String play, String hola, String play2,
			String adios, String fuste, String relleno, Boolean modo) {
		return "";
	}

	/**
	 * Scratch state shared by the key-building helpers: clave5 writes cp and padrp1 and extremos
	 * writes padrp2. getPublicKey reads all three later in the same call, so its steps must keep
	 * their present order.
	 */
	private String padrp1 = "", padrp2 = "";
	/**
	 * Both slots are overwritten by juntar in modo true before juntar in modo false reads them
	 * within getPublicKey.
	 */
	private String[] pad = new String[] { "kjsASRHA029//kszzaa859","/kfnvoAFH74VDG11/g" };

	private String clave() {
		// Reads the "cm" preference, or "false" when it is absent, and lowers every byte by one
		// using the platform default charset. For example, bytes spelling "Ifmmp" come back as
		// "Hello".
		String arabia = pref.getString("cm", "false");
		byte[] c = arabia.getBytes();
		for (int i = 0; i < c.length; i++) {
			c[i]--;
		}
		return new String(c);
	}

	final void checkPurchases() {
		try {
			// API version 3 query for managed items. A null continuation token starts from the
			// beginning of the owned list.
			Bundle ownedItems = billingService.getPurchases(3, getPackageName(), "inapp", null);
			int response = ownedItems.getInt("RESPONSE_CODE");
			if (response == 0) {
				ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				ArrayList<String>  purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String>  signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

				// The item, data and signature lists are parallel and indexed together. An item
				// counts only if its developerPayload matches clave() ignoring case, its signature
				// verifies against getPublicKey() and its SKU is remove_logo.
				for (int i = 0; i < purchaseDataList.size(); ++i) {
					String purchaseData = purchaseDataList.get(i);
					JSONObject jo = new JSONObject(purchaseData);
					String signature = signatureList.get(i);
					String sku = ownedSkus.get(i);
					if (equalizarclave(jo.getString("developerPayload")) && PurchaseVerifier.verifyPurchase(getPublicKey(), purchaseData, signature) && sku.equalsIgnoreCase("remove_logo")) {
						billingReady = true;									
					}
				}
			}
		}catch (Exception e) {
			// Any failure ends the loop, including a null billingService or a missing payload
			// field; it is reported in a toast. The logo is still updated below using whatever
			// billingReady already holds.
			Toast.makeText(Mensaje.this, e.getMessage()+ "\n" + e.toString(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
		LinearLayout logo = (LinearLayout) findViewById(R.id.logo);
				
			// The logo is hidden only when a verified purchase exists and the user has switched
			// removal on. The bottom padding then goes from 20 to 30 to fill the freed space.
			if (billingReady && pref.getBoolean("eliminar",false)) {
				logo.setVisibility(View.GONE);
				contenido.setPadding(30, 30, 30, 30);
						
			} else {
				logo.setVisibility(View.VISIBLE);
				contenido.setPadding(30, 30, 30, 20);
			}
	}

	// reconstruye la clave publica de facturacion a partir de fragmentos
	private String getPublicKey() {
		new StringBuilder("pAiGqEHoNWR/PWZxXGv64839orMIRIDzzab4ABhb6CIWPb/p")
				.append("l44nqN/BbEFAAOCAQ8AMIaa/g+RAtf4jvzCn1L7TVgKCAQEAg/+RAtf4j")
				.append("bQ8AMIIBChK/E3Vgs0gGW4BjYffgg/OlGqEHoJIg+RAtf4eZN52hZamJEUEHmgKCAQZJwZtOwcezCgaal3rAU22wZ/tOwcezT")
				.append("eZN52hZamJEUEHmgKCA").append("g+RAtf4eZN52hZae").append("")
				.append(claveVacia("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIzzDHrbi5cbcsqAJgLaR",
						"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIzzDHrbi5cbcsqAJgLaR",
						"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIzzDHrbi5cbcsqAJgLaR",
						"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIzzDHrbi5cbcsqAJgLaR",
						"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIzzDHrbi5cbcsqAJgLaR",
						"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIzzDHrbi5cbcsqAJgLaR", false)).toString();
		// Argument evaluation runs extremos before juntarclave, so padrp2 is set first;
		// juntarclave in modo true then calls clave5, which sets cp and padrp1. All three must
		// exist before segunda is built.
		String primera = juntarclave("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIzzDHrbi5cbcsqAJgLaR",
				extremos("zgkqhkiG9w0BAQEFAAOCAQ8AMIIaaYnf",
						"UKIxfdFdYuDQH+p1zFuaaBCgKCAQEA1ejSK1bxq+ax3vp5JEzzx3vp5JEVJQKGCIfPT/O2n0WGtL", "DIK4M5hKE3zzamJEUEHz",
						"UKIxfdFdYuDQH+p1zFuaaBCgKCAQEA1ejSK1bxq+ax3vp5JEzzx3vp5JEVJQKGCIfPT/O2n0WGtL",
						"rq9BgJv470PQ32dKGs8S7vl/nivzuxM5zz4tIm9XN6nW3HFovMBv2HewIDAQABzzKYAVKGon6WxkayZfIIpNTlQJRt02A9F7z/U",
						"2paPE1/T7izfJFzzhvw/fDpEbBPAOLzspzcPoeh42p+/fqg7p8T", false),
				"2paPE1/T7izfJFzzhvw/fDpEbBPAOLzspzcPoeh42p+/fqg7p8T",
				"UKIxfdFdYuDQH+p1zFuaaBCgKCAQEA1ejSK1bxq+ax3vp5JEzzx3vp5JEVJQKGCIfPT/O2n0WGtL", true);
		String segunda = padrp1
				+ juntarclave("DwJmhMMa8+ALkwsrv3zzAfbkBVWthRzgEQw1mNCmPPaaHhD/jHHvuFYWir1qvrgf4OtmTF", padrp2,
						"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIzzDHrbi5cbcsqAJgLaR", cp, false);
		// juntar in modo true fills pad here, and cuarta below reads it in modo false. Swapping
		// these two calls would feed cuarta the wrong pad values.
		String tercera = juntar("xreUcTDfu2uIwczaaWgtyXqUHPO6W4J13wyy/sOns16RjMeGkOaazmQ7OSuBrvFfrpqD", cp,
				extremos("zgkqhkiG9w0BAQEFAAOCAQ8AMIIaaYnf",
						"UKIxfdFdYuDQH+p1zFuaaBCgKCAQEA1ejSK1bxq+ax3vp5JEzzx3vp5JEVJQKGCIfPT/O2n0WGtL", "DIK4M5hKE3zzamJEUEHz",
						"UKIxfdFdYuDQH+p1zFuaaBCgKCAQEA1ejSK1bxq+ax3vp5JEzzx3vp5JEVJQKGCIfPT/O2n0WGtL",
						"rq9BgJv470PQ32dKGs8S7vl/nivzuxM5zz4tIm9XN6nW3HFovMBv2HewIDAQABzzKYAVKGon6WxkayZfIIpNTlQJRt02A9F7z/U",
						"2paPE1/T7izfJFzzhvw/fDpEbBPAOLzspzcPoeh42p+/fqg7p8T", false),
				"rq9BgJv470PQ32dKGs8S7vl/nivzuxM5zz4tIm9XN6nW3HFovMBv2HewIDAQABzzKYAVKGon6WxkayZfIIpNTlQJRt02A9F7z/U",
				true);
		String cuarta = juntar("Q8AeZN52hZamJEUEHmgKCAQXGv/64839ZMIIBChffKE3Vgs0gGW4BjYOlGq",
				extremos("zgkqhkiG9w0BAQEFAAOCAQ8AMIIaaYnf",
						"UKIxfdFdYuDQH+p1zFuaaBCgKCAQEA1ejSK1bxq+ax3vp5JEzzx3vp5JEVJQKGCIfPT/O2n0WGtL", "DIK4M5hKE3zzamJEUEHz",
						"UKIxfdFdYuDQH+p1zFuaaBCgKCAQEA1ejSK1bxq+ax3vp5JEzzx3vp5JEVJQKGCIfPT/O2n0WGtL",
						"rq9BgJv470PQ32dKGs8S7vl/nivzuxM5zz4tIm9XN6nW3HFovMBv2HewIDAQABzzKYAVKGon6WxkayZfIIpNTlQJRt02A9F7z/U",
						"2paPE1/T7izfJFzzhvw/fDpEbBPAOLzspzcPoeh42p+/fqg7p8T", false),
				"2paPE1/T7izfJFzzhvw/fDpEbBPAOLzspzcPoeh42p+/fqg7p8T",
				"UKIxfdFdYuDQH+p1zFuaaBCgKCAQEA1ejSK1bxq+ax3vp5JEzzx3vp5JEVJQKGCIfPT/O2n0WGtL", false);
		// Unlike split, replace works on literal text and removes every occurrence of the
		// fragment.
		String limpia = primera.replace("Ex3vp5J", "");
		// Drops 35 characters from the start and 18 from the end, so tercera must be at least 53
		// characters long.
		String recorte = tercera.substring(35, tercera.length() - 18);
		return limpia + segunda + recorte + cuarta;
	}

	final void layoutStripes() {
		// Uses the measured size of envolvente, so it must run after layout. Before that, both
		// sizes are 0, max / tam is 0 and the loop adds a single stripe.
		final int anchura = envolvente.getWidth(), altura = envolvente.getHeight();

		RelativeLayout.LayoutParams parametros = new RelativeLayout.LayoutParams(
				anchura, altura);
		parametros.topMargin = 0;
		parametros.leftMargin = 0;
		rayas.setLayoutParams(parametros);
		int max = anchura;

		rayas.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams parametros2 = new RelativeLayout.LayoutParams(
				tam, RelativeLayout.LayoutParams.MATCH_PARENT);

		// Vertical stripes span the full height and are laid side by side across the width.
		// Horizontal ones span the full width and are stacked down the height.
		if (horizontal) {
			parametros2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, tam);
			max = altura;
			rayas.setOrientation(LinearLayout.VERTICAL);
		}

		int es = 1;

		// The <= adds one extra stripe so any remainder is covered. For example, width 300 and tam
		// 25 give i from 0 to 12, which is 13 stripes starting with colorFondo1; width 310 also
		// gives 13 stripes, the last one partly clipped.
		for (int i = 0; i <= max / tam; i++) {
			ImageView raya = new ImageView(Mensaje.this);
			if (es == 1)
				raya.setBackgroundColor(colorFondo1);
			else
				raya.setBackgroundColor(colorFondo2);

			raya.setLayoutParams(parametros2);
			rayas.addView(raya);
			if (es == 1) {
				es = 0;
			} else
				es = 1;

		}
		// The stripes are children of rayas, so the text is raised above them to stay visible.
		contenido.bringToFront();
	}

	private void aplicarestilo() {
		// An index outside 0 to 10 leaves tf as it was, which is null on the first call.
		switch (font) {
		case 0:
			tf = Typeface.createFromAsset(getAssets(), "fonts/comic.ttf");
			break;
		case 1:
			tf = Typeface.SANS_SERIF;
			break;
		case 2:
			tf = Typeface.createFromAsset(getAssets(), "fonts/harryp.ttf");
			break;
		case 3:
			tf = Typeface.createFromAsset(getAssets(), "fonts/lucida.ttf");
			break;
		case 4:
			tf = Typeface.MONOSPACE;
			break;
		case 5:
			tf = Typeface.SERIF;
			break;
		case 6:
			tf = Typeface.createFromAsset(getAssets(), "fonts/mario.ttf");
			break;
		case 7:
			tf = Typeface.createFromAsset(getAssets(), "fonts/roboto.ttf");
			break;
		case 8:
			tf = Typeface.createFromAsset(getAssets(), "fonts/starwars.ttf");
			break;
		case 9:
			tf = Typeface.createFromAsset(getAssets(), "fonts/terminator.ttf");
			break;
		case 10:
			tf = Typeface.createFromAsset(getAssets(), "fonts/simpson.ttf");
			break;
		}
		contenido.setTypeface(tf);
		aplicarestilo2();
	}

	@SuppressLint("DefaultLocale")
	private void aplicarestilo2() {
		// Several fonts treat the flags specially. For font 6 bold means upper-case text and
		// lower-case otherwise, for font 8 bold swaps in a different asset file, and for font 10
		// bold is ignored. Only italic is applied as a typeface style in those cases.
		switch (font) {
		case 6:
			if (negrita) {
				contenido.setText(contenido.getText().toString().toUpperCase());
				if (cursiva)
					contenido.setTypeface(tf, Typeface.BOLD_ITALIC);
				else
					contenido.setTypeface(tf, Typeface.BOLD);

			} else {
				contenido.setText(contenido.getText().toString().toLowerCase());
				if (cursiva)
					contenido.setTypeface(tf, Typeface.ITALIC);
			}
			break;

		case 8:
			if (negrita) {
				tf = Typeface.createFromAsset(getAssets(),
						"fonts/starwarsn.ttf");
			} else
				tf = Typeface.createFromAsset(getAssets(), "fonts/starwars.ttf");
			if (cursiva)
				contenido.setTypeface(tf, Typeface.ITALIC);
			else
				contenido.setTypeface(tf, Typeface.NORMAL);
			break;
		case 10:
			if (cursiva)
				contenido.setTypeface(tf, Typeface.ITALIC);
			else
				contenido.setTypeface(tf, Typeface.NORMAL);
			break;
		default:
			if (negrita) {
				if (cursiva)
					contenido.setTypeface(tf, Typeface.BOLD_ITALIC);
				else
					contenido.setTypeface(tf, Typeface.BOLD);
			} else if (cursiva) {
				contenido.setTypeface(tf, Typeface.ITALIC);
			} else {
				contenido.setTypeface(tf);
			}
			break;

		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void build() {
		// getActionBar is only called on API 11 and above, where it exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	private void enviar() {
		// The share file always has the same internal name, and onResume deletes it when the user
		// comes back.
		File nombre = new File(getFilesDir(), "/mensaje.png");
		imagen = nombre;
		
		Bitmap bitmap = Bitmap.createBitmap(envolvente.getWidth(),
				envolvente.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Lays the view out at the origin so draw fills the bitmap from its top-left corner. PNG
		// is lossless, so the quality value 90 has no effect.
		envolvente.layout(0, 0, envolvente.getWidth(), envolvente.getHeight());
		envolvente.draw(canvas);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(nombre);
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.flush();
			fos.close();
			Intent enviar = new Intent(android.content.Intent.ACTION_SEND);
			enviar.setType("image/png");
			// Other apps may read the shared file, but not replace it.
			Runtime.getRuntime().exec(new String[] { "chmod", "644", imagen.getAbsolutePath() });
			Uri uri = Uri.fromFile(imagen);
			enviar.putExtra(Intent.EXTRA_STREAM, uri);
			boolean contestado = false;
			PackageManager packm = getPackageManager();
			// If no installed activity accepts an image/png send, the chooser is skipped and the
			// file is deleted at once.
			int num = packm.queryIntentActivities(enviar, 0).size();
			if (num > 0)
				contestado = true;
			if (contestado) {
				startActivity(Intent.createChooser(enviar,
						getString(R.string.chooser)));
			} else
				imagen.delete();
		} catch (Exception e) {
			Toast.makeText(
					Mensaje.this,
					getResources().getString(R.string.error1),
					Toast.LENGTH_LONG).show();				
			// On failure the stream is closed, if it was opened, and the partial file is removed
			// so nothing half-written is left.
			if (nombre.exists()) {
				try {
					if (fos != null)
						fos.close();
					nombre.delete();
				} catch (Exception ex) {
				}
			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void save() {
		// The file name has second precision, so two saves within the same second share a name,
		// and the second one overwrites the first.
		String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

		File element = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				getResources().getString(R.string.app_name));
		// Creates Pictures/<app name> if needed. The result is not checked, so a failure to create
		// it shows up later as an error toast from the write.
		element.mkdirs();

		String save = element.getPath() + "/" + timestamp + ".png";

		File image = new File(save);
		imagen = image;
		Bitmap bitmap = Bitmap.createBitmap(envolvente.getWidth(),
				envolvente.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		envolvente.layout(0, 0, envolvente.getWidth(), envolvente.getHeight());
		envolvente.draw(canvas);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(image);
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.flush();
			fos.close();
			Toast.makeText(Mensaje.this, getResources().getString(R.string.guardado) + " " + imagen.getParent(),Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			Toast.makeText(
					Mensaje.this,
					getResources().getString(R.string.error2),
					Toast.LENGTH_LONG).show();			
			if (imagen.exists()) {
				try {
					if (fos != null)
						fos.close();
					imagen.delete();
				} catch (Exception ex) {
				}
			}
		}

	}

	public boolean isExternalStorageMounted() {
		// MEDIA_MOUNTED means mounted with read and write access; a read-only card does not count.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState()))
			return true;
		else
			return false;
	}

	protected boolean equalizarclave(String key) {
		// A null key throws here. In checkPurchases that exception is caught and shown as a toast.
		if (key.equalsIgnoreCase(clave())) {
			return true;
		} else
			return false;
	}
	@Override
	public void onClick(View v) {
		// Any clicked view other than send is treated as save, so only these two buttons should
		// use this listener.
		if(v.getId() == R.id.send){
		    enviar();   
		    tracker.sendEvent("Mensaje", "Accion", "Enviar", null); 
		    tracker.sendEvent("Mensaje", "Logo", String.valueOf(eliminar), null);
		} else {
			if (isExternalStorageMounted()){ 
				save();
			    tracker.sendEvent("Mensaje", "Accion", "Guardar", null); 
			    tracker.sendEvent("Mensaje", "Logo", String.valueOf(eliminar), null);
			}
			else Toast.makeText(this, R.string.nosd, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mensaje);
		build();
		this.analytics = GoogleAnalytics.getInstance(this); //Analytics
		tracker = analytics.getTracker("UA-00000000-0"); //Analytics
		marca = (TextView) findViewById(R.id.marca);
		send = (Button) findViewById(R.id.send);
		save = (Button) findViewById(R.id.save);

		save.setOnClickListener(this);
		send.setOnClickListener(this);

		imagen = new File(getFilesDir(), "/mensaje.png");

		pref = getSharedPreferences("Opciones", MODE_PRIVATE);

		adView = new AdView(this);
		adView.setAdSize(AdSize.g);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.mensaje_linear);
		linearLayout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adView.setAdListener(new MensajeAdListener(this));

		contenido = (TextView) findViewById(R.id.mensaje_dialogo);

		// The launching Intent must carry the "Formato" bundle; without it metido is null and the
		// next line throws.
		Bundle metido = getIntent().getBundleExtra("Formato");
		contenido.setText(metido.getString("Text"));

		contenido.setTextSize(metido.getInt("Size", 28));

		contenido.setTextColor(metido.getInt("ColorTexto", getResources()
				.getColor(R.color.android_blue)));

		font = metido.getInt("Font", 7);

		negrita = metido.getBoolean("Bold", false);
		cursiva = metido.getBoolean("Italic", false);
		aplicarestilo();

		// The Estilo style is set first, and aplicarestilo2 runs again afterwards so the bold and
		// italic flags overwrite it in most branches.
		contenido.setTypeface(tf, metido.getInt("Estilo", Typeface.NORMAL));
		aplicarestilo2();
		envolvente = (RelativeLayout) findViewById(R.id.foto_dialogo);
		// A colour of 0 is the same as no value, so a fully transparent black background also
		// falls back to the default colour.
		if (metido.getInt("ColorFondo1", 0) != 0)
			envolvente.setBackgroundColor(metido.getInt("ColorFondo1", 0));
		else
			envolvente.setBackgroundColor(Color.parseColor("#FBFBF4"));
		if (metido.getBoolean("Lines", false)) {
			colorFondo1 = metido.getInt("ColorFondo1", Color.LTGRAY);
			colorFondo2 = metido.getInt("ColorFondo2", Color.DKGRAY);
			tam = metido.getInt("LineSize", 25);
			horizontal = metido.getBoolean("Horizontal", true);
			rayas = (LinearLayout) findViewById(R.id.rayas_dialogo);
			// Deferred by 100 ms so the work posted here runs after the first layout pass, when
			// envolvente has a real size.
			handler.postDelayed(exe, 100);
		}
		// Gives the logo text the same colour as the message.
		marca.setTextColor(contenido.getTextColors());
		
		// This one connection object is reused by each bindService call in onResume.
		serviceConnection = new MensajeServiceConnection(this);
		bound=false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mensaje, menu);
		borrarlogo = menu.findItem(R.id.quita_logo);
		eliminar = false;
		// Without a verified purchase the menu check always starts unchecked, whatever is stored
		// in the preference.
		if (billingReady) {
			eliminar = pref.getBoolean("eliminar", false);	
		}
		borrarlogo.setChecked(eliminar);
		return true;
	}

	@Override
	protected void onDestroy() {
		adView.destroy();
		if (billingService != null) {
			if (!bound) {	
			unbindService(serviceConnection);
			bound = true;
			}
		}
		super.onDestroy();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
					
		case android.R.id.home:
			finish();
			return true;
		case R.id.envio:
			enviar();
			tracker.sendEvent("Mensaje", "Accion", "Enviar", null);
			break;
		case R.id.guardado:
			if (isExternalStorageMounted()) {
				save();
				tracker.sendEvent("Mensaje", "Accion", "Guardar", null);
			}
			else Toast.makeText(this, R.string.nosd, Toast.LENGTH_LONG).show();
			break;
		case R.id.goback:
			finish();
			break;
		case R.id.quita_logo:
			if (billingReady) {
				eliminar = !eliminar;
				item.setChecked(eliminar);
				SharedPreferences.Editor editor;
				editor = pref.edit();
				editor.putBoolean("eliminar", eliminar);
				// commit writes synchronously, so checkPurchases reads the new value. That call
				// also queries purchases again and updates the logo.
				editor.commit();
				checkPurchases();
			} else {
				// Without a purchase, choosing this item opens Principal with the comprar flag set
				// and closes this screen.
				Intent ir = new Intent(this, Principal.class);
				ir.putExtra("comprar", true);
				startActivity(ir);
				finish();		
			}		
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		adView.pause();
		if (billingService != null) {
			if (!bound) {
			unbindService(serviceConnection);
			bound = true;
			}
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		adView.resume();
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Setting the package makes the service intent explicit, which newer Android versions
		// require for bindService.
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);	
		// Removes the PNG left by a previous share, so each return to this screen starts without
		// it.
		imagen = new File(getFilesDir(), "mensaje.png");
		if (imagen.exists())
			try {
				imagen.delete();
			} catch (Exception e) {
			}
		
		super.onResume();
	}

}
