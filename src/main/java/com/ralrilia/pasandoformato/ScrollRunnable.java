package com.ralrilia.pasandoformato;

/**
 * Scrolls adScroll to an absolute y of 100, whatever its current position.
 */
class ScrollRunnable implements Runnable {
    final PrincipalAdListener listener;

    ScrollRunnable(PrincipalAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Esto hay que ejecutarlo en el hilo principal
        listener.principal.adScroll.scrollTo(0, 100);
    }

}
