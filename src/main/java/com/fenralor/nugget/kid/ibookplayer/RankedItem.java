/*
 * Holds an item's title, author, integer rank, optional audio badge and note, and orders items by
 * rank so that sorting puts lower ranks first.
 */
package com.fenralor.nugget.kid.ibookplayer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class RankedItem implements Comparable {
    private String title;
    private String author;
    private int rank;
    private BookAudio badge;
    private String note;

    public String getTitle(){
         return title;
    }

    public int getRank(){
        return rank;
    }

    @Nullable
    public BookAudio getBadge() {return badge;}

    public RankedItem(String title, String author, int rank, @Nullable BookAudio b, String note) {
        this.title = title;
        this.author = author;
        this.rank = rank;
        this.badge = b;
        this.note = note;
    }

    /**
     * Returns a negative, zero or positive difference; for ranks 3 and 7 it gives -4, which places
     * rank 3 ahead.
     */
    public int compareRank(@NonNull RankedItem ri) {
        return this.rank - ri.getRank();
    }

    @Override
    public int compareTo(@NonNull Object o) {
        // The argument is cast, so comparing against an object that is not a RankedItem throws
        // ClassCastException.
        return compareRank((RankedItem)o);
    }
}
