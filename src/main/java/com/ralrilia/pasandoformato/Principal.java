/*
 * An Android activity where the user types a message and styles a live preview: font, bold and
 * italic, text size, text and background colours, and optional alternating colour stripes. The
 * send button packs these settings into a Bundle and opens Mensaje. The activity also binds to the
 * Play billing service to sell and restore a "remove_logo" item, shows the purchase, mail and code
 * dialogs, and compares a version string with the installed version code. Widget callbacks share
 * the colour fields, fontIndex, typeface and the sampleText view. buildPublicKey's helpers pass
 * intermediate results through the key fields, so their call order matters.
 */
package com.ralrilia.pasandoformato;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One instance is the listener for clicks, the spinner, the check boxes and radios, and both seek
 * bars, so each callback tells its source apart by view id.
 */
@SuppressWarnings("deprecation")
@SuppressLint({ "DefaultLocale", "InflateParams" })
public class Principal extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener,
	CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
	
	// The "Opciones" preferences, which hold the "eliminar", "update", "version" and "cm" entries
	// used below.
	SharedPreferences prefs;
	private AdView adView;
	ScrollView adScroll;
	
	TabHost tabHost;
	private GoogleAnalytics analytics;
	
	/*Menu*/
	private MenuItem eliminarLogoItem;
	// Whether the logo is removed. It is true only when purchased is set and the stored "eliminar"
	// flag is on. The menu item flips it.
	private boolean logoRemoved;
	// restorePurchases sets this to true when it finds a verified "remove_logo" purchase. Nothing
	// in this class sets it back to false.
	boolean purchased;
	
	// Parsed by checkForUpdate. altVersionFormat chooses between the ";"-separated layout and the
	// plain "name:code" layout.
	public String versionInfo;
	public boolean altVersionFormat = false;
	
	Principal instance;
	/*Servicio In App*/
	IInAppBillingService billingService;
	// Bound in onCreate and in every onResume, and unbound in onPause or onDestroy.
	ServiceConnection billingConnection = new BillingConnection(this);
	/*Vistas: Texto*/	
	EditText messageEdit;
	private TextView sizeLabel;
	private TextView lineSizeLabel;
	private Spinner fontSpinner;
	TextView sampleText;
	private CheckBox boldCheck;
	private CheckBox italicCheck;
	private SeekBar textSizeBar;

	/*Table Layout Colores fondo*/
	private TableRow fondoColorRow;
	private TableLayout linesTable;
	private CheckBox useBackgroundCheck;
	CheckBox twoColorsCheck;

	private RadioButton horizontalRadio;
	private RadioButton verticalRadio;
	private SeekBar lineSizeBar;
	private TableRow secondColorRow;
	/*Otras*/
	ImageView textColorView;
	ImageView fondoColorView;
	ImageView fondoColorView2;
	ImageView sendButton;

	/*Colores y tipografia*/
	int textColor;
	int fondoColor;
	int secondaryColor;
	private Typeface typeface = Typeface.DEFAULT;
	private int fontIndex = 0;
	Tracker tracker;
	
	// onClick sets this to false for the first background swatch and to true for the second, just
	// before the colour picker opens.
	Boolean secondColorSelected = false;
	private RelativeLayout.LayoutParams fullLayoutParams;
	RelativeLayout backgroundLayout;
	private LinearLayout linesLayout;
	// While false, choosing a themed font (positions 2, 6, 8, 9, 10) overwrites the text and
	// background colours. resetLayoutSize clears it.
	Boolean colorsCustomized = false;
	// Makes onResume post delayedTask only on the first resume.
	private boolean firstResume = true;

	private Handler handler=new Handler();
	private Runnable delayedTask = new PrincipalRunnable(this);
	
    private File mensajeFile;

	// keyPrefix, keySuffix, keyTag and keyParts are written as side effects by extractKey,
	// combineKeys and decodeSegment, and read by later steps of buildPublicKey.
	private String keyPrefix="";
	private String keySuffix="";
	private String keyTag="";
	private String[] keyParts={"kjsASRHA029//kszzaa859","/kfnvoAFH74VDG11/g"};
	
	int latestVersion=0;
	// Set from the "comprar" intent extra. onCreateOptionsMenu then starts the logo toggle at
	// once.
	private boolean purchaseRequested = false;

	// Set after unbinding, so that onDestroy does not unbind again after onPause has done so.
	private boolean serviceUnbound=false;

	// The key that the app's server calls send with every request.
	static final String SERVER_KEY = "KDBC!~pCZD@M+f2aAc";

	// Pins the scroll view's height and the background layout's size to their current measured
	// pixel sizes, and clears colorsCustomized. Before the first layout pass these sizes are zero.
	final void resetLayoutSize(){
		ScrollView mScroll=(ScrollView)findViewById(R.id.scrollppal);
		mScroll.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				mScroll.getHeight()));
		TableLayout.LayoutParams mParams= new TableLayout.LayoutParams(backgroundLayout.getWidth(),
				backgroundLayout.getHeight());
		backgroundLayout.setLayoutParams(mParams);
		colorsCustomized =false;
	}
	
	// onCreate never gives the send button a click listener, so taps on it do nothing until this
	// runs.
	final void bindSendButton(){
		sendButton.setOnClickListener(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_principal);
		adScroll=(ScrollView)findViewById(R.id.anuncio);
		/*Inicializo la libreria analytics*/
		analytics = GoogleAnalytics.getInstance(this);
			/*El objeto tracker de analytics utiliza el codigo generado para esta aplicacion*/
		tracker = analytics.getTracker("UA-00000000-0");
		
		// Removes an image left in the app's files directory from an earlier run. Any failure to
		// delete it is ignored.
		mensajeFile = new File(getFilesDir(), "mensaje.png");
		if (mensajeFile.exists())
            try { mensajeFile.delete(); } catch (Exception e) {}

		prefs = getSharedPreferences("Opciones", MODE_PRIVATE);
		
		/*Layout Lineas, compartido por el horizontal y el vertical*/
		linesLayout=new LinearLayout(this);
		/*Elementos que rigen la creacion de lineas de colores surperiores e izquierdas*/
		horizontalRadio=(RadioButton)findViewById(R.id.fondo_horizontal);
		verticalRadio=(RadioButton)findViewById(R.id.fondo_vertical);
		horizontalRadio.setOnCheckedChangeListener(this);
		verticalRadio.setOnCheckedChangeListener(this);
		
		/*TableRow y switch de colores de fondo*/
		fondoColorRow=(TableRow)findViewById(R.id.color_fondo);
		secondColorRow=(TableRow)findViewById(R.id.segundo_color);
		linesTable=(TableLayout)findViewById(R.id.lineas_fondo);
		useBackgroundCheck=(CheckBox)findViewById(R.id.usar_fondo);
		twoColorsCheck=(CheckBox)findViewById(R.id.dos_colores);
		useBackgroundCheck.setOnCheckedChangeListener(this);
		twoColorsCheck.setOnCheckedChangeListener(this);
		/*Elementos de tipografia*/
		fontSpinner= (Spinner) findViewById(R.id.texto_fuente);
		fontSpinner.setOnItemSelectedListener(this);
		// Position 7 is the Roboto case in onItemSelected, so that font is the starting choice.
		fontSpinner.setSelection(7);
		sampleText=(TextView) findViewById(R.id.ejemplo);
		sizeLabel=(TextView) findViewById(R.id.numerito);
		lineSizeLabel=(TextView) findViewById(R.id.numerito2);
		textSizeBar= (SeekBar) findViewById(R.id.texto_tamano);
		lineSizeBar=(SeekBar)findViewById(R.id.tamano_line);
		textSizeBar.setOnSeekBarChangeListener(this);
		lineSizeBar.setOnSeekBarChangeListener(this);
		/*ADS*/
		adView=new AdView(this);
		adView.setAdSize(AdSize.g);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		LinearLayout linearLayout=(LinearLayout)findViewById(R.id.linear);
		linearLayout.addView(adView);
		AdRequest adRequest= new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adView.setAdListener(new PrincipalAdListener(this));
		/*TabHost*/
		tabHost=(TabHost) findViewById(R.id.pestanyas);
		tabHost.setup();
		/*Texto*/
		TabHost.TabSpec spec1=tabHost.newTabSpec("Tab1");
		spec1.setIndicator(getResources().getString(R.string.formato_texto));
		spec1.setContent(R.id.formato_texto);
		tabHost.addTab(spec1);
		instance=this;
		/*Fondo*/
		TabHost.TabSpec spec2=tabHost.newTabSpec("Tab2");
		spec2.setIndicator(getResources().getString(R.string.formato_fondo));
		spec2.setContent(R.id.formato_fondo);
		tabHost.addTab(spec2);
		/*Por defecto la pestaña visible es la primera*/
		tabHost.setCurrentTab(0);
		/*Estilo*/
		boldCheck=(CheckBox)findViewById(R.id.texto_bold);
		italicCheck=(CheckBox)findViewById(R.id.texto_italic);
		boldCheck.setOnCheckedChangeListener(this);
		italicCheck.setOnCheckedChangeListener(this);
		
		/*LayoutParams completos y RelativeLayout original*/
		backgroundLayout=(RelativeLayout)findViewById(R.id.fondo);
		fullLayoutParams= new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		
		/*Lineas para la seleccion de color*/
		textColorView=(ImageView) findViewById(R.id.texto_color);
		fondoColorView=(ImageView) findViewById(R.id.fondo_color);
		fondoColorView2=(ImageView) findViewById(R.id.fondo_color2);
		textColorView.setOnClickListener(this);
		fondoColorView.setOnClickListener(this);
		fondoColorView2.setOnClickListener(this);
		/*Boton para enviar el mensaje*/
		sendButton=(ImageView)findViewById(R.id.enviar);
		/*Colores por defecto*/
		textColor=getResources().getColor(R.color.android_blue);
		fondoColor=0xFFCCCCCC;
		secondaryColor=0xFF888888;
		sampleText.setTextColor(textColor);
		textColorView.setBackgroundColor(textColor);
		fondoColorView.setBackgroundColor(fondoColor);
		fondoColorView2.setBackgroundColor(secondaryColor);
		messageEdit=(EditText)findViewById(R.id.mensaje);
		messageEdit.requestFocus();
		// InputWatcher is given this activity as it watches edits to the message text.
		messageEdit.addTextChangedListener(new InputWatcher(this));
	
		/*Conexion al servicio In App*/
    	bindService(new Intent(
    			"com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), 
    			billingConnection, Context.BIND_AUTO_CREATE);
	
		// Only a true "comprar" extra sets this. A missing extra leaves the default false.
		if (getIntent().getBooleanExtra("comprar", false))
			purchaseRequested = true;
	}
	
    // Splits key2 on separator, which is a regular expression, and takes characters 10 to 29 of
    // the second-to-last token. It splits that on "u", and the first two characters of the last
    // piece become keyTag. It then splits the first token on keyTag: the first piece becomes
    // keyPrefix, and the last piece plus the last token is returned. key1 is not read. A token
    // shorter than 30 characters throws.
    private String extractKey(String key1, String key2, String separator){
    	String[] tokens=key2.split(separator);
    	String[] parts=tokens[tokens.length-2].substring(10,30).split("u");
		keyTag=parts[parts.length-1].substring(0, 2);
		String[] tokens2=tokens[0].split(keyTag);
		String key3=tokens2[tokens2.length-1]+tokens[tokens.length-1];
		keyPrefix=tokens2[0];
		return key3;
    }
    
	// With superKey set, it splits key1 on key2 and joins the second-to-last token, extractKey's
	// result (which also sets the keyTag and keyPrefix fields) and the last token. Otherwise it
	// splits key1's last token on keyTag and returns key1's first token, then the last sub-token,
	// then the first sub-token.
	private String decodeKeyPart(String key1, String key2, String key3, 
			String keyTag, Boolean superKey){
		String keyPart;
    	if (superKey){
			String sep1=key2;	
    		String[] tokens1=key1.split(sep1);
    		// The keyTag parameter is passed here as the string to split. The keyTag field that
    		// extractKey writes is a different variable from this parameter.
    		keyPart=tokens1[tokens1.length-2]+extractKey(key3,keyTag,sep1)
    				+tokens1[tokens1.length-1];
    	}
    	else {
        	String sep2=key2;
    		String[] tokens2=key1.split(sep2);
        	String[] tokens22=tokens2[tokens2.length-1].split(keyTag);
        	String[] items={tokens2[tokens2.length-1],tokens2[0],tokens22[0],
        			tokens22[tokens22.length-1]};
    		keyPart=items[1]+items[items.length-1]+items[2];
    	}
    	return keyPart;
	}
	
	// Returns the first character of key1 followed by the last character of key3, and stores that
	// in keySuffix. key1 and key3 must be non-empty, and key4 must be at least key3.length() - 1
	// long, or substring throws.
	private String combineKeys(String key1, String key2, String key3, 
			String key4, String key5, String key6, Boolean superKey){
		String key2Concat=key2.substring(0, 1);
		String key2Concat2=String.valueOf(key2Concat);
		String key1Concat=key1.substring(0, 1);
		String key3Concat=key3.substring(key3.length()-1);
		String key4$=key4.substring(key3.length()-1);
		key4=key4$+key2Concat2;
		return keySuffix=key1Concat+key3Concat;
	}	
	
	// The "eliminar_logo" item is shown checked only when a purchase is known and the stored flag
	// is on. If a purchase was asked for, the toggle runs now, and it opens the purchase dialog
	// when nothing has been bought.
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.principal, menu);
		eliminarLogoItem=menu.findItem(R.id.eliminar_logo);
		logoRemoved = false;
		if (purchased)
			logoRemoved = prefs.getBoolean("eliminar", false);
		eliminarLogoItem.setChecked(logoRemoved);
		if (purchaseRequested)
			toggleLogoRemoval(menu.findItem(R.id.eliminar_logo));
		return true;
	}
    
	// Every branch ends in applyTextStyle, so font-specific rules such as case changes and
	// alternate font files are applied again after any box changes.
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()){
		case R.id.texto_bold:
			if (isChecked)
				if (italicCheck.isChecked())
					sampleText.setTypeface(sampleText.getTypeface(), Typeface.BOLD_ITALIC);
				else
					sampleText.setTypeface(sampleText.getTypeface(), Typeface.BOLD);
			else
				if (italicCheck.isChecked())
					sampleText.setTypeface(sampleText.getTypeface(), Typeface.ITALIC);
				else
					sampleText.setTypeface(typeface, Typeface.NORMAL);
			break;
		case R.id.texto_italic:
			if (isChecked)
				if (boldCheck.isChecked())
					sampleText.setTypeface(sampleText.getTypeface(), Typeface.BOLD_ITALIC);
				else
					sampleText.setTypeface(sampleText.getTypeface(), Typeface.ITALIC);
			else{
				if (boldCheck.isChecked())
					sampleText.setTypeface(sampleText.getTypeface(), Typeface.BOLD);
				else
					sampleText.setTypeface(typeface, Typeface.NORMAL);
			}
			break;
		case R.id.usar_fondo:
			if (isChecked){
				fondoColorRow.setVisibility(View.VISIBLE);
				twoColorsCheck.setVisibility(View.VISIBLE);
				backgroundLayout.setBackgroundColor(fondoColor);
				}
			else{
				fondoColorRow.setVisibility(View.GONE);
				twoColorsCheck.setVisibility(View.GONE);
				backgroundLayout.setBackgroundColor(Color.TRANSPARENT);
				// Unchecking this box fires this listener again for dos_colores, which hides the
				// second-colour row and removes the stripes.
				twoColorsCheck.setChecked(false);
			}
			break;
		case R.id.dos_colores:
			if (isChecked){
				secondColorRow.setVisibility(View.VISIBLE);
				linesTable.setVisibility(View.VISIBLE);
				rebuildLines();
			}
			else{
				secondColorRow.setVisibility(View.GONE);
				linesTable.setVisibility(View.GONE);
				backgroundLayout.removeView(linesLayout);
			}
			break;
		// Only changes to the horizontal radio rebuild the stripes. The vertical radio has no case
		// here.
		case R.id.fondo_horizontal:
			rebuildLines();
			break;
		}
		applyTextStyle();
	}
	
	@Override
	public void onClick(View view){
		if (view.getId()==sendButton.getId()){
			Bundle texto= new Bundle();
			// For font 6 the sent text is upper-cased when bold is checked and lower-cased
			// otherwise, which matches the preview rule in applyTextStyle.
			if (fontIndex==6){
				if (boldCheck.isChecked())
					texto.putString("Text", messageEdit.getText().toString().toUpperCase());
				else
					texto.putString("Text", messageEdit.getText().toString().toLowerCase());
			}
			else
				texto.putString("Text",messageEdit.getText().toString());
			texto.putInt("Size", textSizeBar.getProgress());
			texto.putInt("Font", fontIndex);
			texto.putInt("ColorTexto", textColor);
			texto.putInt("Estilo", sampleText.getTypeface().getStyle());
			texto.putBoolean("Bold", boldCheck.isChecked());
			texto.putBoolean("Italic", italicCheck.isChecked());
			// When the background box is off, the receiver gets a transparent first colour rather
			// than the stored one.
			if (useBackgroundCheck.isChecked())
				texto.putInt("ColorFondo1", fondoColor);
			else
				texto.putInt("ColorFondo1", Color.TRANSPARENT);
			// "ColorFondo2", "LineSize" and "Horizontal" are added only when stripes are on.
			// Otherwise "Lines" is false and these keys are absent.
			if (twoColorsCheck.isChecked()){
				texto.putBoolean("Lines", true);
				texto.putInt("ColorFondo2", secondaryColor);
				texto.putInt("LineSize", lineSizeBar.getProgress());
				texto.putBoolean("Horizontal", horizontalRadio.isChecked());
			}
			else
				texto.putBoolean("Lines", false);
			tracker.sendEvent("Pantalla Principal", "Ver Mensaje", 
					String.valueOf(fontSpinner.getSelectedItemPosition()), null);
			Intent segunda=new Intent(Principal.this,Mensaje.class);
			segunda.putExtra("Formato", texto);
			startActivity(segunda);
		}
		else{
			// The picker opens on the current colour of the tapped swatch. A view that matches
			// none of the three ids starts from 0xFF4488CC.
			int actualColor;
			switch (view.getId()) {
		    case R.id.texto_color:
		        actualColor=textColor;
		        break;
		    case R.id.fondo_color:
		        actualColor=fondoColor;
		        secondColorSelected=false;
		        break;
		    case R.id.fondo_color2:
		    	actualColor=secondaryColor;
		        secondColorSelected=true;
		        break;
		    default:
		    	actualColor=0xFF4488CC;
			}
			// Opaque black is handed to the picker as #01030F instead.
			if (actualColor==0xFF000000)
				actualColor=Color.parseColor("#01030F");
			ColorPickerDialog picker=new ColorPickerDialog(this, actualColor,
				new PrincipalColorListener(this));
			picker.show();
		}
	}

	@Override
	protected void onDestroy() {
		adView.destroy();
	    // Unbinds only if the service was connected and onPause has not already unbound it.
	    if (billingService != null && !serviceUnbound){
	    	unbindService(billingConnection);
	    	serviceUnbound = true;
	    }
		super.onDestroy();
	}

	// Each position sets the base typeface. Themed fonts also set preset colours unless the user
	// has customised them. Checking useBackgroundCheck fires onCheckedChanged, which shows the
	// colour row and paints fondoColor.
	@Override
	public void onItemSelected(AdapterView<?> spinner, View view, int position, long id) {
		switch(position){
		case 0:/*Comic Sans*/
			typeface=Typeface.createFromAsset(getAssets(), "fonts/comic.ttf");
			break;
		case 1:
			typeface=Typeface.SANS_SERIF;
			break;
		case 2:
			typeface=Typeface.createFromAsset(getAssets(), "fonts/harryp.ttf");
			if (!colorsCustomized){
				textColor=Color.parseColor("#ACB2B6");
				fondoColor=Color.parseColor("#000000");
				sampleText.setTextColor(textColor);
				backgroundLayout.setBackgroundColor(fondoColor);
				useBackgroundCheck.setChecked(true);
				textColorView.setBackgroundColor(textColor);
				fondoColorView.setBackgroundColor(fondoColor);
			}
			break;
		case 3://Lucida
			typeface=Typeface.createFromAsset(getAssets(), "fonts/lucida.ttf");
			break;
		case 4://Mono
			typeface=Typeface.MONOSPACE;
			break;
		case 5://Serif
			typeface=Typeface.SERIF;
			break;
		case 6://Mario
			// Checking and then unchecking fires onCheckedChanged twice, and leaves bold off when
			// this font is chosen.
			boldCheck.setChecked(true);
			boldCheck.setChecked(false);
			typeface=Typeface.createFromAsset(getAssets(), "fonts/mario.ttf");
			if (!colorsCustomized){
				textColor=Color.parseColor("#FFFFFF");
				fondoColor=Color.parseColor("#6888F8");
				sampleText.setTextColor(textColor);
				backgroundLayout.setBackgroundColor(fondoColor);
				useBackgroundCheck.setChecked(true);
				textColorView.setBackgroundColor(textColor);
				fondoColorView.setBackgroundColor(fondoColor);
			}
			break;
		case 7:/*Roboto*/
			typeface=Typeface.createFromAsset(getAssets(), "fonts/roboto.ttf");
			break;
		case 8:/*Star Wars*/
			typeface=Typeface.createFromAsset(getAssets(), "fonts/starwars.ttf");
			// This font starts with bold checked. Its bold look comes from a separate font file
			// chosen in applyTextStyle, not from a bold style.
			boldCheck.setChecked(true);
			if (!colorsCustomized){
				textColor=Color.parseColor("#E5B13A");
				fondoColor=Color.parseColor("#000000");
				sampleText.setTextColor(textColor);
				backgroundLayout.setBackgroundColor(fondoColor);
				useBackgroundCheck.setChecked(true);
				textColorView.setBackgroundColor(textColor);
				fondoColorView.setBackgroundColor(fondoColor);
			}
			break;
		case 9: //Terminator
			typeface=Typeface.createFromAsset(getAssets(), "fonts/terminator.ttf");
			if (!colorsCustomized){
				textColor=Color.parseColor("#CDE2F6");
				fondoColor=Color.parseColor("#000000");
				sampleText.setTextColor(textColor);
				backgroundLayout.setBackgroundColor(fondoColor);
				useBackgroundCheck.setChecked(true);
				textColorView.setBackgroundColor(textColor);
				fondoColorView.setBackgroundColor(fondoColor);
			}
			break;
		case 10: //Simpson
			typeface=Typeface.createFromAsset(getAssets(), "fonts/simpson.ttf");
			if (!colorsCustomized){
				textColor=Color.parseColor("#FDDB39");
				fondoColor=Color.parseColor("#40A7D0");
				sampleText.setTextColor(textColor);
				backgroundLayout.setBackgroundColor(fondoColor);
				useBackgroundCheck.setChecked(true);
				textColorView.setBackgroundColor(textColor);
				fondoColorView.setBackgroundColor(fondoColor);
			}
			break;
		}
		// applyTextStyle can replace typeface (Star Wars bold variant), so it must run before the
		// final setTypeface, which keeps the checked style (Star Wars' bold is its own file).
		fontIndex=position;
		applyTextStyle();
		// Bold is left out of the style for font 8. For example, Star Wars with both boxes checked
		// gets ITALIC only.
		sampleText.setTypeface(typeface, (boldCheck.isChecked() && fontIndex!=8 ? Typeface.BOLD : Typeface.NORMAL)
				| (italicCheck.isChecked() ? Typeface.ITALIC : Typeface.NORMAL));
	}

	@Override
	public void onNothingSelected(AdapterView<?> spinner) {
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
		case R.id.about:
			startActivity(new Intent(this,About.class));
			break;
		case R.id.salir:
			finish();
			break;
		case R.id.eliminar_logo:
			toggleLogoRemoval(item);
			break;
		}
		return true;
	}
	
	@Override
	protected void onPause() {
		adView.pause();
	    // The same guard as in onDestroy. After this, serviceUnbound stays true even though
	    // onResume binds again.
	    if (billingService != null && !serviceUnbound){
	    	unbindService(billingConnection);
	    	serviceUnbound = true;
	    }
		super.onPause();
	}

	// For the text bar, a positive progress becomes the size in dip. The preview TextView is then
	// replaced by a new one with the same text, pixel size, colours and style, and re-added last
	// so it draws above the stripes.
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
		if (seekBar.getId()==textSizeBar.getId()){
			sizeLabel.setText(String.valueOf(textSizeBar.getProgress()));
			if (textSizeBar.getProgress()>0)
				sampleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBar.getProgress());

			Typeface tipoActual=sampleText.getTypeface();
			CharSequence textoActual=sampleText.getText();
			ColorStateList colorActual=sampleText.getTextColors();
			// getTextSize returns pixels. For example, 24 dip at density 2.0 gives 48, which is
			// set back with COMPLEX_UNIT_PX so the size does not change.
			float tamanyoActual=sampleText.getTextSize();
			backgroundLayout.removeView(sampleText);
			sampleText=new TextView(this);
			sampleText.setText(textoActual);
			sampleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tamanyoActual);
			sampleText.setTextColor(colorActual);
			if (boldCheck.isChecked())if (italicCheck.isChecked()) sampleText.setTypeface(tipoActual,Typeface.BOLD_ITALIC);
				else sampleText.setTypeface(tipoActual, Typeface.BOLD);
			else if (italicCheck.isChecked()) sampleText.setTypeface(tipoActual, Typeface.ITALIC);
				else sampleText.setTypeface(tipoActual);
				sampleText.setGravity(Gravity.CENTER);
				sampleText.setLayoutParams(fullLayoutParams);
			applyTextStyle();
			backgroundLayout.addView(sampleText,fullLayoutParams);
		}
		else{
			lineSizeLabel.setText(String.valueOf(lineSizeBar.getProgress()));
			// Skipped at zero because rebuildLines divides by the line size.
			if (lineSizeBar.getProgress()>0)
				rebuildLines();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		adView.resume();
    	// Binds on every resume, which pairs with the unbind in onPause.
    	bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
    			billingConnection, Context.BIND_AUTO_CREATE);
		if (firstResume)
			handler.postDelayed(delayedTask, 400);
		firstResume = false;
		// ConsultaTask runs only above API level 8, and gets SERVER_KEY and the package name.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
	        new ConsultaTask(this).execute(SERVER_KEY,getPackageName());
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		/*Inicia la sesion de trackeo de la actividad en analytics*/
		EasyTracker.getInstance().activityStart(this);
		tracker.sendView("/Pantalla Principal");
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		/*Sin uso*/
	}

	@Override
	protected void onStop() {
		super.onStop();
		/*Finaliza la sesion de trackeo*/
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		/*Las barras no se dejan en 0*/
		if (textSizeBar.getProgress()==0) textSizeBar.setProgress(1);
		// Both bars are checked whichever one was released.
		if (lineSizeBar.getProgress()==0) lineSizeBar.setProgress(1);
	}

	// Replaces the stripe layout with one sized to the background's current pixel size. The
	// stripes alternate fondoColor and secondaryColor, starting with fondoColor. The line-size
	// progress must be above zero.
	final void rebuildLines(){
		backgroundLayout.removeView(linesLayout);
		linesLayout=new LinearLayout(this);
		linesLayout.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams linesParams= new RelativeLayout.LayoutParams(backgroundLayout.getWidth(),
				backgroundLayout.getHeight());
		linesParams.topMargin=0; linesParams.leftMargin=0;
		linesLayout.setLayoutParams(linesParams);
		backgroundLayout.addView(linesLayout);
		ImageView line;
		int reference=backgroundLayout.getWidth();
		// By default the stripes are vertical: each is progress pixels wide and full height, laid
		// out across the width.
		LayoutParams lineLayoutParams=new LayoutParams(lineSizeBar.getProgress(),LayoutParams.MATCH_PARENT);
		if (horizontalRadio.isChecked()){
			lineLayoutParams=new LayoutParams(LayoutParams.MATCH_PARENT,lineSizeBar.getProgress());
			reference=backgroundLayout.getHeight();
			linesLayout.setOrientation(LinearLayout.VERTICAL);
		}
		Boolean isPrimary=true;
		// Adds one stripe beyond width divided by size so that the stripes cover the whole area.
		// For example, width 300 and size 40 give 300/40 + 1 = 8 stripes, 320 px in total.
		for (int i=0;i<(reference/lineSizeBar.getProgress())+1;i++){
			line=new ImageView(this);
			if (isPrimary)
				line.setBackgroundColor(fondoColor);
			else
				line.setBackgroundColor(secondaryColor);
			line.setLayoutParams(lineLayoutParams);
			linesLayout.addView(line);
			isPrimary=!isPrimary;
		}
		// Keeps the preview text above the newly added stripes.
		sampleText.bringToFront();
	}
	
    // Resets the preview text to the sample string and re-enables bold on every call, then applies
    // per-font rules using fontIndex. Font 6 changes case, font 8 picks its normal or bold file
    // and applies only italic, and font 10 turns bold off.
    private void applyTextStyle(){
    	boldCheck.setEnabled(true);
    	sampleText.setText(R.string.ejemplo);
		switch (fontIndex)
		{
		case 6: 
			if (boldCheck.isChecked()) sampleText.setText(sampleText.getText().toString().toUpperCase());
			else sampleText.setText(sampleText.getText().toString().toLowerCase());
			break;
		case 8:
			if (boldCheck.isChecked()) typeface=Typeface.createFromAsset(getAssets(), "fonts/starwarsn.ttf");
			else typeface=Typeface.createFromAsset(getAssets(), "fonts/starwars.ttf");
			if (italicCheck.isChecked()) sampleText.setTypeface(typeface,Typeface.ITALIC);
			else sampleText.setTypeface(typeface,Typeface.NORMAL);
			break;
		case 10: 
			boldCheck.setEnabled(false);
			// Unchecking fires onCheckedChanged, which calls this method again. That nested call
			// returns, because unchecking an already unchecked box fires nothing.
			boldCheck.setChecked(false);
			if (italicCheck.isChecked()) sampleText.setTypeface(typeface,Typeface.ITALIC);
			else sampleText.setTypeface(typeface,Typeface.NORMAL);
			break;
		}
    }

    // In the default format the code is the number after the last ":" of the second ";" entry. For
    // example, "a;b:12" gives 12. In the alternate format it is the number after the last ":" of
    // the whole string. Any exception, such as a null string or a non-numeric code, is swallowed
    // and no dialog appears.
    public void checkForUpdate(){
    	try{
    		if (!altVersionFormat){
		    	String[] versiones=versionInfo.split(";");
		    	String[] versionSplit=versiones[1].split(":");
		    	int code =Integer.parseInt(versionSplit[versionSplit.length-1]);
		    	latestVersion=code;
		    	// A newer code also newer than the stored "version" forces "update" back to true.
		    	// The dialog shows whenever "update" is true, which is also the default.
		    	if (code>getPackageManager().getPackageInfo(getPackageName(), 0).versionCode){
		    		if(code>prefs.getInt("version", 0)){
		    			Editor propiedades=prefs.edit();
		    			propiedades.putBoolean("update",true);
		    			propiedades.commit();
		    		}
		    		AlertDialog alerta=buildUpdateDialog();
		    		if (prefs.getBoolean("update", true))
		    			alerta.show();
		    	}
		    }
	    	else
	    	{
	    		String[] versiones=versionInfo.split(":");
		    	int code =Integer.parseInt(versiones[versiones.length-1]);
		    	latestVersion=code;
		    	if (code>getPackageManager().getPackageInfo(
		    			getPackageName(), 0).versionCode){
		    		if(code>prefs.getInt("version", 0)){
		    			Editor propiedades=prefs.edit();
		    			propiedades.putBoolean("update",true);
		    			propiedades.commit();
		    		}
		    		AlertDialog alerta=buildUpdateDialog();
		    		if (prefs.getBoolean("update", true))
		    			alerta.show();
		    	}
	    	}
    	}
    	catch (Exception exception){
    	}
    }

    // A dialog with an update image and three buttons. The neutral button has no listener, so it
    // only dismisses; the positive and negative buttons go to UpdateListener and
    // UpdateClickListener.
    private AlertDialog buildUpdateDialog(){
    	ImageView view=new ImageView(this);
		view.setImageResource(R.drawable.update);
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		Builder builder=new AlertDialog.Builder(this);
		builder.setIcon(getResources().getDrawable(R.drawable.ic_launcher))
		.setTitle(R.string.updateAvaliable)
		.setView(view)
		.setPositiveButton(R.string.update,new UpdateListener(this))
		.setNeutralButton(R.string.update_dimiss,null)
		.setNegativeButton(R.string.update_never, new UpdateClickListener(this));
		return builder.create();
    }
    
    // Compares the purchase's developer payload, ignoring case, with the decoded stored key that
    // startPurchase sent. A null payload throws, and restorePurchases catches it.
    protected boolean isPayloadValid(String payload) {
    	String devPayload=readStoredKey();
    	return payload.equalsIgnoreCase(devPayload);
    }

    public void showToast(String motivoCompra){
    	Toast.makeText(this, motivoCompra, Toast.LENGTH_LONG).show();
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // 1001 is the request code that startPurchase uses. On RESULT_OK the purchases are queried
	    // again, and success is shown and persisted only if a verified "remove_logo" purchase was
	    // found.
	    if (requestCode == 1001){
	    	if (resultCode == Activity.RESULT_OK) {
	    		restorePurchases();
	    		if (purchased) {
	    			showBillingError(resultCode, true);	
	    			Editor propiedades=prefs.edit();
	    			propiedades.putBoolean("eliminar",true);
	    			propiedades.commit();
	    			logoRemoved = true;
	    		}
	    		else
	    			showBillingError(resultCode, false);
	    	}
	    	else 
	    		showBillingError(resultCode, false);
	    }
	    else super.onActivityResult(requestCode, resultCode, data);
	}

	// Codes 3 to 6 add a code and description to the generic failure text. Code 7 shows a restore
	// dialog and returns. A completed purchase replaces the title and text with the success
	// strings. Code 0, which is Activity.RESULT_CANCELED, shows the cancel text.
	private void showBillingError(int codigo, boolean compraRealizada){
	String titulo=getResources().getString(R.string.inapp_failed_title);
	String error=getResources().getString(R.string.inapp_failed_text_other);
	String codigoMensaje=codigo+"";
	switch (codigo) {
	case 3: 
		codigoMensaje+=": Billing API version is not supported for the type requested";
		error+="\n\n"+"Error Code "+codigoMensaje; break;
	case 4:
		codigoMensaje+=": Requested product is not available for purchase";
		error+="\n\n"+"Error Code "+codigoMensaje; break;
	case 5: 
		codigoMensaje+=": Developer Error";
		error+="\n\n"+"Error Code "+codigoMensaje; break;
	case 6: 
		codigoMensaje+=": Fatal error during the API action";
		error+="\n\n"+"Error Code "+codigoMensaje; break;
	case 7: /*Item already owned*/
		error+="\n\n"+getResources().getString(R.string.already_owned);
		AlertDialog dialog=new AlertDialog.Builder(this)
		.setTitle(titulo).setMessage(error)
		.setPositiveButton(R.string.restore_purchases, new ResetCodeClickListener(this))
		.setNegativeButton(R.string.cancelar, null).create();
		dialog.show(); return;
	}
	if (compraRealizada){
		tracker.sendEvent("Pantalla Principal",
				"Compras", "Quitar Logo", null);
		titulo=getResources().getString(R.string.inapp_succes_title);
		error=getResources().getString(R.string.inapp_succes_text);
	}
	// When a purchase is cancelled, resultCode is 0, so the cancel text replaces the message.
	// RESULT_OK (-1) without a purchase keeps the generic failure text.
	if (codigo==0)
		error=getResources().getString(R.string.inapp_failed_text_cancel);
	AlertDialog alerta=new AlertDialog.Builder(this).setTitle(titulo).setMessage(error)
			.setPositiveButton("Ok", null).create();
	alerta.show();
	}

	// Once purchased, each call flips the flag and persists it. Before any purchase, it stores
	// false and offers the "remove_logo" purchase.
	private void toggleLogoRemoval(MenuItem item){
		if (purchased){
			logoRemoved = (!logoRemoved ? true : false);
			item.setChecked(logoRemoved);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("eliminar", logoRemoved);
			editor.commit();
		}
		else {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("eliminar", false);
			editor.commit();
			showPurchaseDialog("remove_logo");
		}
	}
	
	// Builds the string that restorePurchases passes to PurchaseVerifier as the key. The order of
	// the steps matters. combineKeys sets keySuffix, the first decodeKeyPart sets keyTag and
	// keyPrefix through extractKey, and the second part reads those. The superKey decodeSegment
	// fills keyParts, which the last decodeSegment reads.
	private String buildPublicKey(){
		/*Reconstruye la clave publica de facturacion a partir de sus fragmentos*/
		String key1="pAiGqEHoNWR/PWZxXGv64839orMIRIDzzab4ABhb6CIWPb/p";
		String key2="l44nqN/BbEFAAOCAQ8AMIaa/g+RAtf4jvzCn1L7TVgKCAQEAg/+RAtf4j";
		String key3="bQ8AMIIBChK/E3Vgs0gGW4BjYffgg/OlGqEHoJIg+RAtf4eZN52hZamJEUEHmgKCAQZJwZtOwcezCgaal3rAU22wZ/tOwcezT";
		String key4="eZN52hZamJEUEHmgKCA";
		String key5="g+RAtf4eZN52hZae";
		String key6="";
		String key7="MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIzzDHrbi5cbcsqAJgLaR";
		/*El resultado de esta concatenacion no se usa*/
		new StringBuilder(key1).append(key2).append(key3).append(key4).append(key5).append(key6)
				.append(emptyKey(key7,key7,key7,key7,key7,key7,false)).toString();
		String firstPart=decodeKeyPart(key7,
				combineKeys("zgkqhkiG9w0BAQEFAAOCAQ8AMIIaaYnf",
						"UKIxfdFdYuDQH+p1zFuaaBCgKCAQEA1ejSK1bxq+ax3vp5JEzzx3vp5JEVJQKGCIfPT/O2n0WGtL",
						"DIK4M5hKE3zzamJEUEHz",
						"UKIxfdFdYuDQH+p1zFuaaBCgKCAQEA1ejSK1bxq+ax3vp5JEzzx3vp5JEVJQKGCIfPT/O2n0WGtL",
						"rq9BgJv470PQ32dKGs8S7vl/nivzuxM5zz4tIm9XN6nW3HFovMBv2HewIDAQABzzKYAVKGon6WxkayZfIIpNTlQJRt02A9F7z/U",
						"2paPE1/T7izfJFzzhvw/fDpEbBPAOLzspzcPoeh42p+/fqg7p8T",false),
				"2paPE1/T7izfJFzzhvw/fDpEbBPAOLzspzcPoeh42p+/fqg7p8T",
				"UKIxfdFdYuDQH+p1zFuaaBCgKCAQEA1ejSK1bxq+ax3vp5JEzzx3vp5JEVJQKGCIfPT/O2n0WGtL",true);
		String secondPart=keyPrefix+decodeKeyPart(
				"DwJmhMMa8+ALkwsrv3zzAfbkBVWthRzgEQw1mNCmPPaaHhD/jHHvuFYWir1qvrgf4OtmTF",
				keySuffix,key7,keyTag,false);
		String thirdPart=decodeSegment(
				"xreUcTDfu2uIwczaaWgtyXqUHPO6W4J13wyy/sOns16RjMeGkOaazmQ7OSuBrvFfrpqD",keyTag,
				combineKeys("zgkqhkiG9w0BAQEFAAOCAQ8AMIIaaYnf",
						"UKIxfdFdYuDQH+p1zFuaaBCgKCAQEA1ejSK1bxq+ax3vp5JEzzx3vp5JEVJQKGCIfPT/O2n0WGtL",
						"DIK4M5hKE3zzamJEUEHz",
						"UKIxfdFdYuDQH+p1zFuaaBCgKCAQEA1ejSK1bxq+ax3vp5JEzzx3vp5JEVJQKGCIfPT/O2n0WGtL",
						"rq9BgJv470PQ32dKGs8S7vl/nivzuxM5zz4tIm9XN6nW3HFovMBv2HewIDAQABzzKYAVKGon6WxkayZfIIpNTlQJRt02A9F7z/U",
						"2paPE1/T7izfJFzzhvw/fDpEbBPAOLzspzcPoeh42p+/fqg7p8T",false),
				"rq9BgJv470PQ32dKGs8S7vl/nivzuxM5zz4tIm9XN6nW3HFovMBv2HewIDAQABzzKYAVKGon6WxkayZfIIpNTlQJRt02A9F7z/U",
				true);
		String fourthPart=decodeSegment("Q8AeZN52hZamJEUEHmgKCAQXGv/64839ZMIIBChffKE3Vgs0gGW4BjYOlGq",
				combineKeys("zgkqhkiG9w0BAQEFAAOCAQ8AMIIaaYnf",
						"UKIxfdFdYuDQH+p1zFuaaBCgKCAQEA1ejSK1bxq+ax3vp5JEzzx3vp5JEVJQKGCIfPT/O2n0WGtL",
						"DIK4M5hKE3zzamJEUEHz",
						"UKIxfdFdYuDQH+p1zFuaaBCgKCAQEA1ejSK1bxq+ax3vp5JEzzx3vp5JEVJQKGCIfPT/O2n0WGtL",
						"rq9BgJv470PQ32dKGs8S7vl/nivzuxM5zz4tIm9XN6nW3HFovMBv2HewIDAQABzzKYAVKGon6WxkayZfIIpNTlQJRt02A9F7z/U",
						"2paPE1/T7izfJFzzhvw/fDpEbBPAOLzspzcPoeh42p+/fqg7p8T",false),
				"2paPE1/T7izfJFzzhvw/fDpEbBPAOLzspzcPoeh42p+/fqg7p8T",
				"UKIxfdFdYuDQH+p1zFuaaBCgKCAQEA1ejSK1bxq+ax3vp5JEzzx3vp5JEVJQKGCIfPT/O2n0WGtL",false);
		// Every occurrence of the fixed marker is removed from the first part. The third part
		// loses its first 35 and last 18 characters before everything is joined.
		String cleanFirstPart=firstPart.replace("Ex3vp5J", "");
		String trimmedThirdPart=thirdPart.substring(35, thirdPart.length()-18);
		return cleanFirstPart+secondPart+trimmedThirdPart+fourthPart;
	}

	// With superKey set, it splits key1 on "z" plus key2 and builds the last token, first token,
	// "z", key4's first piece split on key3, and key1's second token. It also stores two pieces of
	// key4 in keyParts. Otherwise it splits key3 on key2 and returns the last token, keyParts[0],
	// the first token and keyParts[1].
	private String decodeSegment(String key1, String key2, String key3, String key4, Boolean superKey){
		String segmento;
		if (superKey)
    	{
    		String[] tokens=key1.split("z"+key2);
    		segmento=tokens[tokens.length-1]+tokens[0]+"z";
    		String[] tokens3=key4.split(key3);
    		String[] items={tokens3[0],tokens3[tokens3.length-1],segmento,tokens3[1]};
    		segmento+=items[0]+tokens[1];
    		keyParts[0]="z"+items[1];
    		keyParts[1]=items[items.length-1];
    	}
    	else {
    		String[] tokens=key3.split(key2);
    		String[] items={keyParts[1],tokens[0]};    		
    		segmento=tokens[tokens.length-1]+keyParts[0]+
    				items[items.length-1]+items[0];
    	}
		return segmento;
	}
	
	// Reads the "cm" preference and lowers every byte by one before turning the bytes back into a
	// string. For example, a stored "b" becomes "a". Both conversions use the platform default
	// charset.
	private String readStoredKey(){
		String cm;
		cm=prefs.getString("cm", "false");
		byte[] savedKey=cm.getBytes();
		for (int i = 0; i < savedKey.length; ++i)
        {
				byte temp= --savedKey[i];
				savedKey[i] = temp;
        }
	    return new String(savedKey);
	}

   	// Ignores every argument and returns an empty string, so its one call adds nothing.
   	private String emptyKey(String part1, String part2, String part3, String part4, String part5, String part6, Boolean superKey){
   		String puntos="";
   		 return puntos;
    }

	// The positive button passes the item id to MailCheckClickListener. The negative button only
	// closes the dialog.
	private void showPurchaseDialog(String sku){
		Builder compra= new AlertDialog.Builder(this);		
		compra.setTitle(R.string.compra_title)
		.setMessage(R.string.compra_cuerpo)
		.setPositiveButton(R.string.compra_neutral,
				new MailCheckClickListener(this,sku))
		.setNegativeButton(R.string.compra_negative, null);
		AlertDialog dialog=compra.create();
		dialog.show();
	}

	// Asks billing API 3 for owned in-app items. An item counts only when its developer payload
	// matches the stored key, its signature verifies against buildPublicKey, and its id is
	// "remove_logo". Any exception, including an unconnected service, is shown in a toast.
	// logoRemoved is then recomputed from purchased and the stored flag.
	final void restorePurchases(){
		try{
    		String package_name=getPackageName();
    		Bundle queryPurchases=billingService.getPurchases(3, package_name, "inapp", null);
    		if (queryPurchases.getInt("RESPONSE_CODE")==0){
    			ArrayList<String> skus=queryPurchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
    			ArrayList<String> purchaseData=queryPurchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
    			ArrayList<String> signature=queryPurchases.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
    			for (int i = 0; i < purchaseData.size(); ++i)
    			{
    			    String purchase = purchaseData.get(i);
    			    JSONObject o = new JSONObject(purchase);
    			    String sign = signature.get(i);
    			    String sku = skus.get(i);
    			    // buildPublicKey runs again for each purchase checked, and overwrites the key
    			    // fields each time.
    			    if (isPayloadValid(o.getString("developerPayload")))
    			    	if(com.ralrilia.pasandoformato.errors.PurchaseVerifier.verifyPurchase(buildPublicKey(),
    			    			purchase, sign))
    			    		if (sku.equalsIgnoreCase("remove_logo"))
    			    			purchased=true;
    			}
    		}
    	}
    	catch (Exception exception){
    		Toast.makeText(this,exception.getMessage()+"\n"+exception.toString(), Toast.LENGTH_LONG).show();
    		exception.printStackTrace();
    	}
    	logoRemoved = false;
		if (purchased)
			logoRemoved = prefs.getBoolean("eliminar", false);
	}

	// Uses the decoded stored key as the developer payload, which isPayloadValid checks later.
	// Code 7 leads to the restore dialog, code 0 launches the purchase screen with request code
	// 1001, and any other code is ignored.
	final void startPurchase(String sku){
    	try{
    		Bundle buyIntentBundle=billingService.getBuyIntent(3, getPackageName(), sku, "inapp", readStoredKey());
    		int code=buyIntentBundle.getInt("RESPONSE_CODE");
            if(code == 7){
            	showBillingError(code, false);
            }    		
            if(code == 0){
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                startIntentSenderForResult(pendingIntent.getIntentSender(),1001,
                		new Intent(), Integer.valueOf(0),Integer.valueOf(0), Integer.valueOf(0)); 
            }
    	}
    	catch (Exception exception){
    		exception.printStackTrace();
    	}
	}

	// The "Ok" button is created with no listener. MailDialogShowListener receives the dialog and
	// both address fields when the dialog shows, so any check of the entries happens there.
	final void showMailDialog()
	{
		TableLayout layout = (TableLayout)getLayoutInflater()
	    		.inflate(R.layout.mail, null);
		AlertDialog dialog = new AlertDialog.Builder(this)
		    .setTitle(R.string.mail_titulo)
		    .setView(layout)
		    .setPositiveButton("Ok", null)
		    .setNegativeButton(R.string.cancelar, null).create();
		final EditText mail1 = (EditText)layout.findViewById(R.id.mail1);
		final EditText mail2 = (EditText)layout.findViewById(R.id.mail2);
		dialog.setOnShowListener(new MailDialogShowListener(this, dialog, mail1, mail2));
		mail1.requestFocus();
		dialog.show();
	}

	// Same pattern as showMailDialog, with one code field. The negative button goes to
	// ResetMailClickListener.
	final void showCodeDialog(){
		TableLayout layout = (TableLayout)getLayoutInflater()
	    		.inflate(R.layout.codigo, null);
		AlertDialog dialog = new AlertDialog.Builder(this)
		    .setTitle(R.string.confirma_mail)
		    .setView(layout)
		    .setPositiveButton("Ok", null)
		    .setNegativeButton(R.string.cambiar_mail, new ResetMailClickListener(this)).create();
		final EditText codigo = (EditText)layout.findViewById(R.id.codigo);
		dialog.setOnShowListener(new CodeDialogShowListener(this, dialog, codigo));
		dialog.show();
	}
}
