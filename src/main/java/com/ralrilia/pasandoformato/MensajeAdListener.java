/*
 * Reports ad clicks on the message screen: when the ad opens, an event is logged on Mensaje's
 * tracker before the base AdListener handles it.
 */
package com.ralrilia.pasandoformato;

import com.google.android.gms.ads.AdListener;

class MensajeAdListener extends AdListener {
    final Mensaje mensaje;

    MensajeAdListener(Mensaje mensaje) {
        this.mensaje = mensaje;
    }

    @Override
    public void onAdOpened() {
        mensaje.tracker.sendEvent("Pantalla Principal", "Anuncio Clicado",
                "Anuncio Clicado", null);
        super.onAdOpened();
    }

}
