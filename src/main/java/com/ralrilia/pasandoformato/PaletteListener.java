/*
 * Passes each wheel color to the dialog's brightness slider with notify true. The slider keeps its
 * own brightness and takes only the hue and saturation.
 */
package com.ralrilia.pasandoformato;

class PaletteListener implements ColorListener {
    final ColorPickerDialog dialog;

    PaletteListener(ColorPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onColorChanged(final Integer color) {
        dialog.brightnessBar.setColor(color, true);
    }
}
