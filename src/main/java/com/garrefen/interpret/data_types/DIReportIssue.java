/*
 * Serializable holder for an issue title that cannot change after construction.
 */
package com.garrefen.interpret.data_types;

import java.io.Serializable;

public class DIReportIssue implements Serializable {
  public final String reportTitle;

    public DIReportIssue(String reportTitle) {

        this.reportTitle = reportTitle;
    }
}
