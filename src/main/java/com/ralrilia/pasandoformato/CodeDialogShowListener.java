/*
 * The Ok handler is attached in onShow, because only then does the button exist. It also replaces
 * the AlertDialog default, which would dismiss the dialog on every press, so a wrong code leaves
 * the dialog open with a toast. On a match the stored "mail" is shifted into "cm" and "codigo" is
 * removed, both in one commit. The dialog then closes, purchases are restored, and purchased is
 * checked only after restorePurchases returns.
 */
package com.ralrilia.pasandoformato;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

/**
 * Once the code dialog shows, its Ok button compares the code with the one that was mailed. The
 * right code stores the mail in "cm", the developer payload of the purchase, and the purchase
 * starts unless restoring finds it.
 */
class CodeDialogShowListener implements DialogInterface.OnShowListener, View.OnClickListener {
    final Principal principal;
    final AlertDialog dialog;
    final EditText codigo;

    CodeDialogShowListener(Principal principal, AlertDialog dialog, EditText codigo) {
        this.principal = principal;
        this.dialog = dialog;
        this.codigo = codigo;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String guardado = principal.prefs.getString("codigo", null);
        // A null "codigo" means no code was issued, or the code was already used and removed
        // below. In either case every entry is rejected.
        if (guardado == null || !guardado.equals(codigo.getText().toString().trim())) {
            principal.showToast(principal.getString(R.string.codigo_incorrecto));
            return;
        }
        // Each byte one higher: the form that Principal.readStoredKey reads back.
        byte[] mail = principal.prefs.getString("mail", "").getBytes();
        for (int i = 0; i < mail.length; ++i)
            mail[i]++;
        SharedPreferences.Editor editor = principal.prefs.edit();
        editor.putString("cm", new String(mail));
        editor.remove("codigo");
        editor.commit();
        dialog.dismiss();
        principal.restorePurchases();
        if (!principal.purchased)
            principal.startPurchase("remove_logo");
    }

}
