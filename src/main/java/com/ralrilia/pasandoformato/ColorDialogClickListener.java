/*
 * Handles the color dialog's buttons. Positive reports the dialog's currentColor to its
 * ColorListener. Negative closes the dialog. Neutral closes it and then reports -1.
 */
package com.ralrilia.pasandoformato;

import android.content.DialogInterface;

class ColorDialogClickListener implements DialogInterface.OnClickListener {
    final ColorPickerDialog dialog;

    ColorDialogClickListener(ColorPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // Positive does not dismiss here; an AlertDialog button closes the dialog by
                // itself after its listener returns.
                this.dialog.listener.onColorChanged(this.dialog.currentColor);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.dismiss();
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                dialog.dismiss();
                this.dialog.listener.onColorChanged(-1);
                break;
        }
    }
}
