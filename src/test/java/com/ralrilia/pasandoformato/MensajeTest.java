/*
 * Tests the screen that renders a formatted message. Each test starts Mensaje with a "Formato"
 * bundle built by format(). The checks cover text, font, style and colours, the stripe layout,
 * sharing and saving as PNG, closing, the ad click and the About screen.
 */
package com.ralrilia.pasandoformato;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MensajeTest extends AppCase {

	/**
	 * Each call starts a fresh activity, so one test can open several with different formats.
	 */
	Mensaje open(Bundle format) {
		return start(Mensaje.class, new Intent(app, Mensaje.class).putExtra("Formato", format));
	}

	/**
	 * Size is fixed at 40 and the background is transparent; tests override single keys
	 * afterwards.
	 */
	static Bundle format(String text, int font, boolean bold, boolean italic) {
		Bundle format = new Bundle();
		format.putString("Text", text);
		format.putInt("Size", 40);
		format.putInt("Font", font);
		format.putInt("ColorTexto", Color.RED);
		format.putBoolean("Bold", bold);
		format.putBoolean("Italic", italic);
		format.putInt("ColorFondo1", Color.TRANSPARENT);
		return format;
	}

	@Test
	public void showsTheMessageInItsFormat() {
		Bundle format = format("Hola", 3, true, false);
		Mensaje mensaje = open(format);
		TextView text = view(mensaje, R.id.mensaje_dialogo);
		assertEquals("Hola", text.getText().toString());
		// Size is in dp, so the expected pixel size is 40 times the display density.
		assertEquals(40f * mensaje.getResources().getDisplayMetrics().density, text.getTextSize(), 0.01f);
		assertEquals(Color.RED, text.getCurrentTextColor());
		// Font index 3 must load lucida and bold stays a bold style. A transparent ColorFondo1 is
		// drawn as #FBFBF4 on foto_dialogo, and the marca view takes the text colour.
		assertTrue(PrincipalTest.fontFile(text.getTypeface()).endsWith("fonts/lucida.ttf"));
		assertEquals(Typeface.BOLD, text.getTypeface().getStyle());
		assertEquals(Color.parseColor("#FBFBF4"), PrincipalTest.background(view(mensaje, R.id.foto_dialogo)));
		assertEquals(Color.RED, ((TextView) view(mensaje, R.id.marca)).getCurrentTextColor());

		format = format("Hola", 6, true, true);
		format.putInt("ColorFondo1", Color.BLUE);
		mensaje = open(format);
		text = view(mensaje, R.id.mensaje_dialogo);
		// With font 6 the case follows bold: upper case when bold, lower case otherwise, as the
		// next open shows.
		assertEquals("HOLA", text.getText().toString());
		assertEquals(Typeface.BOLD_ITALIC, text.getTypeface().getStyle());
		assertEquals(Color.BLUE, PrincipalTest.background(view(mensaje, R.id.foto_dialogo)));
		text = view(open(format("Hola", 6, false, true)), R.id.mensaje_dialogo);
		assertEquals("hola", text.getText().toString());
		assertEquals(Typeface.ITALIC, text.getTypeface().getStyle());

		mensaje = open(format("Hola", 8, true, true));
		text = view(mensaje, R.id.mensaje_dialogo);
		// Font 8 with bold selects the starwarsn file instead of a bold style, so only italic is
		// left in the typeface style.
		assertTrue(PrincipalTest.fontFile(text.getTypeface()).endsWith("fonts/starwarsn.ttf"));
		assertEquals(Typeface.ITALIC, text.getTypeface().getStyle());
	}

	@Test
	public void stripesAreLaidOutInTheChosenDirection() {
		Bundle format = format("Hola", 7, false, false);
		format.putInt("ColorFondo1", Color.YELLOW);
		// Horizontal false lays the stripes side by side, so the stripes LinearLayout is
		// HORIZONTAL.
		format.putBoolean("Lines", true);
		format.putInt("ColorFondo2", Color.GREEN);
		format.putInt("LineSize", 10);
		format.putBoolean("Horizontal", false);
		Mensaje mensaje = open(format);
		LinearLayout stripes = view(mensaje, R.id.rayas_dialogo);
		assertEquals(LinearLayout.HORIZONTAL, stripes.getOrientation());
		// One stripe per 10 px of width plus one for the remainder; for a width of 480 that is 480
		// / 10 + 1 = 49. Stripes alternate, starting with ColorFondo1.
		assertEquals(view(mensaje, R.id.foto_dialogo).getWidth() / 10 + 1, stripes.getChildCount());
		assertEquals(Color.YELLOW, PrincipalTest.background(stripes.getChildAt(0)));
		assertEquals(Color.GREEN, PrincipalTest.background(stripes.getChildAt(1)));

		format.putBoolean("Horizontal", true);
		stripes = view(open(format), R.id.rayas_dialogo);
		assertEquals(LinearLayout.VERTICAL, stripes.getOrientation());
	}

	static boolean isPng(File file) throws IOException {
		try (FileInputStream in = new FileInputStream(file)) {
			byte[] head = new byte[4];
			// Checks bytes 1 to 3 of the PNG signature, which read "PNG"; byte 0 is not examined.
			return in.read(head) == 4 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G';
		}
	}

	@Test
	public void shareWritesThePngAndOpensTheChooser() throws Exception {
		Mensaje mensaje = open(format("Hola", 7, false, false));
		File png = new File(mensaje.getFilesDir(), "mensaje.png");
		// With no app taking image/png, the send button must leave no file behind and start
		// nothing.
		view(mensaje, R.id.send).performClick();
		assertFalse("no app takes images: removed", png.exists());
		assertNull(shadowOf(mensaje).getNextStartedActivity());

		ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.Share");
		shadowOf(mensaje.getPackageManager()).addActivityIfNotPresent(viewer);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("image/png");
		shadowOf(mensaje.getPackageManager()).addIntentFilterForActivity(viewer, filter);
		// The file is created owner-only first, so the test can see sharing widen its permissions.
		Path file = Files.createFile(png.toPath(), PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------")));
		shadowOf(mensaje).clickMenuItem(R.id.envio);
		// Other apps get to read the shared file, never to replace it.
		for (int i = 0; i < 500 && !Files.getPosixFilePermissions(file).contains(PosixFilePermission.OTHERS_READ); i++)
			Thread.sleep(10);
		// The loop above waits up to 500 × 10 ms, about five seconds, for the others-read bit.
		// This assertion then requires exactly rw-r--r--, so any write bit for group or others
		// fails.
		assertEquals(PosixFilePermissions.fromString("rw-r--r--"), Files.getPosixFilePermissions(file));
		Intent chooser = shadowOf(mensaje).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The share intent inside the chooser carries a file URI to the same mensaje.png.
		assertEquals(android.net.Uri.fromFile(png), share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(isPng(png));
	}

	@Test
	public void saveWritesThePngUnderPicturesOrSaysThereIsNoStorage() throws IOException {
		Mensaje mensaje = open(format("Hola", 7, false, false));
		// The save button and the guardado menu item are exercised once each, one per storage
		// state.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		view(mensaje, R.id.save).performClick();
		assertEquals(mensaje.getString(R.string.nosd), ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(mensaje).clickMenuItem(R.id.guardado);
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				mensaje.getString(R.string.app_name));
		// Exactly one file must land in Pictures/<app name>. The toast is the guardado text, a
		// space, and that folder.
		File[] saved = folder.listFiles();
		assertEquals(1, saved.length);
		assertTrue(isPng(saved[0]));
		assertEquals(mensaje.getString(R.string.guardado) + " " + folder.getPath(), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void upAndGoBackFinish() {
		Mensaje mensaje = open(format("Hola", 7, false, false));
		// Both the action bar home item and the goback item must finish the activity.
		shadowOf(mensaje).clickMenuItem(android.R.id.home);
		assertTrue(mensaje.isFinishing());
		mensaje = open(format("Hola", 7, false, false));
		shadowOf(mensaje).clickMenuItem(R.id.goback);
		assertTrue(mensaje.isFinishing());
	}

	@Test
	public void adClickIsTracked() {
		assertAdClickTracked(view(open(format("Hola", 7, false, false)), R.id.mensaje_linear));
	}

	@Test
	public void aboutShowsItsTextAndAd() {
		About about = start(About.class, new Intent(app, About.class));
		LinearLayout ad = view(about, R.id.about_linear);
		TextView text = (TextView) ((LinearLayout) ad.getParent()).getChildAt(0);
		assertEquals(about.getString(R.string.about_texto), text.getText().toString());
		// The About text must be the first child of the parent of about_linear, so the ad
		// container comes after it.
		assertAdClickTracked(ad);
	}
}
