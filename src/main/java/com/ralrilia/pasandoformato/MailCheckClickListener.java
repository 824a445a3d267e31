/*
 * Routes the buy button. The presence of the "cm" key is the only test, so any stored value goes
 * straight to startPurchase with the sku given at construction. Without it, showMailDialog begins
 * the mail and code steps.
 */
package com.ralrilia.pasandoformato;

import android.content.DialogInterface;

/**
 * Purchase dialog's buy button: the purchase starts only once a verified mail is stored in "cm";
 * without one, the mail dialog opens first.
 */
class MailCheckClickListener implements DialogInterface.OnClickListener {
    final Principal principal;
    final String sku;

    MailCheckClickListener(Principal principal, String sku) {
        this.principal = principal;
        this.sku = sku;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (principal.prefs.contains("cm"))
            principal.startPurchase(sku);
        else
            principal.showMailDialog();
    }

}
