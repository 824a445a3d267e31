/*
 * Drives the purchase flow against the billing object from AppCase and a local AppServer that
 * writes mail to a file. It covers restoring at start, the mail and code dialogs with their error
 * toasts, the owned-item path, toggling the logo once paid, and the way back from Mensaje.
 * PurchaseVerifier is also checked with fresh RSA keys. The server is stopped after every test so
 * the next one starts without it.
 */
package com.ralrilia.pasandoformato;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ralrilia.pasandoformato.errors.PurchaseVerifier;

import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.AppServer;
import host.BillingStandIn;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PurchaseTest extends AppCase {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void stopServer() {
		AppServer.stop();
	}

	static AlertDialog dialog() {
		// Takes the most recent AlertDialog and fails if it is not showing, so each step confirms
		// that its dialog is up.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	static String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// idle() runs whatever the click posted, such as the next dialog.
		idle();
	}

	static void type(AlertDialog dialog, int field, String text) {
		((EditText) dialog.findViewById(field)).setText(text);
	}

	@Test
	public void startRestoresThroughTheStandInAndStaysUnpaid() {
		Principal principal = launch();
		assertSame(billing, principal.billingService);
		assertNull("restored without an error", ShadowToast.getLatestToast());
		assertFalse(principal.purchased);
		Mensaje mensaje = start(Mensaje.class, new Intent(app, Mensaje.class)
				.putExtra("Formato", MensajeTest.format("Hola", 7, false, false)));
		assertSame(billing, mensaje.billingService);
		// Without a purchase the logo stays visible in Mensaje.
		assertEquals(View.VISIBLE, view(mensaje, R.id.logo).getVisibility());
	}

	@Test
	public void mailAndCodeVerificationLeadToTheBuyIntent() throws Exception {
		File mailbox = new File(folder.getRoot(), "buzon.txt");
		// Each delivered mail becomes one line in buzon.txt, and the test reads the code back from
		// there.
		AppServer.start(folder.getRoot(), mailbox);
		Principal principal = launch();
		shadowOf(principal).clickMenuItem(R.id.eliminar_logo);
		assertEquals(principal.getString(R.string.compra_title), title(dialog()));
		press(dialog(), DialogInterface.BUTTON_POSITIVE);

		AlertDialog mail = dialog();
		assertEquals(principal.getString(R.string.mail_titulo), title(mail));
		// Each row gives the first field, the second field and the expected string name. The rows
		// reach the checks in their order: empty fields, then different addresses (both valid),
		// then an invalid pattern.
		String[][] mistakes = { { "", "", "mail_vacio" }, { "ana@example.org", "eva@example.org", "mail_distinto" },
				{ "ana", "ana", "mail_invalido" } };
		for (String[] mistake : mistakes) {
			type(mail, R.id.mail1, mistake[0]);
			type(mail, R.id.mail2, mistake[1]);
			press(mail, DialogInterface.BUTTON_POSITIVE);
			assertTrue(mail.isShowing());
			assertEquals(principal.getString(principal.getResources().getIdentifier(mistake[2], "string",
					principal.getPackageName())), ShadowToast.getTextOfLatestToast());
		}
		type(mail, R.id.mail1, "ana@example.org");
		type(mail, R.id.mail2, "ana@example.org");
		press(mail, DialogInterface.BUTTON_POSITIVE);
		assertFalse(mail.isShowing());
		List<String> delivered = Files.readAllLines(mailbox.toPath());
		assertEquals(1, delivered.size());
		// The line starts with the address and a tab, and the first run of six digits after it is
		// taken as the code.
		Matcher code = Pattern.compile("^ana@example.org\t.*?(\\d{6})").matcher(delivered.get(0));
		assertTrue(delivered.get(0), code.find());

		AlertDialog codeDialog = dialog();
		assertEquals(principal.getString(R.string.confirma_mail), title(codeDialog));
		// Picks a value that differs from the real code, so this attempt is always rejected.
		type(codeDialog, R.id.codigo, "000000".equals(code.group(1)) ? "111111" : "000000");
		press(codeDialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(codeDialog.isShowing());
		assertEquals(principal.getString(R.string.codigo_incorrecto), ShadowToast.getTextOfLatestToast());
		// The negative button must bring back the mail dialog. The same code dialog is reused
		// below, and its Ok handler still compares against the stored code, which this step did
		// not remove.
		press(codeDialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(principal.getString(R.string.mail_titulo), title(dialog()));

		type(codeDialog, R.id.codigo, code.group(1));
		press(codeDialog, DialogInterface.BUTTON_POSITIVE);
		assertFalse(codeDialog.isShowing());
		assertEquals("bobAfybnqmf/psh", principal.prefs.getString("cm", null));
		// The buy flow is launched through an IntentSender with request code 1001.
		assertEquals(1001, shadowOf(principal).getLastIntentSenderRequest().requestCode);

		// A cancelled result and an OK result without data both end in failure dialogs and leave
		// purchased false.
		principal.onActivityResult(1001, Activity.RESULT_CANCELED, null);
		assertEquals(principal.getString(R.string.inapp_failed_text_cancel), shadowOf(dialog()).getMessage().toString());
		principal.onActivityResult(1001, Activity.RESULT_OK, null);
		assertEquals(principal.getString(R.string.inapp_failed_title), title(dialog()));
		assertFalse(principal.purchased);
	}

	@Test
	public void ownedItemOffersToRestoreWithTheMail() {
		// The item is reported as owned with the payload "otro", which differs from the stored
		// "cm". The test expects the already_owned message, and then the effect of
		// ResetCodeClickListener on its positive button.
		billing.own("remove_logo", "{\"developerPayload\":\"otro\"}", "firma");
		Principal principal = launch();
		principal.prefs.edit().putString("cm", "bobAfybnqmf/psh").commit();
		shadowOf(principal).clickMenuItem(R.id.eliminar_logo);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		AlertDialog owned = dialog();
		assertTrue(shadowOf(owned).getMessage().toString().endsWith(principal.getString(R.string.already_owned)));
		press(owned, DialogInterface.BUTTON_POSITIVE);
		assertFalse(principal.prefs.contains("cm"));
		assertEquals(principal.getString(R.string.mail_titulo), title(dialog()));
	}

	@Test
	public void purchasedItemTogglesTheLogoInBothScreens() {
		Principal principal = launch();
		// Setting purchased directly skips the billing flow; each eliminar_logo click then flips
		// "eliminar".
		principal.purchased = true;
		shadowOf(principal).clickMenuItem(R.id.eliminar_logo);
		assertTrue(principal.prefs.getBoolean("eliminar", false));
		shadowOf(principal).clickMenuItem(R.id.eliminar_logo);
		assertFalse(principal.prefs.getBoolean("eliminar", true));

		Mensaje mensaje = start(Mensaje.class, new Intent(app, Mensaje.class)
				.putExtra("Formato", MensajeTest.format("Hola", 7, false, false)));
		// With billingReady forced true, each quita_logo click flips the logo between GONE and
		// VISIBLE instead of leaving the screen.
		ReflectionHelpers.setField(mensaje, "billingReady", true);
		shadowOf(mensaje).clickMenuItem(R.id.quita_logo);
		assertEquals(View.GONE, view(mensaje, R.id.logo).getVisibility());
		shadowOf(mensaje).clickMenuItem(R.id.quita_logo);
		assertEquals(View.VISIBLE, view(mensaje, R.id.logo).getVisibility());
	}

	@Test
	public void mensajeWithoutPurchaseSendsToThePurchaseDialog() {
		Mensaje mensaje = start(Mensaje.class, new Intent(app, Mensaje.class)
				.putExtra("Formato", MensajeTest.format("Hola", 7, false, false)));
		shadowOf(mensaje).clickMenuItem(R.id.quita_logo);
		assertTrue(mensaje.isFinishing());
		Intent back = shadowOf(mensaje).getNextStartedActivity();
		// Without a purchase, Mensaje finishes and returns with "comprar" true; starting Principal
		// with that intent opens the purchase dialog at once.
		assertTrue(back.getBooleanExtra("comprar", false));
		Principal principal = start(Principal.class, back);
		assertEquals(principal.getString(R.string.compra_title), title(dialog()));
	}

	static String publicKey(KeyPair pair) {
		return Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
	}

	@Test
	public void verifierAcceptsOnlyTheKeysOwnSignatureOfTheSameText() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// A second generateKeyPair below gives an unrelated key for the rejection check.
		generator.initialize(2048);
		KeyPair pair = generator.generateKeyPair();
		String data = "{\"productId\":\"remove_logo\",\"developerPayload\":\"ana@example.org\"}";
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(pair.getPrivate());
		signer.update(data.getBytes("UTF-8"));
		String signature = Base64.getEncoder().encodeToString(signer.sign());

		assertTrue(PurchaseVerifier.verifyPurchase(publicKey(pair), data, signature));
		// A changed text, another key, an unparseable key, or an empty text or signature must each
		// return false.
		assertFalse(PurchaseVerifier.verifyPurchase(publicKey(pair), data.replace("ana", "eva"), signature));
		assertFalse(PurchaseVerifier.verifyPurchase(publicKey(generator.generateKeyPair()), data, signature));
		assertFalse(PurchaseVerifier.verifyPurchase("no es una clave", data, signature));
		assertFalse(PurchaseVerifier.verifyPurchase(publicKey(pair), "", signature));
		assertFalse(PurchaseVerifier.verifyPurchase(publicKey(pair), data, ""));
	}
}
