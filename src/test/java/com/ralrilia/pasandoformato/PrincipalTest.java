/*
 * Tests the editing screen Principal: tabs and defaults at launch, the send button, themed fonts,
 * size bars, background stripes, both colour picker paths, the bundle sent to Mensaje, the menu
 * and the ad. The static helpers read what a view actually shows (its ColorDrawable colour,
 * drawable resource or font file), so assertions compare rendered values, not just fields.
 */
package com.ralrilia.pasandoformato;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PrincipalTest extends AppCase {

	static int background(View view) {
		// A background that is not a ColorDrawable fails the test with a ClassCastException.
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	static int drawableId(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	static String fontFile(Typeface typeface) {
		// Tests match the end of the family name, for example "fonts/roboto.ttf", because the name
		// holds the asset path.
		return shadowOf(typeface).getFontDescription().getFamilyName();
	}

	@Test
	public void launcherOpensTheEditingScreen() {
		Principal principal = launch();
		TabHost tabs = view(principal, R.id.pestanyas);
		assertEquals("Tab1", tabs.getCurrentTabTag());
		tabs.setCurrentTab(1);
		assertEquals("Tab2", tabs.getCurrentTabTag());
		// At launch the preview shows the ejemplo text in font 7, the send button shows no_send,
		// and the message field has focus.
		assertEquals(principal.getString(R.string.ejemplo), principal.sampleText.getText().toString());
		assertEquals(7, ((Spinner) view(principal, R.id.texto_fuente)).getSelectedItemPosition());
		assertTrue(fontFile(principal.sampleText.getTypeface()).endsWith("fonts/roboto.ttf"));
		assertEquals(R.drawable.no_send, drawableId(principal.sendButton));
		assertTrue(principal.messageEdit.isFocused());
	}

	@Test
	public void sendButtonFollowsTheMessage() {
		Principal principal = launch();
		principal.messageEdit.setText("Hola");
		assertEquals(R.drawable.send, drawableId(principal.sendButton));
		assertTrue(principal.sendButton.hasOnClickListeners());
		principal.messageEdit.setText("");
		assertEquals(R.drawable.no_send, drawableId(principal.sendButton));
		// An empty message removes the click listener as well as swapping the icon.
		assertFalse(principal.sendButton.hasOnClickListeners());
	}

	@Test
	public void themedFontsSetTheirColoursAndRules() {
		Principal principal = launch();
		Spinner fonts = view(principal, R.id.texto_fuente);
		CheckBox bold = view(principal, R.id.texto_bold);
		fonts.setSelection(2);
		// Spinner selection callbacks are posted, so idle() runs them before the preview is read.
		idle();
		assertEquals(Color.parseColor("#ACB2B6"), principal.sampleText.getCurrentTextColor());
		assertEquals(Color.BLACK, background(principal.backgroundLayout));
		// Font 2 sets grey text and a black background, and ticks the background box.
		assertTrue(((CheckBox) view(principal, R.id.usar_fondo)).isChecked());

		fonts.setSelection(6);
		idle();
		assertEquals(Color.parseColor("#6888F8"), background(principal.backgroundLayout));
		// Font 6 ties case to bold: lower case without bold, upper case with it.
		assertEquals(principal.getString(R.string.ejemplo).toLowerCase(), principal.sampleText.getText().toString());
		bold.setChecked(true);
		assertEquals(principal.getString(R.string.ejemplo).toUpperCase(), principal.sampleText.getText().toString());

		fonts.setSelection(8);
		idle();
		// Font 8 keeps bold checked. Bold chooses the starwarsn file and plain chooses starwars,
		// instead of changing the style.
		assertTrue(bold.isChecked());
		assertTrue(fontFile(principal.sampleText.getTypeface()).endsWith("fonts/starwarsn.ttf"));
		bold.setChecked(false);
		assertTrue(fontFile(principal.sampleText.getTypeface()).endsWith("fonts/starwars.ttf"));

		fonts.setSelection(10);
		idle();
		assertFalse(bold.isEnabled());
		// Font 10 both disables and clears bold.
		assertFalse(bold.isChecked());

		// A colour the user picked stays when another themed font is chosen.
		new PrincipalColorListener(principal).onColorChanged(Color.RED);
		fonts.setSelection(9);
		idle();
		assertEquals(Color.RED, principal.sampleText.getCurrentTextColor());
	}

	@Test
	public void boldAndItalicStyleThePreview() {
		Principal principal = launch();
		CheckBox bold = view(principal, R.id.texto_bold);
		CheckBox italic = view(principal, R.id.texto_italic);
		bold.setChecked(true);
		assertEquals(Typeface.BOLD, principal.sampleText.getTypeface().getStyle());
		italic.setChecked(true);
		assertEquals(Typeface.BOLD_ITALIC, principal.sampleText.getTypeface().getStyle());
		((Spinner) view(principal, R.id.texto_fuente)).setSelection(3);
		idle();
		// Switching to font 3 keeps both styles applied.
		assertEquals(Typeface.BOLD_ITALIC, principal.sampleText.getTypeface().getStyle());
		bold.setChecked(false);
		assertEquals(Typeface.ITALIC, principal.sampleText.getTypeface().getStyle());
		italic.setChecked(false);
		assertEquals(Typeface.NORMAL, principal.sampleText.getTypeface().getStyle());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void sizeBarsSetThePreviewAndNeverStayAtZero() {
		Principal principal = launch();
		SeekBar size = view(principal, R.id.texto_tamano);
		SeekBar lines = view(principal, R.id.tamano_line);
		size.setProgress(40);
		assertEquals("40", ((android.widget.TextView) view(principal, R.id.numerito)).getText().toString());
		// Under xhdpi the density is 2, so a progress of 40 becomes 80 px.
		assertEquals(40f * principal.getResources().getDisplayMetrics().density,
				principal.sampleText.getTextSize(), 0.01f);
		size.setProgress(0);
		lines.setProgress(0);
		// Zero is corrected only when tracking stops. One call with the size bar must raise both
		// bars to 1 and update numerito2.
		principal.onStopTrackingTouch(size);
		assertEquals(1, size.getProgress());
		assertEquals(1, lines.getProgress());
		assertEquals("1", ((android.widget.TextView) view(principal, R.id.numerito2)).getText().toString());
	}

	@Test
	public void backgroundAndStripesInBothDirections() {
		Principal principal = launch();
		((CheckBox) view(principal, R.id.usar_fondo)).setChecked(true);
		// Checking usar_fondo paints fondoColor and makes the two-colours box visible.
		assertEquals(principal.fondoColor, background(principal.backgroundLayout));
		assertEquals(View.VISIBLE, principal.twoColorsCheck.getVisibility());
		principal.twoColorsCheck.setChecked(true);
		LinearLayout stripes = stripes(principal.backgroundLayout);
		// Stripes are horizontal by default, so their LinearLayout stacks vertically.
		assertEquals(LinearLayout.VERTICAL, stripes.getOrientation());
		// 200 dp high with stripes of 25 px: 200 / 25 + 1.
		assertEquals(principal.backgroundLayout.getHeight() / 25 + 1, stripes.getChildCount());
		assertEquals(principal.fondoColor, background(stripes.getChildAt(0)));
		assertEquals(principal.secondaryColor, background(stripes.getChildAt(1)));

		((RadioButton) view(principal, R.id.fondo_vertical)).setChecked(true);
		stripes = stripes(principal.backgroundLayout);
		assertEquals(LinearLayout.HORIZONTAL, stripes.getOrientation());
		assertEquals(principal.backgroundLayout.getWidth() / 25 + 1, stripes.getChildCount());
		((SeekBar) view(principal, R.id.tamano_line)).setProgress(50);
		// Changing tamano_line rebuilds the stripes at once; for a width of 480 the count goes
		// from 480 / 25 + 1 = 20 to 480 / 50 + 1 = 10.
		assertEquals(principal.backgroundLayout.getWidth() / 50 + 1, stripes(principal.backgroundLayout).getChildCount());

		principal.twoColorsCheck.setChecked(false);
		// Unchecking two colours removes the stripes layout entirely, so the lookup returns null.
		assertNull(stripes(principal.backgroundLayout));
	}

	static LinearLayout stripes(RelativeLayout preview) {
		// The first LinearLayout child of the preview is taken as the stripes; null when there is
		// none.
		for (int i = 0; i < preview.getChildCount(); i++)
			if (preview.getChildAt(i) instanceof LinearLayout)
				return (LinearLayout) preview.getChildAt(i);
		return null;
	}

	@Test
	public void presetColourReachesThePreviewText() {
		Principal principal = launch();
		view(principal, R.id.texto_color).performClick();
		ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
		int red = Color.parseColor("#FF4444");
		// Each preset swatch is found by using its colour value as the view id.
		picker.findViewById(red).performClick();
		// The colour is confirmed with the positive button; both the preview text and textColor
		// must then hold it.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(red, principal.sampleText.getCurrentTextColor());
		assertEquals(red, principal.textColor);
	}

	@Test
	public void customColourFromWheelAndSliderReachesTheBackground() {
		Principal principal = launch();
		((CheckBox) view(principal, R.id.usar_fondo)).setChecked(true);
		principal.tabHost.setCurrentTab(1);
		view(principal, R.id.fondo_color).performClick();
		ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
		((TabHost) picker.findViewById(R.id.color_pestanya)).setCurrentTab(1);
		idle();
		// The second picker tab must show the brightness slider.
		assertEquals(View.VISIBLE, picker.findViewById(R.id.slider).getVisibility());
		// The wheel is looked up by view id 1.
		View wheel = picker.findViewById(1);
		ColorSlider slider = picker.brightnessBar;
		// Right of the centre is hue 180; the slider's middle is half brightness.
		touch(wheel, wheel.getWidth() - 10, wheel.getHeight() / 2);
		touch(slider, slider.getWidth() / 2, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		float[] hsv = new float[3];
		Color.colorToHSV(background(principal.backgroundLayout), hsv);
		// The tolerances allow for a touch landing on a whole pixel rather than at the exact angle
		// and height.
		assertEquals(180f, hsv[0], 3f);
		assertEquals(0.5f, hsv[2], 0.02f);
		assertEquals(principal.fondoColor, background(principal.backgroundLayout));
	}

	static void touch(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		// Only ACTION_DOWN is sent, so the wheel and slider must take the colour from the down
		// event alone.
		view.dispatchTouchEvent(down);
	}

	@Test
	public void sendOpensMensajeWithTheFormat() {
		Principal principal = launch();
		((CheckBox) view(principal, R.id.texto_italic)).setChecked(true);
		principal.messageEdit.setText("Hola");
		principal.sendButton.performClick();
		Intent started = shadowOf(principal).getNextStartedActivity();
		assertEquals(Mensaje.class.getName(), started.getComponent().getClassName());
		Bundle format = started.getBundleExtra("Formato");
		assertEquals("Hola", format.getString("Text"));
		// The expected defaults are size 28, font 7, a transparent background and no lines. Italic
		// appears both as the Italic flag and as Estilo equal to Typeface.ITALIC.
		assertEquals(28, format.getInt("Size"));
		assertEquals(7, format.getInt("Font"));
		assertEquals(principal.textColor, format.getInt("ColorTexto"));
		assertTrue(format.getBoolean("Italic"));
		assertEquals(Typeface.ITALIC, format.getInt("Estilo"));
		assertEquals(Color.TRANSPARENT, format.getInt("ColorFondo1"));
		assertFalse(format.getBoolean("Lines"));
	}

	@Test
	public void menuOpensAboutAndExits() {
		Principal principal = launch();
		shadowOf(principal).clickMenuItem(R.id.about);
		assertEquals(About.class.getName(), shadowOf(principal).getNextStartedActivity().getComponent().getClassName());
		shadowOf(principal).clickMenuItem(R.id.salir);
		// salir finishes Principal and starts nothing.
		assertTrue(principal.isFinishing());
	}

	@Test
	public void adLoadScrollsAndAdClickIsTracked() {
		Principal principal = launch();
		// After the ad loads, the anuncio scroll view must have moved down from its top.
		assertTrue(((ScrollView) view(principal, R.id.anuncio)).getScrollY() > 0);
		assertAdClickTracked(view(principal, R.id.linear));
	}
}
