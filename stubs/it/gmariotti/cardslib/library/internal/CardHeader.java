/*
 * Stand-in for the card library's CardHeader (no registry serves the library): the header layout of
 * a card, with its title in mTitle; setupInnerViewElements(View) fills the inflated layout.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public abstract class CardHeader {
    public String mTitle;
    private final int innerLayout;

    /** The context is the card's; the header keeps only its layout. */
    public CardHeader(Context context, int innerLayout) {
        this.innerLayout = innerLayout;
    }

    public int getInnerLayout() {
        return innerLayout;
    }

    public abstract void setupInnerViewElements(View view);
}
