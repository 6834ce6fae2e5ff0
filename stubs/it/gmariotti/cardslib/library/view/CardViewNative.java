/*
 * Stand-in for the card library's CardViewNative (no registry serves the library): draws a card's
 * header and, for a CardWithList, one row per child; a tap on a row calls that row's listener.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;

public class CardViewNative extends LinearLayout {
    private Card card;

    /**
     * This stub has only this constructor, whereas the library's view also takes a Context alone
     * or with a style.
     */
    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        ViewCompat.setElevation(this, card.hasShadow() ? 4 * getResources().getDisplayMetrics().density : 0);
        CardHeader header = card.getCardHeader();
        if (header != null) {
            View headerView = inflater.inflate(header.getInnerLayout(), this, false);
            header.setupInnerViewElements(headerView);
            addView(headerView);
        }
        if (card instanceof CardWithList) {
            CardWithList list = (CardWithList) card;
            for (final CardWithList.ListObject child : list.getChildren()) {
                View row = list.setupChildView(child, inflater.inflate(list.getChildLayoutId(), this, false));
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (child.getOnItemClickListener() != null) {
                            child.getOnItemClickListener().onItemClick(child);
                        }
                    }
                });
                addView(row);
            }
        }
    }

    /** Replaces the card that is shown. */
    public void replaceCard(Card card) {
        setCard(card);
    }
}
