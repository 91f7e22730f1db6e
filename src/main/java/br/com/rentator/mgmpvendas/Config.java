package br.com.rentator.mgmpvendas;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.datecs.api.printer.Printer;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Shared state of the app: the database, the printer setting and connection, the company, and the
 * address of the company's web server with the paths of its services.
 */
public class Config {

    public static Banco db;
    public static final String DATABASE_NAME = "mgmpvendas.db";
    public static final int DATABASE_VERSION = 1;

    /** "0" Bluetooth, "1" Quick Printer app, "2" integrated printer. */
    public static String impressora = "2";
    /** Address of the bonded Bluetooth printer. */
    public static String impressorablu = "";
    public static Printer mPrinter;
    public static boolean semfolha = false;

    public static String nomeempresa = "";
    public static Bitmap btmlogo;
    public static boolean flagbaixaimagem = false;
    public static boolean flagloopbaixaimagem = false;

    /** host:port of the company's web server. */
    public static String ip = "127.0.0.1:8080";
    public static String end_verificaliberacao = "/prevenda/android/verificaliberacao.php";
    public static String end_verificasenha = "/prevenda/android/verificasenha.php";
    public static String end_consultagrupos = "/prevenda/android/consultagrupos.php";
    public static String end_enviamcomanda = "/prevenda/android/enviamcomanda.php";

    /** MAC address of the wifi interface, as "AA:BB:CC:DD:EE:FF"; "" when there is none. */
    public static String getMacAddr() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] mac = nif.getHardwareAddress();
                if (mac == null) return "";
                StringBuilder res = new StringBuilder();
                for (byte b : mac) {
                    if (res.length() > 0) res.append(":");
                    res.append(String.format("%02X", b));
                }
                return res.toString();
            }
        } catch (Exception e) {
        }
        return "";
    }

    /** IP address of the wifi connection, as "192.0.2.10". */
    public static String getip(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
    }
}
