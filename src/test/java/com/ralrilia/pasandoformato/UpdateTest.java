/*
 * Checks the update prompt Principal shows from codes a local AppServer serves from a temporary
 * folder. serve() writes both files and starts or repoints the server, so it must come before the
 * launch; updateDialog() reports what is on screen.
 */
package com.ralrilia.pasandoformato;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;

import host.AppServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends AppCase {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The server's data: the app's latest code, and the message file's. */
	void serve(String versiones, String mensajes) throws Exception {
		Files.writeString(new File(folder.getRoot(), "versiones.txt").toPath(), versiones);
		Files.writeString(new File(folder.getRoot(), "mensajespersonalizados.txt").toPath(), mensajes);
		AppServer.start(folder.getRoot(), new File(folder.getRoot(), "buzon.txt"));
	}

	@After
	public void stopServer() {
		// Without this the server would keep answering in the next test, and
		// serverDownShowsNothing, which never calls serve(), needs nothing listening.
		AppServer.stop();
	}

	static AlertDialog updateDialog(Principal principal) {
		// The latest dialog lingers after it closes, so only a showing one counts; null means no
		// prompt, and the title check rejects any other dialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog == null || !dialog.isShowing())
			return null;
		assertEquals(principal.getString(R.string.updateAvaliable), shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	@Test
	public void newerCodeShowsTheDialogAndUpdateOpensTheStore() throws Exception {
		serve("com.ralrilia.pasandoformato:2\n", "mensajes:1");
		Principal principal = launch();
		AlertDialog dialog = updateDialog(principal);
		assertNotNull(dialog);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent store = shadowOf(principal).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.ralrilia.pasandoformato", store.getDataString());
	}

	@Test
	public void sameCodeShowsNothing() throws Exception {
		serve("com.ralrilia.pasandoformato:1\n", "mensajes:7");
		Principal principal = launch();
		// The app is listed, so its code 1 comes from versiones.txt and the 7 in the message file
		// is ignored.
		assertEquals(1, principal.latestVersion);
		assertNull(updateDialog(principal));
	}

	@Test
	public void neverKeepsTheDialogAwayUntilANewerCode() throws Exception {
		serve("com.ralrilia.pasandoformato:2\n", "mensajes:1");
		// A controller rather than launch(), so the same activity can be paused and resumed to run
		// the check again.
		ActivityController<Principal> controller = Robolectric.buildActivity(Principal.class).setup();
		idle();
		Principal principal = controller.get();
		updateDialog(principal).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertNull(updateDialog(principal));
		controller.pause().resume();
		idle();
		assertNull(updateDialog(principal));

		// The server is already running, so this only rewrites versiones.txt in the same folder;
		// code 3 outranks the declined 2.
		serve("com.ralrilia.pasandoformato:3\n", "mensajes:1");
		controller.pause().resume();
		idle();
		assertNotNull(updateDialog(principal));
	}

	@Test
	public void unknownAppFallsBackToTheMessageFile() throws Exception {
		// consulta.php answers ERROR for a package not in versiones.txt, so the app reads the
		// message file and takes 5.
		serve("com.example.other:9\n", "mensajes personalizados:5");
		Principal principal = launch();
		assertTrue(principal.altVersionFormat);
		assertEquals(5, principal.latestVersion);
		assertNotNull(updateDialog(principal));
	}

	@Test
	public void serverDownShowsNothing() {
		Principal principal = launch();
		assertNull(principal.versionInfo);
		assertNull(updateDialog(principal));
	}
}
