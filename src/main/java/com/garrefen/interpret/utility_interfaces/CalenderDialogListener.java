package com.garrefen.interpret.utility_interfaces;

import java.util.Date;

/**
 * This CalenderDialogListener is used for callback when a user selects a date.
 */
public interface CalenderDialogListener {
    /**
     * isCurrentDate is passed alongside the date, so the receiver does not need to compare it
     * against today itself.
     */
    void onDateSelectionFromDialog(Date date, boolean isCurrentDate);
}
