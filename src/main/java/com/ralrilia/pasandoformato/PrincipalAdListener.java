package com.ralrilia.pasandoformato;

import com.google.android.gms.ads.AdListener;

/**
 * a() logs "Anuncio Clicado" on Principal's tracker. b() scrolls adScroll.
 */
class PrincipalAdListener extends AdListener {

    final Principal principal;

    PrincipalAdListener(Principal principal) {
        this.principal = principal;
    }

    @Override
    public void a() {
        principal.tracker.sendEvent("Pantalla Principal", "Anuncio Clicado",
                "Anuncio Clicado", null);
        super.a();
    }

    @Override
    public void b() {
        // Posted to adScroll's queue rather than called directly, because the scroll must run on
        // the main thread.
        principal.adScroll.post(new ScrollRunnable(this));
        super.b();
    }

}
