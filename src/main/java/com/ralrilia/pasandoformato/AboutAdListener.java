/*
 * Reports ad clicks on the About screen: when the ad opens, an event is logged on About's tracker
 * before the base AdListener handles it.
 */
package com.ralrilia.pasandoformato;

import com.google.android.gms.ads.AdListener;

class AboutAdListener extends AdListener {
    final About about;

    AboutAdListener(About about) {
        this.about = about;
    }

    @Override
    public void onAdOpened() {
        about.tracker.sendEvent("Pantalla Principal", "Anuncio Clicado",
                "Anuncio Clicado", null);
        super.onAdOpened();
    }

}
