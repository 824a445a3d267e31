/*
 * Records the declined version. "update" is set to false and "version" takes
 * principal.latestVersion, and both are written by one synchronous commit.
 */
package com.ralrilia.pasandoformato;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Update dialog's "never" button: checkForUpdate keeps the dialog away until a version newer
 * than latestVersion appears.
 */
class UpdateClickListener implements DialogInterface.OnClickListener {
    final Principal principal;

    UpdateClickListener(Principal principal) {
        this.principal = principal;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = principal.prefs.edit();
        editor.putBoolean("update", false);
        editor.putInt("version", principal.latestVersion);
        editor.commit();
    }

}
