/*
 * Callback that the wheel, the slider and the dialog use to pass on a picked color as an Integer.
 */
package com.ralrilia.pasandoformato;

public interface ColorListener {

    public void onColorChanged(Integer color);

}
