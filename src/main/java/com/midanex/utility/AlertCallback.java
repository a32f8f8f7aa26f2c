/*
 * Receives which button of a two-button alert was pressed.
 */
package com.midanex.utility;

public interface AlertCallback {

    public void OnOk_Click();

    public void OnCancel_Click();
}
