/*
 * Stand-in for the card library's Card (no registry serves the library): a card with a header and a
 * shadow, drawn by CardViewNative.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card {
    protected Context mContext;
    protected CardHeader header;
    private boolean shadow = true;

    public Card(Context context) {
        mContext = context;
    }

    public CardHeader getCardHeader() {
        return header;
    }

    public boolean hasShadow() {
        return shadow;
    }

    /** Turns the card's shadow on or off. */
    public void setShadow(boolean shadow) {
        this.shadow = shadow;
    }
}
