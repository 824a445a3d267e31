/*
 * Builds a color-picking AlertDialog with two tabs: grids of preset squares, and a custom hue
 * wheel with a brightness slider. A click on a square or a change of the slider goes through
 * setButtonColor, which stores currentColor and paints the OK button in that color. The wheel only
 * feeds the slider through PaletteListener, and the slider reports through SliderListener.
 * ColorDialogClickListener hands currentColor to the ColorListener when OK is pressed. The slider
 * row is shown only while the custom tab is open.
 */
package com.ralrilia.pasandoformato;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;

public class ColorPickerDialog extends AlertDialog implements View.OnClickListener,
		TabHost.OnTabChangeListener {

	private ColorWheel colorWheel;
	ColorSlider brightnessBar;
	private View contentView;
	View preview;
	private TabHost tabHost;
	/**
	 * The color that the positive button reports. Every setButtonColor call sets it, including the
	 * onStart reset to originalColor.
	 */
	int currentColor;
	/**
	 * The latest color from the slider, written by SliderListener.
	 */
	int color;
	private int originalColor;

	final ColorListener listener;

	private DialogInterface.OnClickListener clickListener = new ColorDialogClickListener(
			this);

	public ColorPickerDialog(Context context, int color,
			final ColorListener listener) {
		super(context);
		this.color = color;
		this.originalColor = color;
		this.listener = listener;
		contentView = getLayoutInflater().inflate(R.layout.color_dialog, null);

		// Hay que crear los colores predefinidos de forma dinámica
		TableLayout contenedor = (TableLayout) contentView
				.findViewById(R.id.predefinidos);

		// Parte dinámica
		int s = 1;
		int e = 1;
		TableRow fila;

		// Every square shares this one LayoutParams instance. Each square is a fourteenth of the
		// screen width on a side, e.g. 77 px on a 1080 px wide screen.
		TableRow.LayoutParams pms = new TableRow.LayoutParams(
				context.getResources().getDisplayMetrics().widthPixels / 14,
				context.getResources().getDisplayMetrics().widthPixels / 14);

		String[] colores = context.getResources().getStringArray(
				R.array.colores);

		// Convertir el espaciado a pixeles según la densidad
		DisplayMetrics metricas = context.getResources().getDisplayMetrics();
		// A 3 dp margin goes around each square, e.g. 9 px at density 3.
		int espaciado = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 3, metricas);

		// Pass 0 fills the android table in rows of 5, and pass 1 fills the mas table in rows of
		// 8. Both passes replace the contenedor and colores values set above.
		for (int i = 0; i < 2; i++) {
			fila = new TableRow(context);
			if (i == 0) {
				contenedor = (TableLayout) contentView
						.findViewById(R.id.android);
				colores = context.getResources().getStringArray(
						R.array.android_colors);
				e = s = 5;
			}
			if (i == 1) {
				contenedor = (TableLayout) contentView.findViewById(R.id.mas);
				colores = context.getResources().getStringArray(
						R.array.colores);
				e = s = 8;
			}
			for (int j = 0; j < colores.length; j++) {
				// e is the index that starts the next row: the full row is added and e moves on by
				// s. With 12 colors and s 5, rows break at 5 and 10, giving rows of 5, 5 and 2;
				// the last row is added after the loop.
				if (j == e) {
					contenedor.addView(fila);
					e += s;
					fila = new TableRow(context);
				}
				pms.setMargins(espaciado, espaciado, espaciado, espaciado);
				ImageView cuadro = new ImageView(context);
				cuadro.setLayoutParams(pms);
				cuadro.setImageResource(R.drawable.cuadro);
				cuadro.setScaleType(ImageView.ScaleType.FIT_XY);
				cuadro.setBackgroundColor(Color.parseColor(colores[j]));
				// The view id holds the color itself, so onClick reads the picked color back from
				// getId.
				cuadro.setId(Color.parseColor(colores[j]));
				fila.addView(cuadro);
				cuadro.setOnClickListener(this);
			}
			contenedor.addView(fila);
		}

		colorWheel = new ColorWheel(context);
		brightnessBar = new ColorSlider(context);
		int padding = (int) (20 * context.getResources().getDisplayMetrics().density);

		RelativeLayout.LayoutParams pms2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		RelativeLayout compartido = (RelativeLayout) contentView
				.findViewById(R.id.personalizados);

		colorWheel.setOnColorChangedListener(new PaletteListener(this));

		// Config;
		colorWheel.setColor(color);
		colorWheel.setId(1);

		// Añadir al layout
		compartido.addView(colorWheel, pms2);

		// The slider and preview frames are 50 dp tall plus a 1 dp black border on each side, e.g.
		// 104 px at density 2.
		int padding2 = (int) (1 * context.getResources().getDisplayMetrics().density);
		int altura = (int) (50 * context.getResources().getDisplayMetrics().density);
		FrameLayout marco = new FrameLayout(context);

		marco.setBackgroundColor(Color.BLACK);
		marco.setPadding(padding2, padding2, padding2, padding2);
		marco.setId(2);
		RelativeLayout.LayoutParams pms5 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, altura + padding2 * 2);
		pms5.bottomMargin = (int) (20 * context.getResources()
				.getDisplayMetrics().density);

		RelativeLayout compartido2 = (RelativeLayout) contentView
				.findViewById(R.id.slider);

		compartido2.addView(marco, pms5);

		// The full color, brightness included, is set before the listener is attached. That way
		// this first setColor does not reach SliderListener, which writes to preview, and preview
		// is still null here.
		brightnessBar.setColor(color, false);
		brightnessBar.setOnColorChangedListener(new SliderListener(this));
		marco.addView(brightnessBar);

		FrameLayout marco2 = new FrameLayout(context);
		marco2.setBackgroundColor(Color.BLACK);
		RelativeLayout.LayoutParams pms3 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, altura
						+ (padding2 * 2));
		marco2.setPadding(padding2, padding2, padding2, padding2);

		RelativeLayout compartido3 = (RelativeLayout) contentView
				.findViewById(R.id.resultado);

		compartido3.addView(marco2, pms3);

		preview = new View(context);
		preview.setBackgroundColor(color);
		marco2.addView(preview);

		// Botones para aceptar o cancelar
		setButton(DialogInterface.BUTTON_NEGATIVE,
				context.getString(R.string.cancelar), clickListener);

		setButton(DialogInterface.BUTTON_POSITIVE,
				context.getString(R.string.aceptar), clickListener);

		// Tab 0 is current at start, so the slider row begins hidden; onTabChanged toggles it
		// afterwards.
		compartido2.setVisibility(View.GONE);

		tabHost = (TabHost) contentView.findViewById(R.id.color_pestanya);
		// setup must run before addTab on a TabHost that was found with findViewById.
		tabHost.setup();

		// Crear los manejadores de pestaña
		TabHost.TabSpec spec = tabHost.newTabSpec("Tab1");
		spec.setIndicator(context.getResources().getString(R.string.predefinidos));
		spec.setContent(R.id.predefinidos);
		tabHost.addTab(spec);

		TabHost.TabSpec spec2 = tabHost.newTabSpec("Tab2");
		spec2.setIndicator(context.getResources().getString(R.string.personalizados));
		spec2.setContent(R.id.personalizados);
		tabHost.addTab(spec2);

		tabHost.setCurrentTab(0);
		tabHost.setOnTabChangedListener(this);

		setView(contentView, padding, padding, padding, padding);
	}

	/**
	 * Stores the color as currentColor and paints the given button with it. The label becomes a
	 * grey of inverted brightness so it stays readable, e.g. white gives black text, and a color
	 * with value 0.2 gives grey at value 0.8.
	 */
	final void setButtonColor(int sentColor, int sentWhich) {
		currentColor = sentColor;
		float[] hsv = { 0, 0, 0 };
		Color.colorToHSV(sentColor, hsv);
		hsv[1] = 0.f; // grey (no saturation)
		hsv[2] = 1f - hsv[2]; // invert
		this.getButton(sentWhich).setBackgroundColor(sentColor);
		this.getButton(sentWhich).setTextColor(Color.HSVToColor(hsv));
	}

	@Override
	public void onClick(View v) {
		// Only the preset squares register this listener, and their ids are colors, so getId is
		// the picked color.
		setButtonColor(v.getId(), DialogInterface.BUTTON_POSITIVE);
	}

	@Override
	protected void onStart() {
		// Runs each time the dialog starts, after the buttons exist. Both buttons show the
		// starting color and currentColor is reset to it, so pressing OK without a new pick
		// reports the starting color.
		setButtonColor(originalColor, DialogInterface.BUTTON_POSITIVE);
		setButtonColor(originalColor, DialogInterface.BUTTON_NEGATIVE);
		super.onStart();
	}

	@Override
	public void onTabChanged(String tabId) {
		RelativeLayout compartido2 = (RelativeLayout) contentView
				.findViewById(R.id.slider);
		// Tab 0 holds the presets; any other tab shows the slider row.
		if (tabHost.getCurrentTab() == 0) {
			compartido2.setVisibility(View.GONE);
		} else {
			compartido2.setVisibility(View.VISIBLE);
		}

	}
}
