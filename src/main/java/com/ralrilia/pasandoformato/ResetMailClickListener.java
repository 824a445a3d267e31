/*
 * Returns to the mail dialog. The stored "codigo" stays until a new address is accepted, which
 * overwrites it with a fresh code.
 */
package com.ralrilia.pasandoformato;

import android.content.DialogInterface;

/**
 * Code dialog's "change mail" button: back to the mail dialog.
 */
class ResetMailClickListener implements DialogInterface.OnClickListener {
    final Principal principal;

    ResetMailClickListener(Principal principal) {
        this.principal = principal;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        principal.showMailDialog();
    }

}
