/*
 * Takes each slider color: it stores it in dialog.color, shows it in the preview, and paints the
 * positive button with it. The last step also sets currentColor, so OK reports this color.
 */
package com.ralrilia.pasandoformato;

import android.content.DialogInterface;

class SliderListener implements ColorListener {
    final ColorPickerDialog dialog;

    SliderListener(ColorPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onColorChanged(final Integer color) {
        dialog.color = color;
        dialog.preview.setBackgroundColor(color);
        dialog.setButtonColor(color, DialogInterface.BUTTON_POSITIVE);
    }
}
