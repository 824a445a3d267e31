/*
 * The Ok handler is attached in onShow and replaces the default dismiss, so a rejected entry keeps
 * the dialog open. Checks run in order: empty fields, then the address pattern on the first field,
 * then equality of both trimmed fields; only the first failure is toasted. On success a code of
 * 100000 plus nextInt(900000) is made, so it always has six digits from 100000 to 999999. The code
 * and the mail are stored, the mail goes out through MailTask, and this dialog is swapped for the
 * code dialog.
 */
package com.ralrilia.pasandoformato;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import java.security.SecureRandom;

/**
 * Once the mail dialog shows, its Ok button checks both fields and keeps the dialog open with a
 * toast on a mistake. A good address gets a new verification code by mail, and the code dialog
 * opens.
 */
class MailDialogShowListener implements DialogInterface.OnShowListener, View.OnClickListener {
    final Principal principal;
    final AlertDialog dialog;
    final EditText mail1;
    final EditText mail2;

    MailDialogShowListener(Principal principal, AlertDialog dialog, EditText mail1, EditText mail2) {
        this.principal = principal;
        this.dialog = dialog;
        this.mail1 = mail1;
        this.mail2 = mail2;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String mail = mail1.getText().toString().trim();
        // Example: "ana" in both fields passes this check but fails the pattern below, giving
        // mail_invalido as PurchaseTest expects.
        if (mail.length() == 0 || mail2.getText().toString().trim().length() == 0)
            principal.showToast(principal.getString(R.string.mail_vacio));
        else if (!Patterns.EMAIL_ADDRESS.matcher(mail).matches())
            principal.showToast(principal.getString(R.string.mail_invalido));
        else if (!mail.equals(mail2.getText().toString().trim()))
            principal.showToast(principal.getString(R.string.mail_distinto));
        else {
            // The code is kept with the mail until CodeDialogShowListener checks it.
            String codigo = String.valueOf(100000 + new SecureRandom().nextInt(900000));
            SharedPreferences.Editor editor = principal.prefs.edit();
            editor.putString("codigo", codigo);
            editor.putString("mail", mail);
            // commit writes synchronously, so the code and mail are stored before MailTask is
            // started.
            editor.commit();
            new MailTask().execute(Principal.SERVER_KEY, mail, principal.getPackageName(),
                    principal.getString(R.string.mail_mensaje, codigo));
            dialog.dismiss();
            principal.showCodeDialog();
        }
    }

}
