package com.datecs.api.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the Datecs printer SDK's Printer, which can't be had: only the members the app
 * calls. It turns the app's tagged text into ESC/POS bytes on the stream it was given.
 * Tags: {reset} back to the default style and left alignment, {center} centred, {br} new line.
 */
public class Printer {

    public interface ConnectionListener {
        void onDisconnect();
    }

    private static final byte ESC = 0x1B;
    private static boolean debug;

    private final OutputStream out;
    private ConnectionListener connectionListener;

    public Printer(InputStream in, OutputStream out) {
        this.out = out;
    }

    public static void setDebug(boolean on) {
        debug = on;
    }

    public void setConnectionListener(ConnectionListener listener) {
        connectionListener = listener;
    }

    /** Initialises the printer: ESC @. */
    public void reset() throws IOException {
        write(new byte[]{ESC, '@'});
    }

    public void printTaggedText(String text) throws IOException {
        int i = 0;
        while (i < text.length()) {
            int open = text.indexOf('{', i);
            int close = open < 0 ? -1 : text.indexOf('}', open);
            if (close < 0) {
                write(text.substring(i).getBytes("ISO-8859-1"));
                break;
            }
            write(text.substring(i, open).getBytes("ISO-8859-1"));
            String tag = text.substring(open + 1, close);
            if (tag.equals("reset")) {
                write(new byte[]{ESC, '!', 0, ESC, 'a', 0});
            } else if (tag.equals("center")) {
                write(new byte[]{ESC, 'a', 1});
            } else if (tag.equals("br")) {
                write(new byte[]{'\n'});
            }
            i = close + 1;
        }
    }

    /** Prints what is buffered and feeds the given number of lines: ESC d n. */
    public void feedPaper(int lines) throws IOException {
        write(new byte[]{ESC, 'd', (byte) lines});
    }

    public void flush() throws IOException {
        try {
            out.flush();
        } catch (IOException e) {
            desconectado();
            throw e;
        }
    }

    private void write(byte[] bytes) throws IOException {
        try {
            out.write(bytes);
        } catch (IOException e) {
            desconectado();
            throw e;
        }
    }

    private void desconectado() {
        if (connectionListener != null) connectionListener.onDisconnect();
    }
}
