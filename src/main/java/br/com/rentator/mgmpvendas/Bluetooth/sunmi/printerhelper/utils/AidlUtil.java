/*
 * Holds one shared binding to the terminal's built-in printer service and turns each print request
 * into a fixed sequence of service calls. connectPrinterService starts an asynchronous bind, and
 * the ServiceConnection callbacks later store or clear woyouService. Every public call reads the
 * stored service through servico(), so a print call succeeds only after the connection has
 * arrived. imprime applies alignment, font size and style before it prints the text and feeds
 * lines, so those settings apply to the text it sends. A RemoteException from the service is
 * rethrown unchecked, so no public call declares it.
 */
package br.com.rentator.mgmpvendas.Bluetooth.sunmi.printerhelper.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import woyou.aidlservice.jiuv5.IWoyouService;

/**
 * Drives the terminal's integrated printer service. Every print call throws an
 * IllegalStateException when the service is not connected or fails, so callers can tell that
 * nothing was printed.
 */
public class AidlUtil {

    private static final String SERVICE_PACKAGE = "woyou.aidlservice.jiuv5";
    private static final String SERVICE_CLASS = "woyou.aidlservice.jiuv5.IWoyouService";
    /**
     * These are the alignment codes sent to setAlignment. MANTER is never sent; it tells imprime
     * to skip setAlignment and keep whatever alignment the previous call set.
     */
    private static final int ESQUERDA = 0, DIREITA = 2, MANTER = -1;

    /**
     * Created eagerly and shared, so every caller uses the same binding and the same woyouService
     * field.
     */
    private static final AidlUtil instance = new AidlUtil();

    /**
     * Null until onServiceConnected runs, and null again after onServiceDisconnected; servico() is
     * the only reader that checks it.
     */
    private IWoyouService woyouService;

    private final ServiceConnection connService = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            woyouService = IWoyouService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            woyouService = null;
        }
    };

    public static AidlUtil getInstance() {
        return instance;
    }

    public void connectPrinterService(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(SERVICE_PACKAGE, SERVICE_CLASS));
        // The application context keeps the binding alive beyond the calling activity. bindService
        // returns before the connection exists, so a print made right after this call can still
        // find woyouService null.
        context.getApplicationContext().bindService(intent, connService, Context.BIND_AUTO_CREATE);
    }

    public void initPrinter() {
        try {
            servico().printerInit();
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A left-aligned line. */
    public void printTextEsquerda(String text, int size, boolean bold, boolean underline) {
        imprime(ESQUERDA, text, size, bold, underline, 1);
    }

    /** A right-aligned line. */
    public void printTextDireita(String text, int size, boolean bold, boolean underline) {
        imprime(DIREITA, text, size, bold, underline, 1);
    }

    /** A line and its feed, in the current alignment. */
    public void printTextLinha(String text, int size, boolean bold, boolean underline) {
        imprime(MANTER, text, size, bold, underline, 1);
    }

    /** Text that stays on the current line. */
    public void printTextSemQuebra(String text, int size, boolean bold, boolean underline) {
        imprime(MANTER, text, size, bold, underline, 0);
    }

    /** Feeds one line. */
    public void line1() {
        try {
            servico().lineWrap(1);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * linhas is how many line feeds follow the text. The line methods pass 1; printTextSemQuebra
     * passes 0, so the next text continues on the same line.
     */
    private void imprime(int alinhamento, String text, int size, boolean bold, boolean underline, int linhas) {
        IWoyouService servico = servico();
        try {
            if (alinhamento != MANTER) servico.setAlignment(alinhamento);
            servico.setFontSize(size);
            servico.setStyle(bold, underline);
            servico.printText(text);
            if (linhas > 0) servico.lineWrap(linhas);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    private IWoyouService servico() {
        // Reads the field once into a local, so a disconnect between the null check and the return
        // cannot hand back null.
        IWoyouService servico = woyouService;
        if (servico == null) throw new IllegalStateException("Impressora integrada não conectada");
        return servico;
    }
}
