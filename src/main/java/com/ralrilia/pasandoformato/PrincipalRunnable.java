/*
 * Calls Principal.resetLayoutSize when run, so the call can be posted to a view or a handler.
 */
package com.ralrilia.pasandoformato;

class PrincipalRunnable implements Runnable {
    final Principal principal;

    PrincipalRunnable(Principal principal) {
        this.principal = principal;
    }

    @Override
    public void run() {
        principal.resetLayoutSize();
    }

}
