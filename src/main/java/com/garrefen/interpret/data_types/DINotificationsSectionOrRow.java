/*
 * List entry that is either a section header or a row. Each factory fills one string and sets
 * isRow, leaving the other string null.
 */
package com.garrefen.interpret.data_types;

public class DINotificationsSectionOrRow {
    private String row;
    private String section;
    private boolean isRow;

    public static DINotificationsSectionOrRow createRow(String row) {
        DINotificationsSectionOrRow retVal = new DINotificationsSectionOrRow();
        retVal.row = row;
        retVal.isRow = true;

        return retVal;
    }

    public static DINotificationsSectionOrRow createSection(String section) {
        DINotificationsSectionOrRow retVal = new DINotificationsSectionOrRow();
        retVal.section = section;
        retVal.isRow = false;

        return retVal;
    }

    public String getRow() {

        return this.row;
    }

    public String getSection() {

        return this.section;
    }

    /**
     * True only when the entry was built by createRow; createSection or the implicit constructor
     * leave it false.
     */
    public boolean isRow() {

        return this.isRow;
    }
}
