/*
 * Turns a dialog click into an ACTION_VIEW intent on a market details URI, started from the held
 * Principal.
 */
package com.ralrilia.pasandoformato;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Update dialog's "update" button: opens the app's page in the store.
 */
class UpdateListener implements DialogInterface.OnClickListener {
    final Principal principal;

    UpdateListener(Principal principal) {
        this.principal = principal;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both dialog and which are ignored, so any button given this listener opens the same URI.
        principal.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + principal.getPackageName())));
    }

}
