/*
 * Reacts after each edit of the message field: the ad scroll view moves down 100 px, and the send
 * button is active only while the field holds text. With text, the button shows the send image and
 * its click handler is bound again through bindSendButton. When the field is empty, it shows the
 * disabled image and loses its click listener.
 */
package com.ralrilia.pasandoformato;

import android.text.Editable;
import android.text.TextWatcher;

class InputWatcher implements TextWatcher {
    final Principal principal;

    InputWatcher(Principal principal) {
        this.principal = principal;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // scrollBy is relative, so every edit moves the view a further 100 px.
        principal.adScroll.scrollBy(0, 100);
        if (principal.messageEdit.getText().length() > 0) {
            principal.sendButton.setImageResource(R.drawable.send);
            principal.bindSendButton();
        } else {
            principal.sendButton.setImageResource(R.drawable.no_send);
            principal.sendButton.setOnClickListener(null);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
