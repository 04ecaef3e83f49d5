/*
 * Mutable pair of an int ratingPics value and a rating title string.
 */
package com.garrefen.interpret.data_types;

public class DIRatingType {
    public int ratingPics;
    public String ratingTitle;

    public DIRatingType(int ratingPics, String ratingTitle) {
        this.ratingPics = ratingPics;
        this.ratingTitle = ratingTitle;
    }
}
