/*
 * Ad callbacks for the main screen. They reach Principal's tracker and its scroll view through the
 * principal field.
 */
package com.ralrilia.pasandoformato;

import com.google.android.gms.ads.AdListener;

/**
 * onAdOpened() logs "Anuncio Clicado" on Principal's tracker. onAdLoaded() scrolls adScroll.
 */
class PrincipalAdListener extends AdListener {

    final Principal principal;

    PrincipalAdListener(Principal principal) {
        this.principal = principal;
    }

    @Override
    public void onAdOpened() {
        principal.tracker.sendEvent("Pantalla Principal", "Anuncio Clicado",
                "Anuncio Clicado", null);
        super.onAdOpened();
    }

    @Override
    public void onAdLoaded() {
        // post puts ScrollRunnable on the adScroll view's queue, which runs it on the UI thread to
        // scroll to y 100.
        principal.adScroll.post(new ScrollRunnable(this));
        super.onAdLoaded();
    }

}
