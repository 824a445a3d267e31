/*
 * Removing "cm" makes MailCheckClickListener send the next buy to the mail dialog. That dialog
 * opens at once, so a newly verified mail replaces the old one.
 */
package com.ralrilia.pasandoformato;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * "Already owned" dialog's restore button: forgets the verified mail, so that the user verifies
 * the mail the item was bought with.
 */
class ResetCodeClickListener implements DialogInterface.OnClickListener {
    final Principal principal;

    ResetCodeClickListener(Principal principal) {
        this.principal = principal;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = principal.prefs.edit();
        editor.remove("cm");
        editor.commit();
        principal.showMailDialog();
    }

}
