/*
 * Calls Mensaje.layoutStripes when run, so the call can be posted to a view or a handler.
 */
package com.ralrilia.pasandoformato;

class MensajeRunnable implements Runnable {
    final Mensaje mensaje;

    MensajeRunnable(Mensaje mensaje) {
        this.mensaje = mensaje;
    }

    @Override
    public void run() {
        mensaje.layoutStripes();
    }

}
