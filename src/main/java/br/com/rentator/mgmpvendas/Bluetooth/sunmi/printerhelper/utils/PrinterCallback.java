/*
 * Declares a callback that takes in a string result and hands one back.
 */
package br.com.rentator.mgmpvendas.Bluetooth.sunmi.printerhelper.utils;

public interface PrinterCallback {

    void onReturnString(String result);

    String getResult();
}
