/*
 * Applies a picked color to Principal based on the open tab. Tab 0 sets the text color. Any other
 * tab sets the background's first or second color, depending on secondColorSelected. Each branch
 * marks colorsCustomized and scrolls adScroll to half the background height.
 */
package com.ralrilia.pasandoformato;

class PrincipalColorListener implements ColorListener {
    final Principal principal;

    PrincipalColorListener(Principal principal) {
        this.principal = principal;
    }

    @Override
    public void onColorChanged(Integer color) {
        // Tab 0 is the text tab: the swatch, the sample text and the stored textColor all follow
        // the pick.
        if (principal.tabHost.getCurrentTab() == 0) {
            principal.textColorView.setBackgroundColor(color);
            principal.sampleText.setTextColor(color);
            principal.textColor = color;
            principal.colorsCustomized = true;
            // Scrolls to half the background height, e.g. 600 for a layout 1200 px tall.
            principal.adScroll.scrollTo(0, principal.backgroundLayout.getHeight() / 2);
        } else {
            if (!principal.secondColorSelected) {
                principal.backgroundLayout.setBackgroundColor(color);
                principal.fondoColorView.setBackgroundColor(color);
                principal.fondoColor = color;
                principal.colorsCustomized = true;
                // A new first color rebuilds the lines only in two-color mode.
                if (principal.twoColorsCheck.isChecked()) {
                    principal.rebuildLines();
                }
                principal.colorsCustomized = true;
                principal.adScroll.scrollTo(0, principal.backgroundLayout.getHeight() / 2);
            } else {
                principal.fondoColorView2.setBackgroundColor(color);
                principal.secondaryColor = color;
                principal.colorsCustomized = true;
                // The second color always rebuilds the lines, since the lines are what it colors.
                principal.rebuildLines();
                principal.colorsCustomized = true;
                principal.adScroll.scrollTo(0, principal.backgroundLayout.getHeight() / 2);
            }
        }
    }
}
