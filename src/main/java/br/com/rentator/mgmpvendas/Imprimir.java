/*
 * Shows a cash summary in a table, either payment totals with any sangria entries subtracted from
 * cash or one row per product, and prints it on the printer kind chosen by Config.impressora.
 * onCreate reads the summary kind from the "tipo" intent extra, fills the table from Config.db and
 * builds an angle-bracket tagged copy in the field texto. For the Bluetooth kind it also finds a
 * bonded printer and connects on a worker thread, which stores a Printer in the shared
 * Config.mPrinter. The print button confirms and calls imprimir, which sends texto to another app
 * by intent, rebuilds the receipt as brace-tagged text for the Bluetooth Printer, or prints line
 * by line through the AidlUtil singleton. Bluetooth jobs run on their own threads and take the
 * lock field one at a time, and onDestroy closes the connection.
 */
package br.com.rentator.mgmpvendas;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import br.com.rentator.mgmpvendas.Bluetooth.sunmi.printerhelper.utils.AidlUtil;

import com.datecs.api.emsr.EMSR;
import com.datecs.api.printer.Printer;
import com.datecs.api.printer.ProtocolAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

public class Imprimir extends AppCompatActivity {

    TextView txt_texto;
    Button btn_imprimir;
    Button btn_voltar;
    String tipo;
    /**
     * Angle-bracket tagged summary built by onCreate and escreve; it reaches a printer only
     * through the intent in imprimir's case "1". While it is empty the print button warns "Nada
     * para imprimir!" unless Config.impressora is "2". The integrated path in imprimir overwrites
     * it with each line it prints.
     */
    String texto="";
    private BluetoothAdapter mBtAdapter;
    /**
     * Written by the connection thread after connect succeeds, then read and cleared by
     * closeBluetoothConnection, which holds the activity's monitor while doing so.
     */
    private BluetoothSocket mBtSocket;
    private ProtocolAdapter mProtocolAdapter;
    /**
     * Channel 1 of the protocol adapter. initPrinter sets it only when the adapter reports its
     * protocol enabled; otherwise the Printer is built on the adapter's raw streams.
     */
    private ProtocolAdapter.Channel mPrinterChannel;
    /**
     * Each Bluetooth job holds this for its whole reset, print, feed and flush sequence, so jobs
     * from quick repeated confirmations do not interleave their bytes on the shared
     * Config.mPrinter.
     */
    ReentrantLock lock = new ReentrantLock();


    /**
     * A print job that is handed the connected printer; runTask calls it on a worker thread with
     * Config.mPrinter and turns any exception it throws into a warning.
     */
    private interface PrinterRunnable {
        void run(Printer printer) throws IOException;
    }

    /**
     * Fits text into exactly tamv characters and sends it to the AidlUtil singleton at font size
     * tamf, bolded when bold is set. Text longer than tamv is cut. Shorter text is padded with
     * spaces on the right and, when al is true, first shifted right by half the spare room. Text
     * of exactly tamv characters passes through unchanged.
     */
    public static void print(String text, int tamv, int tamf, boolean bold, boolean line, boolean al) {
        String res="";
        if (text.length()<=tamv) {
            if (al) {
                // Integer division rounds the left margin down, so odd spare room puts the extra
                // space on the right. Example: "ABC" with tamv 10 gives tam 3, and "   ABC" is
                // then filled to "   ABC    ", with three spaces on the left and four on the
                // right.
                int tam = (tamv - text.length()) / 2;
                for (int q = 0; q < tam; q++) {
                    res = res + " ";
                }
            }
            res = res + text;
            // Right padding runs in both alignments, so whenever text fits the result has exactly
            // tamv characters.
            while (res.length() < tamv) {
                res = res + " ";
            }
        }else{
            // Keeps only the first tamv characters; alignment is ignored for overlong text.
            res = text.substring(0,tamv);
        }
        // The line flag chooses which of the two AidlUtil text methods receives the fitted string;
        // the last argument passed to both is fixed at false.
        if (line) {
            AidlUtil.getInstance().printTextLinha(res, tamf, bold, false);
        } else {
            AidlUtil.getInstance().printTextSemQuebra(res, tamf, bold, false);
        }
    }

    /**
     * Left-justifies s in a field of n characters by building the format "%1$-ns", so
     * padRight("CAFE", 8) gives "CAFE    ". Longer strings come back whole and push any following
     * column to the right. A null s is formatted as "null".
     */
    public static String padRight(String s, int n) {
        return String.format("%1$-" + n + "s", s);
    }

    /**
     * Right-justifies s in n characters through "%1$ns", so padLeft("7.00", 8) gives "    7.00".
     * As with padRight, longer strings are not cut.
     */
    public static String padLeft(String s, int n) {
        return String.format("%1$" + n + "s", s);
    }

    /**
     * NFD splits each accented letter into its base letter plus a combining mark, and the regex
     * then drops every non-ASCII character, so "CARTÃO" becomes "CARTAO". Characters with no ASCII
     * base are removed outright rather than replaced.
     */
    private static String removerAcentos(String str) {
        return Normalizer.normalize(str, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
    }

    /**
     * Prints two receipts back to back on the integrated printer. The first is a payment summary
     * with card, cash, total, optional sangria and net cash, and a "Caixa:" line; the second is a
     * product summary with line totals, subtotal and total. Each receipt opens with the company
     * name and the current date and time. Every line is built for 32 columns and sent at size 24.
     * The context is used only for the closing message.
     */
    @SuppressLint("DefaultLocale")
    static public void imprimeimpressoraintegrada(Context context) {

        // Config.semfolha is reset before the printer is initialised, and the printing block below
        // runs only if it is still false when checked.
        Config.semfolha = false;
        String texto;
        List<HashMap<String, String>> consulta;
        AidlUtil.getInstance().initPrinter();

        // The payment receipt reads only the first row of this result, so the query must return at
        // least one row whose "vdinheiro" and "vcartao" parse with Double.parseDouble. An empty
        // list throws IndexOutOfBoundsException at the first get(0).
        consulta = Config.db.consultaresumo("pagamento");

        List<HashMap<String, String>> consultaSangria = Config.db.consulta_sangrias();

        if (Config.semfolha == false) {

            // Cuts the company name to its first 32 characters, the width used for every line of
            // these receipts; shorter names print as they are.
            texto = Config.nomeempresa.length()>=32? Config.nomeempresa.substring(0,32): Config.nomeempresa;
            AidlUtil.getInstance().printTextEsquerda(texto, 24, true, false);

            // The timestamp is taken when this line runs, so the two receipts each format their
            // own time.
            texto = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(Calendar.getInstance().getTime());
            AidlUtil.getInstance().printTextEsquerda(texto, 24, true, false);

            texto = "--------------------------------";
            AidlUtil.getInstance().printTextEsquerda(texto, 24, true, false);

            // "0.00##" prints at least two and at most four decimals with the default locale's
            // separator. For example, 150.5 becomes "150.50" and 1.23456 becomes "1.2346" under
            // the default half-even rounding.
            DecimalFormat df2 = new DecimalFormat("0.00##");
            AidlUtil.getInstance().line1();

            texto = "PAGAMENTO";
            AidlUtil.getInstance().printTextEsquerda(texto,24,true,false);

            Double dinheirot = Double.parseDouble(consulta.get(0).get("vdinheiro"));
            Double cartaot = Double.parseDouble(consulta.get(0).get("vcartao"));
            Double sangriat = 0.0;


            // The total is fetched only when at least one sangria row exists, so sangriat stays
            // 0.0 otherwise. consulta_totalsangria must return a string that Double.parseDouble
            // accepts.
            if (consultaSangria.size() > 0) {
                sangriat = Double.parseDouble(Config.db.consulta_totalsangria());
            }

            // The printed TOTAL is cash plus card before any sangria is taken off.
            Double total = dinheirot + cartaot;

            String cartao = df2.format(cartaot);
            StringBuilder res = new StringBuilder();
            // Each label plus its padding is sized to fill 32 columns: "Cartao" (6) plus 26 minus
            // the amount's length in spaces, plus the amount. Example: card 150.5 formats to
            // "150.50" (6 chars), giving 20 spaces and a 32-character line. An amount longer than
            // 26 gets no padding, and the line runs past 32.
            for (int q = 0; q < 26 - cartao.length(); q++) {
                res.append(" ");
            }
            texto = "Cartao" + res + cartao;
            AidlUtil.getInstance().printTextEsquerda(texto,24,true,false);

            String dinheiro = df2.format(dinheirot);
            res = new StringBuilder();
            // Same 32-column rule with the 8-letter "Dinheiro", hence 24 minus the amount length.
            for (int q = 0; q < 24 - dinheiro.length(); q++) {
                res.append(" ");
            }
            texto = "Dinheiro" + res + dinheiro;
            AidlUtil.getInstance().printTextEsquerda(texto,24,true,false);

            String totalf = df2.format(total);
            res = new StringBuilder();
            // "TOTAL" has 5 letters, so 27 minus the amount length in spaces keeps the line at 32
            // columns.
            for (int q = 0; q < 27 - totalf.length(); q++) {
                res.append(" ");
            }
            texto = "TOTAL" + res + totalf;
            AidlUtil.getInstance().printTextEsquerda(texto,24,true,false);

            AidlUtil.getInstance().line1();

            // Printed only when sangria rows exist. Net cash is dinheirot minus sangriat: cash
            // 200.0 with sangria 50.0 prints "Sangria" with 50.00 and "Total Dinheiro" with
            // 150.00. The pads 25 and 18 match the 7- and 14-letter labels.
            if (consultaSangria.size() > 0) {

                String sangria = df2.format(sangriat);
                res = new StringBuilder();
                for (int q = 0; q < 25 - sangria.length(); q++) {
                    res.append(" ");
                }
                texto = "Sangria" + res + sangria;
                AidlUtil.getInstance().printTextEsquerda(texto,24,true,false);

                String totalDinheiro = df2.format(dinheirot - sangriat);
                res = new StringBuilder();
                for (int q = 0; q < 18 - totalDinheiro.length(); q++) {
                    res.append(" ");
                }
                texto = "Total Dinheiro" + res + totalDinheiro;
                AidlUtil.getInstance().printTextEsquerda(texto,24,true,false);
            }

            AidlUtil.getInstance().line1();

            texto = "Caixa: " + Config.db.consultacaixaimp();
            AidlUtil.getInstance().printTextEsquerda(texto, 24, true, false);

            texto = "--------------------------------";
            AidlUtil.getInstance().printTextEsquerda(texto, 24, true, false);

            texto = "www.empresa.example";
            AidlUtil.getInstance().printTextEsquerda(texto, 24, true, false);

            AidlUtil.getInstance().line1();
            AidlUtil.getInstance().line1();
            AidlUtil.getInstance().line1();

            // The second receipt uses the same query helper with "produto" and reads "descricao",
            // "qtde" and "valorp" from each row. An empty list prints the header and a 0.00
            // subtotal and total.
            consulta = Config.db.consultaresumo("produto");

            texto = Config.nomeempresa.length()>=32? Config.nomeempresa.substring(0,32): Config.nomeempresa;
            AidlUtil.getInstance().printTextEsquerda(texto, 24, true, false);

            texto = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(Calendar.getInstance().getTime());
            AidlUtil.getInstance().printTextEsquerda(texto, 24, true, false);

            texto = "--------------------------------";
            AidlUtil.getInstance().printTextEsquerda(texto,24,true,false);

            Double total1 = 0.0;
            for (int i = 0; i < consulta.size(); i++) {
                // "qtde" must be an integer string and "valorp" a string Double.parseDouble
                // accepts. Either parse can throw NumberFormatException, which stops the rest of
                // the receipt.
                int qtdeimp = Integer.parseInt(consulta.get(i).get("qtde"));
                double valorp = Double.parseDouble(consulta.get(i).get("valorp"));

                String texto1 = consulta.get(i).get("descricao");
                // Accents are stripped before upper-casing so the description prints as plain
                // ASCII, and it is then cut to 32 characters.
                texto1 = removerAcentos(texto1).toUpperCase();
                texto1 = texto1.length()>=32? texto1.substring(0,32): texto1;
                AidlUtil.getInstance().printTextEsquerda(texto1, 24, true, false);

                String s = df2.format(valorp);
                // An item line is 9 spaces, the quantity, "x", two spaces, the unit price, five
                // spaces and the line total. Example: qtde 2 and valorp 3.5 give "         2x
                // 3.50     7.00", 26 characters, which goes through printTextDireita. Anything
                // past 32 characters is dropped.
                texto1 = "         " + qtdeimp + "x  " + s + "     " + df2.format(qtdeimp * valorp);
                texto1 = texto1.length()>=32? texto1.substring(0,32): texto1;
                AidlUtil.getInstance().printTextDireita(texto1, 24, true, false);
                // The running total is recomputed from quantity times unit price rather than read
                // from a stored line total.
                total1 = total1 + (qtdeimp * valorp);
            }

            texto = "--------------------------------";
            AidlUtil.getInstance().printTextEsquerda(texto,24,true,false);

            // Subtotal and Total print the same sum. Their pads, 24 and 27, match the 8-letter
            // "Subtotal" and the 5-letter "Total", keeping both lines at 32 columns.
            String subtotal = df2.format(total1);
            res = new StringBuilder();
            for (int q = 0; q < 24 - subtotal.length(); q++) {
                res.append(" ");
            }
            texto = "Subtotal" + res + subtotal;
            AidlUtil.getInstance().printTextEsquerda(texto,24,true,false);

            String totalf1 = df2.format(total1);
            res = new StringBuilder();
            for (int q = 0; q < 27 - subtotal.length(); q++) {
                res.append(" ");
            }
            texto = "Total" + res + totalf1;
            AidlUtil.getInstance().printTextEsquerda(texto,24,true,false);

            AidlUtil.getInstance().line1();

            texto = "PAGAMENTO";
            AidlUtil.getInstance().printTextEsquerda(texto,24,true,false);

            texto = "--------------------------------";
            AidlUtil.getInstance().printTextEsquerda(texto, 24, true, false);

            texto = "www.empresa.example";
            AidlUtil.getInstance().printTextEsquerda(texto, 24, true, false);

            AidlUtil.getInstance().line1();
            AidlUtil.getInstance().line1();
            AidlUtil.getInstance().line1();

            // The closing message depends only on Modal_FormaPagamento.finalizaimp; none of the
            // AidlUtil calls above return a value that this method checks.
            if(Modal_FormaPagamento.finalizaimp){
                Tools.mandaraviso(context, "Imprimir", "Impressão gerada com sucesso!");
            }else{
                Tools.mandaraviso(context, "Imprimir", "Não foi possivel imprimir!");
            }
        }
    }

    /**
     * Closes the protocol adapter and then the socket. The synchronized keyword stops two calls on
     * this activity from overlapping. An IOException from closing the socket is printed rather
     * than thrown, so callers such as onDestroy do not fail on it.
     */
    private synchronized void closeBluetoothConnection() {
        if (mProtocolAdapter != null) {
            mProtocolAdapter.close();
        }

        // The field is cleared before close, so a later call finds null and skips the socket.
        BluetoothSocket s = mBtSocket;
        mBtSocket = null;

        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs an enabled adapter. Saves the address of the first bonded device classed as imaging or
     * as a printer into Config.impressorablu, and starts connecting to it. Bonded devices that are
     * all non-printers fall through to false with a warning.
     */
    private boolean verificaimpressorablu() {
        if (mBtAdapter == null || !mBtAdapter.isEnabled()) {
            Tools.mandaraviso(this, "Inicio", "Bluetooth desabilitado!");
            return false;
        }

        // Only devices that are already paired are examined, and no discovery is started, so the
        // printer must be paired beforehand.
        Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            // Uses the first paired device that looks like a printer
            for (BluetoothDevice device : pairedDevices) {
                BluetoothClass d = device.getBluetoothClass();
                if (d.getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING ||
                        d.getDeviceClass() == 1664) {
                    Config.impressorablu = device.getAddress();
                    iniciaconexaoblu();
                    return true;
                }
            }
        } else {
            Tools.mandaraviso(this, "Inicio", "Nenhum dispositivo encontrado!");
            return false;
        }
        // Reached when paired devices exist but none of them matched the class test.
        Tools.mandaraviso(this, "Inicio", "Nenhuma impressora encontrada!");
        return false;
    }

    /**
     * Connects to the address stored in Config.impressorablu. An empty address does nothing and
     * shows no message, and an invalid one only warns. The socket work runs on a new thread behind
     * a modal progress dialog. Callers get no result: a successful connection shows only as
     * Config.mPrinter being set.
     */
    private void iniciaconexaoblu() {

        if (!Config.impressorablu.equals("")) {

            // checkBluetoothAddress accepts only six colon-separated pairs of upper-case hex
            // digits, so a lower-case address is rejected here.
            if (BluetoothAdapter.checkBluetoothAddress(Config.impressorablu)) {

                // The user cannot dismiss the dialog; only the finally block in the worker thread
                // closes it, so every path out of run has to pass through that block.
                final ProgressDialog dialog = new ProgressDialog(this);
                dialog.setTitle("Aguarde");
                dialog.setMessage("Estabelecendo conexão...");
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

                BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        // Discovery is cancelled first because an ongoing scan slows down or
                        // disturbs RFCOMM connection attempts.
                        btAdapter.cancelDiscovery();

                        try {
                            // This is the standard Serial Port Profile UUID, which serial devices
                            // advertise for RFCOMM connections.
                            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
                            InputStream in;
                            OutputStream out;
                            BluetoothDevice remoteDevice = btAdapter.getRemoteDevice(Config.impressorablu);

                            BluetoothSocket btSocket = null;
                            try {
                                btSocket = remoteDevice.createRfcommSocketToServiceRecord(uuid);
                                // connect blocks until the link is up or fails, which is why this
                                // runs on a worker thread and not on the UI thread.
                                btSocket.connect();

                                // The socket is stored in the field only after connect has
                                // returned, so closeBluetoothConnection never sees a socket from
                                // this thread that has not finished connecting.
                                mBtSocket = btSocket;
                                in = mBtSocket.getInputStream();
                                out = mBtSocket.getOutputStream();
                             } catch (IOException e) {
                                 // A failed connect closes its socket and ends the thread
                                 // silently. The finally block still dismisses the dialog.
                                 if (btSocket != null) {
                                     try {
                                         btSocket.close();
                                     } catch (IOException e1) {
                                     }
                                 }
                                 return;
                            }

                            try {
                                // A failure while setting up the printer closes the connection.
                                // Config.mPrinter keeps whatever value it had before.
                                initPrinter(in, out);
                            } catch (IOException e) {
                                closeBluetoothConnection();
                            }
                        } finally {
                            // Runs on every exit, including the early return after a failed
                            // connect; dismiss is called from this worker thread.
                            dialog.dismiss();
                        }
                    }
                });

                t.start();
            }else {
                Tools.mandaraviso(this, "Inicio", "O bluetooth não está habilitado!");
            }
        }
    }

    /**
     * Wraps the socket streams in a ProtocolAdapter and builds the shared Config.mPrinter on top
     * of it, with debug output switched on for the Printer and EMSR classes. Any IOException
     * propagates to the caller, which closes the connection. Config.mPrinter is replaced only once
     * the Printer constructor has returned.
     */
    protected void initPrinter(InputStream inputStream, OutputStream outputStream) throws IOException {
        Printer.setDebug(true);
        EMSR.setDebug(true);

        mProtocolAdapter = new ProtocolAdapter(inputStream, outputStream);
        // With the protocol enabled, the printer uses channel 1 obtained from the adapter;
        // otherwise it uses the adapter's raw streams directly.
        if (mProtocolAdapter.isProtocolEnabled()) {
            mPrinterChannel = mProtocolAdapter.getChannel(1);

            Config.mPrinter = new Printer(mPrinterChannel.getInputStream(), mPrinterChannel.getOutputStream());
        } else {
            Config.mPrinter = new Printer(mProtocolAdapter.getRawInputStream(), mProtocolAdapter.getRawOutputStream());
        }

        Config.mPrinter.setConnectionListener(new Printer.ConnectionListener() {

            @Override
            public void onDisconnect() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        isFinishing();
                    }
                });

            }

        });

    }

    /**
     * Builds the screen from the database on every creation. Views are looked up first. Then the
     * Bluetooth connection is reset and, for Config.impressora "0", a new one is started before
     * the summary is built, so connecting overlaps with table building. The "tipo" extra selects
     * the kind: "pagamento" builds the payment table, and any other value builds the product
     * table.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imprimir);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        txt_texto = findViewById(R.id.txt_imprimir_texto);
        txt_texto.setText("");

        btn_imprimir = findViewById(R.id.btn_imprimir_imprimir);
        btn_voltar = findViewById(R.id.btn_imprimir_voltar);

        // tipo comes straight from the intent and is later used both as the query key and in
        // equals, so the extra must be present.
        tipo = getIntent().getStringExtra("tipo");

        closeBluetoothConnection();

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();

        // "0" is the Bluetooth kind in imprimir's switch. The boolean result is ignored here
        // because every failure path in verificaimpressorablu has already shown its own warning.
        if (Config.impressora.equals("0")) {
            verificaimpressorablu();
        }

        texto="";

        // With no rows, nothing is added to the table and texto stays empty, which the print
        // button treats as nothing to print.
        List<HashMap<String, String>> consulta = Config.db.consultaresumo(tipo);
        if (consulta.size() > 0) {
            if (tipo.equals("pagamento")) {
                Double totalDinheiroCartao = 0.0;
                Double totalDinheiro = 0.0;

                txt_texto.setText("RESUMO DE CAIXA - PAGAMENTOS");

                TableLayout ll = findViewById(R.id.tb_imprimir_tabela);

                // Para a tabela de pagamento, a primeira linha sempre é o cabeçalho
                TableRow rowcab = new TableRow(this);
                TableRow.LayoutParams lpcab = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT);
                rowcab.setLayoutParams(lpcab);

                TextView tipocab = new TextView(this);
                TextView totalcab = new TextView(this);

                tipocab.setText("TIPO");
                tipocab.setTextSize(14);
                tipocab.setTextColor(getResources().getColor(R.color.Black));
                tipocab.setTypeface(Typeface.MONOSPACE);

                totalcab.setText("TOTAL");
                totalcab.setTextSize(14);
                totalcab.setTextColor(getResources().getColor(R.color.Black));
                totalcab.setTypeface(Typeface.MONOSPACE);

                rowcab.addView(tipocab);
                rowcab.addView(totalcab);

                // Rows are inserted at explicit positions: header at 0, cash at 1, card at 2 and
                // total at 3. With sangria there is also a spacer at 4, the sangria header at 5
                // and the entries from 6.
                ll.addView(rowcab,0);

                for (int i = 0; i < 2; i++) {
                    TableRow row = new TableRow(this);
                    TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT);
                    row.setLayoutParams(lp);

                    TextView tipo = new TextView(this);
                    TextView total = new TextView(this);

                    if (i == 0) {
                        tipo.setText("DINHEIRO");
                    } else {
                        tipo.setText("CARTÃO");
                    }

                    tipo.setTextSize(14);
                    tipo.setTypeface(Typeface.MONOSPACE);

                    // Both totals start from the same cash value. Only totalDinheiroCartao also
                    // adds the card value, and totalDinheiro later has the sangria sum taken off.
                    if (i == 0) {
                        total.setText(convertemoeda(consulta.get(0).get("vdinheiro")));
                        totalDinheiroCartao = totalDinheiroCartao + Double.parseDouble(consulta.get(0).get("vdinheiro"));
                        totalDinheiro = totalDinheiro + Double.parseDouble(consulta.get(0).get("vdinheiro"));
                    } else {
                        total.setText(convertemoeda(consulta.get(0).get("vcartao")));
                        totalDinheiroCartao = totalDinheiroCartao + Double.parseDouble(consulta.get(0).get("vcartao"));
                    }
                    total.setTextSize(14);
                    total.setTypeface(Typeface.MONOSPACE);

                    row.addView(tipo);
                    row.addView(total);

                    ll.addView(row,i+1);
                }

                /* Total de dinheiro e cartão */
                TableRow rowTotal = new TableRow(this);
                TableRow.LayoutParams lpTotal = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT);
                rowTotal.setLayoutParams(lpTotal);

                TextView txttotal = new TextView(this);
                txttotal.setText("TOTAL");

                TextView txtTotalDinheiroCartao = new TextView(this);
                // Double.toString gives a dot-decimal string that convertemoeda can parse again;
                // for example, 250.0 becomes "250.0" and is then shown in the default locale's
                // currency format.
                txtTotalDinheiroCartao.setText(convertemoeda(totalDinheiroCartao.toString()));

                rowTotal.addView(txttotal);
                rowTotal.addView(txtTotalDinheiroCartao);

                ll.addView(rowTotal,3);
                /* Total de dinheiro e cartão */


                /* Sangria */
                List<HashMap<String, String>> consultaSangria = Config.db.consulta_sangrias();

                // The sangria sum is a float, while the totals it is later subtracted from are
                // Double.
                float totalSangria = 0.00f;

                if (consultaSangria.size() > 0) {

                    /* Espaço em branco entre os pagamentos e sangria */
                    TableRow rowEspaço = new TableRow(this);
                    TableRow.LayoutParams lpEspaco = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT);
                    rowEspaço.setLayoutParams(lpEspaco);

                    TextView t1 = new TextView(this);
                    TextView t2 = new TextView(this);

                    rowEspaço.addView(t1);
                    rowEspaço.addView(t2);

                    ll.addView(rowEspaço,4);
                    /* Espaço em branco entre os pagamentos e sangria */

                    // Para a tabela de sangria, a primeira linha sempre é o cabeçalho
                    TableRow rowSangria = new TableRow(this);
                    TableRow.LayoutParams lpSangria = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT);
                    rowSangria.setLayoutParams(lpSangria);

                    TextView sangriacab = new TextView(this);
                    TextView sangriatotalcab = new TextView(this);

                    sangriacab.setText("SANGRIA");
                    sangriacab.setTextSize(14);
                    sangriacab.setTextColor(getResources().getColor(R.color.Black));
                    sangriacab.setTypeface(Typeface.MONOSPACE);

                    sangriatotalcab.setText("VALOR");
                    sangriatotalcab.setTextSize(14);
                    sangriatotalcab.setTextColor(getResources().getColor(R.color.Black));
                    sangriatotalcab.setTypeface(Typeface.MONOSPACE);

                    rowSangria.addView(sangriacab);
                    rowSangria.addView(sangriatotalcab);

                    ll.addView(rowSangria,5);

                    // index starts at the header's position 5 and is pre-incremented, so the first
                    // entry lands at 6. Example: two entries go to rows 6 and 7, and the TOTAL
                    // DINHEIRO row goes to 8.
                    int index = 5;

                    // Percorre todas as sangria
                    for (int i = 0; i < consultaSangria.size(); i++) {

                        TableRow row = new TableRow(this);
                        TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT);
                        row.setLayoutParams(lp);

                        TextView sangria = new TextView(this);
                        TextView valor = new TextView(this);

                        sangria.setText(consultaSangria.get(i).get("descricao").toUpperCase());
                        sangria.setTextSize(14);
                        sangria.setTypeface(Typeface.MONOSPACE);

                        valor.setText(convertemoeda(consultaSangria.get(i).get("preco")));
                        valor.setTextSize(14);
                        valor.setTypeface(Typeface.MONOSPACE);

                        row.addView(sangria);
                        row.addView(valor);

                        ll.addView(row,++index);

                        // The comma is swapped for a dot before parsing, so "10,50" adds 10.5. A
                        // value that also contains dot thousands separators, such as "1.000,50",
                        // becomes "1.000.50" and fails to parse.
                        totalSangria = totalSangria + Float.parseFloat(consultaSangria.get(i).get("preco").replace(",","."));
                    }

                    /* Total DINHEIRO subtraindo sangria */
                    totalDinheiro = totalDinheiro - totalSangria;

                    TableRow rowTotalDinheiro = new TableRow(this);
                    rowTotalDinheiro.setLayoutParams(lpSangria);

                    TextView txtTotalDinheiro = new TextView(this);
                    TextView txtValorTotalDinheiro = new TextView(this);

                    txtTotalDinheiro.setText("TOTAL DINHEIRO");
                    txtTotalDinheiro.setTextSize(14);
                    txtTotalDinheiro.setTypeface(Typeface.MONOSPACE);

                    txtValorTotalDinheiro.setText(convertemoeda(totalDinheiro.toString()));
                    txtValorTotalDinheiro.setTextSize(14);
                    txtValorTotalDinheiro.setTypeface(Typeface.MONOSPACE);

                    rowTotalDinheiro.addView(txtTotalDinheiro);
                    rowTotalDinheiro.addView(txtValorTotalDinheiro);

                    ll.addView(rowTotalDinheiro,++index);
                    /* Total DINHEIRO subtraindo sangria */

                }
                /* Sangria */

                texto = texto + "<DLINE>" + "<BOLD>" + Tools.Readfile(this, "nome").toUpperCase() + "<BR>" + "<DLINE>";
                // The tagged copy follows the table: the name that Tools.Readfile returns for the
                // key "nome", the heading, then cash and card as the raw stored strings rather
                // than currency-formatted ones.
                texto = texto + "<BOLD>" + "RESUMO DE CAIXA - PAGAMENTOS" + "<BR>" + "<DLINE>";
                texto = texto + "DINHEIRO" + "<BR>";
                texto = texto + "VALOR TOTAL: " + "<BOLD>" + consulta.get(0).get("vdinheiro") + "<BR>" + "<LINE>";
                texto = texto + "CARTAO" + "<BR>";
                texto = texto + "VALOR TOTAL: " + "<BOLD>" + consulta.get(0).get("vcartao") + "<BR>" + "<LINE>";

                if (consultaSangria.size() > 0) {
                    texto = texto + "SANGRIA" + "<BR>";
                    // String.valueOf on the float prints its shortest form, so 50.0f appears as
                    // "50.0", unlike the raw strings used for cash and card.
                    texto = texto + "VALOR TOTAL: " + "<BOLD>" + String.valueOf(totalSangria) + "<BR>" + "<LINE>";
                }

                // The sale count is the "qtde" column of the first payment row.
                texto = texto + "QUANTIDADE TOTAL DE VENDAS: " + "<BOLD>" + consulta.get(0).get("qtde") + "<BR>" + "<DLINE>";
                texto = texto + "EMPRESA DEMO" + "<BR>" + "<DLINE>";
                texto = texto + "<BR>" + "<CUT>";

            } else {

                txt_texto.setText("RESUMO DE CAIXA - PRODUTOS");

                TableLayout ll = findViewById(R.id.tb_imprimir_tabela);

                TableRow rowcab = new TableRow(this);
                TableRow.LayoutParams lpcab = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT);
                rowcab.setLayoutParams(lpcab);

                TextView prodcab = new TextView(this);
                TextView precocab = new TextView(this);
                TextView qtdecab = new TextView(this);
                TextView totalcab = new TextView(this);

                prodcab.setText("PRODUTO");
                prodcab.setTextSize(14);
                prodcab.setTextColor(getResources().getColor(R.color.Black));
                prodcab.setTypeface(Typeface.MONOSPACE);

                precocab.setText("PREÇO");
                precocab.setTextSize(14);
                precocab.setTextColor(getResources().getColor(R.color.Black));
                precocab.setTypeface(Typeface.MONOSPACE);

                qtdecab.setText("QTDE");
                qtdecab.setTextSize(14);
                qtdecab.setTextColor(getResources().getColor(R.color.Black));
                qtdecab.setTypeface(Typeface.MONOSPACE);

                totalcab.setText("TOTAL");
                totalcab.setTextSize(14);
                totalcab.setTextColor(getResources().getColor(R.color.Black));
                totalcab.setTypeface(Typeface.MONOSPACE);

                rowcab.addView(prodcab);
                rowcab.addView(precocab);
                rowcab.addView(qtdecab);
                rowcab.addView(totalcab);

                ll.addView(rowcab,0);

                for (int i = 0; i < consulta.size(); i++) {

                    TableRow row = new TableRow(this);
                    TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT);
                    row.setLayoutParams(lp);

                    TextView prod = new TextView(this);
                    TextView preco = new TextView(this);
                    TextView qtde = new TextView(this);
                    TextView total = new TextView(this);

                    prod.setText(consulta.get(i).get("descricao"));
                    prod.setTextSize(14);
                    prod.setTypeface(Typeface.MONOSPACE);

                    preco.setText(convertemoeda(consulta.get(i).get("valorp")));
                    preco.setTextSize(14);
                    preco.setTypeface(Typeface.MONOSPACE);

                    qtde.setText(consulta.get(i).get("qtde"));
                    qtde.setTextSize(14);
                    qtde.setTypeface(Typeface.MONOSPACE);

                    total.setText(convertemoeda(consulta.get(i).get("valor")));
                    total.setTextSize(14);
                    total.setTypeface(Typeface.MONOSPACE);

                    row.addView(prod);
                    row.addView(preco);
                    row.addView(qtde);
                    row.addView(total);

                    ll.addView(row, i + 1);
                }

                texto = texto + "<DLINE>" + "<BOLD>" + Tools.Readfile(this, "nome").toUpperCase() + "<BR>" + "<DLINE>";
                texto = texto + "<BOLD>" + "RESUMO DE CAIXA - PRODUTOS" + "<BR>";
                texto = texto + "<BOLD>" + "PRODUTO                   VALOR   QTDE    TOTAL" + "<BR>" + "<DLINE>";
                for (int i = 0; i < consulta.size(); i++) {
                    // Each row is padRight(descricao, 25), padRight("  " + valorp, 8), padRight("
                    // " + qtde, 8), two spaces and the stored "valor". Example: "CAFE", "3.50",
                    // "2" and "7.00" give "CAFE" plus 21 spaces, "  3.50  ", "  2     " and "
                    // 7.00". Longer fields are not cut and shift the later columns.
                    texto = texto + padRight(consulta.get(i).get("descricao"), 25) +
                            padRight("  " + consulta.get(i).get("valorp"), 8) +
                            padRight("  " + consulta.get(i).get("qtde"), 8) + "  " +
                            consulta.get(i).get("valor");
                    // Rows are separated by <LINE>; the last one ends with <DLINE> before the
                    // closing line.
                    if (i < consulta.size() - 1)
                        texto = texto + "<BR>" + "<LINE>";
                    else
                        texto = texto + "<BR>" + "<DLINE>";
                }

                texto = texto + "EMPRESA DEMO" + "<BR>" + "<DLINE>";
                texto = texto + "<BR>" + "<CUT>";
            }
        }

        // Asks before printing. Both confirming branches pass the current texto to imprimir, but
        // only case "1" there sends it; the other kinds rebuild their receipt from the database.
        btn_imprimir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!texto.equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                    builder.setTitle("Atenção");
                    builder.setMessage("Deseja imprimir o resumo?")
                            .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    imprimir(texto, Imprimir.this);
                                }
                            })
                            .setNegativeButton("Não", null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    // With Config.impressora "2" the dialog appears even when texto is empty,
                    // because that value falls to the default branch of imprimir, which reads the
                    // database itself.
                    if(Config.impressora.equals("2")){
                        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                        builder.setTitle("Atenção");
                        builder.setMessage("Deseja imprimir o resumo?")
                                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        imprimir(texto, Imprimir.this);
                                    }
                                })
                                .setNegativeButton("Não", null);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }else{
                        Tools.mandaraviso(Imprimir.this, "Imprimir", "Nada para imprimir!");
                    }
                }
            }
        });

        btn_voltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Rebuilds texto the way onCreate does and also builds a plain-text version for txt_texto,
     * using the platform line separator instead of tags. The payment version has no sangria lines.
     * On an empty result texto is left empty and the text view is not touched.
     */
    private void escreve() {
        texto = "";
        String textotela = "";
        String linha = System.getProperty("line.separator");
        List<HashMap<String, String>> consulta = Config.db.consultaresumo(tipo);
        if (consulta.size() > 0) {
            if (tipo.equals("pagamento")) {
                texto = texto + "<DLINE>" + "<BOLD>" + Tools.Readfile(this, "nome").toUpperCase() + "<BR>" + "<DLINE>";
                texto = texto + "<BOLD>" + "RESUMO DE CAIXA - PAGAMENTOS" + "<BR>" + "<DLINE>";
                texto = texto + "DINHEIRO" + "<BR>";
                texto = texto + "VALOR TOTAL: " + "<BOLD>" + consulta.get(0).get("vdinheiro") + "<BR>" + "<LINE>";
                texto = texto + "CARTAO" + "<BR>";
                texto = texto + "VALOR TOTAL: " + "<BOLD>" + consulta.get(0).get("vcartao") + "<BR>" + "<LINE>";
                texto = texto + "QUANTIDADE TOTAL DE VENDAS: " + "<BOLD>" + consulta.get(0).get("qtde") + "<BR>" + "<DLINE>";
                texto = texto + "EMPRESA DEMO" + "<BR>" + "<DLINE>";
                texto = texto + "<BR>" + "<CUT>";

                textotela = textotela + "RESUMO DE CAIXA - PAGAMENTOS" + linha;
                textotela = textotela + linha;
                textotela = textotela + "DINHEIRO" + linha;
                textotela = textotela + "VALOR TOTAL: " + consulta.get(0).get("vdinheiro") + linha;
                textotela = textotela + linha;
                textotela = textotela + "CARTAO" + linha;
                textotela = textotela + "VALOR TOTAL: " + consulta.get(0).get("vcartao") + linha;
                textotela = textotela + linha;
                textotela = textotela + "QUANTIDADE TOTAL DE VENDAS: " + consulta.get(0).get("qtde") + linha;

                txt_texto.setText(textotela);
            } else {
                texto = texto + "<DLINE>" + "<BOLD>" + Tools.Readfile(this, "nome").toUpperCase() + "<BR>" + "<DLINE>";
                texto = texto + "<BOLD>" + "RESUMO DE CAIXA - PRODUTOS" + "<BR>";
                texto = texto + "<BOLD>" + "PRODUTO                   VALOR   QTDE    TOTAL" + "<BR>" + "<DLINE>";
                for (int i = 0; i < consulta.size(); i++) {
                    texto = texto + padRight(consulta.get(i).get("descricao"), 25) +
                            padRight("  " + consulta.get(i).get("valorp"), 8) +
                            padRight("  " + consulta.get(i).get("qtde"), 8) + "  " +
                            consulta.get(i).get("valor");
                    if (i < consulta.size() - 1)
                        texto = texto + "<BR>" + "<LINE>";
                    else
                        texto = texto + "<BR>" + "<DLINE>";
                }
                texto = texto + "EMPRESA DEMO" + "<BR>" + "<DLINE>";
                texto = texto + "<BR>" + "<CUT>";

                textotela = textotela + "RESUMO DE CAIXA - PRODUTOS" + linha;
                textotela = textotela + linha;
                textotela = textotela + "PRODUTO              VALOR   QTDE    TOTAL" + linha;
                for (int i = 0; i < consulta.size(); i++) {
                    // The on-screen description column is 20 wide instead of 25, and amounts go
                    // through convertemoeda first, so a currency string longer than six characters
                    // gets no padding in its 8-wide column.
                    textotela = textotela + padRight(consulta.get(i).get("descricao"), 20) +
                            padRight("  " + convertemoeda(consulta.get(i).get("valorp")), 8) +
                            padRight("  " + consulta.get(i).get("qtde"), 8) + "  " +
                            convertemoeda(consulta.get(i).get("valor")) + linha;
                    textotela = textotela + linha;
                }

                txt_texto.setText(textotela);
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing after super.onDestroy releases the socket when the activity goes away;
        // Config.mPrinter itself is left set.
        closeBluetoothConnection();
    }

    /**
     * Sends brace-tagged text to Config.mPrinter on a worker thread through runTask. The final
     * parameter is captured by the job and hides the texto field inside this method.
     */
    private void imprimirblu(final String texto) {
        runTask(new PrinterRunnable() {
            public void run(Printer printer) throws IOException {
                // The lock is taken inside the worker thread, so the thread that calls imprimirblu
                // never waits for it.
                lock.lock();

                try {
                    // The job resets the printer, prints the tagged text, feeds paper by 10 and
                    // flushes. unlock runs in the finally block even when one of these calls
                    // throws, and the exception then reaches runTask.
                    printer.reset();
                    printer.printTaggedText(texto);
                    printer.feedPaper(10);
                    printer.flush();
                } finally {
                    lock.unlock();
                }
            }
        });
    }

    /**
     * Runs a printer job on a new thread so socket I/O stays off the UI thread. Any exception,
     * including a null Config.mPrinter when no connection was made, is written to the stack trace
     * and warned of on the main looper; success posts an empty runnable.
     */
    private void runTask(final PrinterRunnable r) {
        Thread t = new Thread(new Runnable() {

            public void run() {
                try {
                    r.run(Config.mPrinter);
                    new Handler(getMainLooper()).post(new Runnable() {
                        public void run() {
                        }
                    });
                } catch (final Exception e) {
                    new Handler(getMainLooper()).post(new Runnable() {
                        public void run() {
                            Tools.mandaraviso(Imprimir.this, "Imprimir", "Não foi possivel imprimir!");
                        }
                    });
                    e.printStackTrace();
                }
            }
        });

        t.start();
    }

    /**
     * Dispatches on Config.impressora. "N" only warns. "0" rebuilds the receipt as brace-tagged
     * text for the Bluetooth printer. "1" hands texto to another app by intent. Any other value
     * prints directly through AidlUtil. Only case "1" uses the texto argument; the other cases
     * query the database again by the tipo field.
     */
    private void imprimir(String texto, Context context) {

        if (Config.impressora.equals("N")) {
            Tools.mandaraviso(this, "Imprimir", "Selecione uma impressora na tela de opções para imprimir!");
        } else {

            Intent intent;
            String variavel;

            // Queried once up front so that the Bluetooth and integrated payment receipts can tell
            // whether to fetch and print the sangria total.
            List<HashMap<String, String>> consultaSangria = Config.db.consulta_sangrias();

            switch (Config.impressora) {
                // A result with no rows prints nothing. Both receipts are built as one string and
                // handed to imprimirblu in a single job.
                case "0": {   //BLUETOOTH
                    String texto1 = "";
                    List<HashMap<String, String>> consulta = Config.db.consultaresumo(tipo);
                    if (consulta.size() > 0) {
                        String texto2;
                        if (tipo.equals("pagamento")) {

                            variavel = Config.nomeempresa;
                            // Every line begins with {reset} and ends with {br}; from the
                            // separator onward most lines also carry {center}.
                            texto1 = texto1.concat("{reset}").concat(variavel).concat("{br}");

                            variavel = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(Calendar.getInstance().getTime());
                            texto1 = texto1.concat("{reset}").concat(variavel).concat("{br}");

                            variavel = "--------------------------------";
                            texto1 = texto1.concat("{reset}{center}").concat(variavel).concat("{br}");

                            DecimalFormat df2 = new DecimalFormat("0.00##");

                            variavel = "PAGAMENTO";
                            texto1 = texto1.concat("{reset}").concat(variavel).concat("{br}");

                            Double dinheirot = Double.parseDouble(consulta.get(0).get("vdinheiro"));
                            Double cartaot = Double.parseDouble(consulta.get(0).get("vcartao"));
                            Double sangriat = 0.0;

                            if (consultaSangria.size() > 0) {
                                sangriat = Double.parseDouble(Config.db.consulta_totalsangria());
                            }

                            Double total = dinheirot + cartaot;

                            String cartao = df2.format(cartaot);
                            StringBuilder res = new StringBuilder();
                            for (int q = 0; q < 26 - cartao.length(); q++) {
                                res.append(" ");
                            }
                            variavel = "Cartao" + res + cartao;
                            texto1 = texto1.concat("{reset}{center}").concat(variavel).concat("{br}");

                            String dinheiro = df2.format(dinheirot);
                            res = new StringBuilder();
                            for (int q = 0; q < 24 - dinheiro.length(); q++) {
                                res.append(" ");
                            }
                            variavel = "Dinheiro" + res + dinheiro;
                            // From here texto2 holds everything in texto1 plus the cash line, and
                            // the remaining lines are appended to texto2 only.
                            texto2 = texto1.concat("{reset}{center}").concat(variavel).concat("{br}");

                            if (consultaSangria.size() > 0) {
                                String sangria = df2.format(sangriat);
                                res = new StringBuilder();
                                for (int q = 0; q < 25 - sangria.length(); q++) {
                                    res.append(" ");
                                }
                                variavel = "Sangria" + res + sangria;
                                texto2 = texto2.concat("{reset}{center}").concat(variavel).concat("{br}");

                                String totalDinheiro = df2.format(dinheirot - sangriat);
                                res = new StringBuilder();
                                for (int q = 0; q < 18 - totalDinheiro.length(); q++) {
                                    res.append(" ");
                                }
                                variavel = "Total Dinheiro" + res + totalDinheiro;
                                texto2 = texto2.concat("{reset}{center}").concat(variavel).concat("{br}");
                            }

                            // Unlike the integrated receipt, TOTAL comes after the sangria lines
                            // here.
                            String totalf = df2.format(total);
                            res = new StringBuilder();
                            for (int q = 0; q < 27 - totalf.length(); q++) {
                                res.append(" ");
                            }
                            variavel = "TOTAL" + res + totalf;
                            texto2 = texto2.concat("{reset}{center}").concat(variavel).concat("{br}");

                            texto2 = texto2 + "{reset}{center}Caixa: " + Config.db.consultacaixaimp().concat("{br}");

                            texto2 = texto2 +  "{reset}{center}--------------------------------{br}";
                            texto2 = texto2 +  "{reset}{center}www.empresa.example{br}{br}{br}{br}";

                            imprimirblu(texto2);

                        } else {
                            // The product receipt upper-cases descriptions but keeps their accents
                            // and does not cut them at 32 characters, and its item lines have no
                            // leading spaces.
                            texto2 = "";

                            variavel = Config.nomeempresa;
                            texto2 = texto2.concat("{reset}").concat(variavel).concat("{br}");

                            variavel = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(Calendar.getInstance().getTime());
                            texto2 = texto2.concat("{reset}").concat(variavel).concat("{br}");

                            texto2 = texto2 + "{reset}{center}--------------------------------{br}";

                            Double total = 0.0;
                            DecimalFormat df2 = new DecimalFormat("0.00##");
                            for (int i = 0; i < consulta.size(); i++) {
                                int qtdeimp = Integer.parseInt(consulta.get(i).get("qtde"));
                                double valorp = Double.parseDouble(consulta.get(i).get("valorp"));
                                texto2 = texto2 + "{reset}" + consulta.get(i).get("descricao").toUpperCase() + "{br}";

                                String s = df2.format(valorp);
                                texto2 = texto2 + "{reset}" + qtdeimp + "x  " + s + "     " + df2.format((qtdeimp * valorp)) + "{br}";

                                total = total + (qtdeimp * valorp);
                            }

                            texto2 = texto2 + "{reset}--------------------------------{br}";

                            String subtotal = df2.format(total);
                            // The labels sit on their own lines, and each amount is padded on the
                            // next line: the subtotal to 24 columns and the total to 27. A "7.00"
                            // amount therefore gets 20 and 23 leading spaces.
                            texto2 = texto2 + "{reset}Subtotal{br}";
                            StringBuilder res = new StringBuilder();
                            for (int q = 0; q < 24 - subtotal.length(); q++) {
                                res.append(" ");
                            }
                            variavel = res.toString() + subtotal;
                            texto2 = texto2.concat("{reset}").concat(variavel).concat("{br}");

                            String totalf = df2.format(total);
                            texto2 = texto2 + "{reset}{center}Total{br}";
                            res = new StringBuilder();
                            for (int q = 0; q < 27 - subtotal.length(); q++) {
                                res.append(" ");
                            }
                            variavel = res.toString() + totalf;
                            texto2 = texto2.concat("{reset}").concat(variavel).concat("{br}");

                            texto2 = texto2 + "{reset}{center}--------------------------------{br}";
                            texto2 = texto2 + "{reset}{center}Caixa: " + Config.db.consultacaixaimp().concat("{br}");
                            texto2 = texto2 + "{reset}{center}--------------------------------{br}";
                            texto2 = texto2 + "{reset}{center}www.empresa.example{br}{br}{br}{br}";
                            imprimirblu(texto2);
                        }
                    }
                    break;
                }
                // The text goes out as plain text under a custom intent action, and request code 1
                // ties the answer to onActivityResult. If no installed app handles the action,
                // startActivityForResult throws and the catch shows a warning.
                case "1":   //QUICK PRINTER

                    try {
                        intent = new Intent("pe.diegoveloper.printing");
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, texto);
                        startActivityForResult(intent, 1);
                    } catch (Exception e) {
                        Tools.mandaraviso(this, "Imprimir", "Não foi possível imprimir.\nVerifique se você possui o app Quick Printer!");
                    }
                    break;
                // Covers every value other than "N", "0" and "1". It repeats the layouts of
                // imprimeimpressoraintegrada but prints only the receipt that matches tipo, then
                // shows the closing message chosen by Modal_FormaPagamento.finalizaimp.
                default: {    //INTEGRADA

                    // As in the static method, the flag is reset before initPrinter, and the "Sem
                    // Papel!" branch below runs only if the flag reads true afterwards.
                    Config.semfolha = false;
                    AidlUtil.getInstance().initPrinter();

                    List<HashMap<String, String>> consulta = Config.db.consultaresumo(tipo);

                    if (Config.semfolha == false) {

                        if (consulta.size() > 0) {
                            if (tipo.equals("pagamento")) {

                                // This path writes each printed line into the texto field, so
                                // after it runs, texto holds the last line printed rather than the
                                // tagged summary from onCreate.
                                texto = Config.nomeempresa.length()>=32? Config.nomeempresa.substring(0,32): Config.nomeempresa;
                                AidlUtil.getInstance().printTextEsquerda(texto, 24, true, false);

                                texto = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(Calendar.getInstance().getTime());
                                AidlUtil.getInstance().printTextEsquerda(texto, 24, true, false);

                                texto = "--------------------------------";
                                AidlUtil.getInstance().printTextEsquerda(texto, 24, true, false);

                                DecimalFormat df2 = new DecimalFormat("0.00##");
                                AidlUtil.getInstance().line1();

                                texto = "PAGAMENTO";
                                AidlUtil.getInstance().printTextEsquerda(texto,24,true,false);

                                Double dinheirot = Double.parseDouble(consulta.get(0).get("vdinheiro"));
                                Double cartaot = Double.parseDouble(consulta.get(0).get("vcartao"));
                                Double sangriat = 0.0;


                                if (consultaSangria.size() > 0) {
                                    sangriat = Double.parseDouble(Config.db.consulta_totalsangria());
                                }

                                Double total = dinheirot + cartaot;

                                String cartao = df2.format(cartaot);
                                StringBuilder res = new StringBuilder();
                                for (int q = 0; q < 26 - cartao.length(); q++) {
                                    res.append(" ");
                                }
                                texto = "Cartao" + res + cartao;
                                AidlUtil.getInstance().printTextEsquerda(texto,24,true,false);

                                String dinheiro = df2.format(dinheirot);
                                res = new StringBuilder();
                                for (int q = 0; q < 24 - dinheiro.length(); q++) {
                                    res.append(" ");
                                }
                                texto = "Dinheiro" + res + dinheiro;
                                AidlUtil.getInstance().printTextEsquerda(texto,24,true,false);

                                String totalf = df2.format(total);
                                res = new StringBuilder();
                                for (int q = 0; q < 27 - totalf.length(); q++) {
                                    res.append(" ");
                                }
                                texto = "TOTAL" + res + totalf;
                                AidlUtil.getInstance().printTextEsquerda(texto,24,true,false);

                                AidlUtil.getInstance().line1();

                                if (consultaSangria.size() > 0) {
                                    String sangria = df2.format(sangriat);
                                    res = new StringBuilder();
                                    for (int q = 0; q < 25 - sangria.length(); q++) {
                                        res.append(" ");
                                    }
                                    texto = "Sangria" + res + sangria;
                                    AidlUtil.getInstance().printTextEsquerda(texto,24,true,false);

                                    String totalDinheiro = df2.format(dinheirot - sangriat);
                                    res = new StringBuilder();
                                    for (int q = 0; q < 18 - totalDinheiro.length(); q++) {
                                        res.append(" ");
                                    }
                                    texto = "Total Dinheiro" + res + totalDinheiro;
                                    AidlUtil.getInstance().printTextEsquerda(texto,24,true,false);
                                }

                                AidlUtil.getInstance().line1();

                                texto = "Caixa: " + Config.db.consultacaixaimp();
                                AidlUtil.getInstance().printTextEsquerda(texto, 24, true, false);

                                texto = "--------------------------------";
                                AidlUtil.getInstance().printTextEsquerda(texto, 24, true, false);

                                texto = "www.empresa.example";
                                AidlUtil.getInstance().printTextEsquerda(texto, 24, true, false);

                                AidlUtil.getInstance().line1();
                                AidlUtil.getInstance().line1();
                                AidlUtil.getInstance().line1();

                                if(Modal_FormaPagamento.finalizaimp){
                                    Tools.mandaraviso(context, "Imprimir", "Impressão gerada com sucesso!");
                                }else{
                                    Tools.mandaraviso(context, "Imprimir", "Não foi possivel imprimir!");
                                }

                            }else{

                                // The product receipt uses the same 32-column layout and the same
                                // accent-stripped, 32-character descriptions as the static method.
                                texto = Config.nomeempresa.length()>=32? Config.nomeempresa.substring(0,32): Config.nomeempresa;
                                AidlUtil.getInstance().printTextEsquerda(texto, 24, true, false);

                                texto = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(Calendar.getInstance().getTime());
                                AidlUtil.getInstance().printTextEsquerda(texto, 24, true, false);

                                texto = "--------------------------------";
                                AidlUtil.getInstance().printTextEsquerda(texto,24,true,false);

                                Double total = 0.0;
                                DecimalFormat df2 = new DecimalFormat("0.00##");
                                for (int i = 0; i < consulta.size(); i++) {
                                    int qtdeimp = Integer.parseInt(consulta.get(i).get("qtde"));
                                    double valorp = Double.parseDouble(consulta.get(i).get("valorp"));

                                    String texto1 = consulta.get(i).get("descricao");
                                    texto1 = removerAcentos(texto1).toUpperCase();
                                    texto1 = texto1.length()>=32? texto1.substring(0,32): texto1;
                                    AidlUtil.getInstance().printTextEsquerda(texto1, 24, true, false);

                                    String s = df2.format(valorp);
                                    // Same item layout as the static print method, capped at 32
                                    // columns and sent through printTextDireita.
                                    texto = "         " + qtdeimp + "x  " + s + "     " + df2.format(qtdeimp * valorp);
                                    texto = texto.length()>=32? texto.substring(0,32): texto;
                                    AidlUtil.getInstance().printTextDireita(texto, 24, true, false);
                                    total = total + (qtdeimp * valorp);
                                }

                                texto = "--------------------------------";
                                AidlUtil.getInstance().printTextEsquerda(texto,24,true,false);

                                String subtotal = df2.format(total);
                                StringBuilder res = new StringBuilder();
                                for (int q = 0; q < 24 - subtotal.length(); q++) {
                                    res.append(" ");
                                }
                                texto = "Subtotal" + res + subtotal;
                                AidlUtil.getInstance().printTextEsquerda(texto,24,true,false);

                                String totalf = df2.format(total);
                                res = new StringBuilder();
                                for (int q = 0; q < 27 - subtotal.length(); q++) {
                                    res.append(" ");
                                }
                                texto = "Total" + res + totalf;
                                AidlUtil.getInstance().printTextEsquerda(texto,24,true,false);

                                AidlUtil.getInstance().line1();

                                texto = "PAGAMENTO";
                                AidlUtil.getInstance().printTextEsquerda(texto,24,true,false);

                                texto = "--------------------------------";
                                AidlUtil.getInstance().printTextEsquerda(texto, 24, true, false);

                                texto = "www.empresa.example";
                                AidlUtil.getInstance().printTextEsquerda(texto, 24, true, false);

                                AidlUtil.getInstance().line1();
                                AidlUtil.getInstance().line1();
                                AidlUtil.getInstance().line1();

                                if(Modal_FormaPagamento.finalizaimp){
                                    Tools.mandaraviso(this, "Imprimir", "Impressão gerada com sucesso!");
                                }else{
                                    Tools.mandaraviso(this, "Imprimir", "Não foi possivel imprimir!");
                                }
                            }
                        }
                    } else {
                        Tools.mandaraviso(this, "Imprimir", "Sem Papel!");
                    }
                    break;
                }
            }
        }
    }


    /**
     * Parses valor with Double.parseDouble and formats it with the default locale's currency
     * format. Any failure, including null or comma-decimal input, returns null. For example, "7.5"
     * yields the locale's currency text for 7.5, while "7,50" yields null.
     */
    private String convertemoeda(String valor) {
        try {
            double dvalor = Double.parseDouble(valor);
            return NumberFormat.getCurrencyInstance().format(dvalor);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Handles the answer for request code 1, sent by case "1" of imprimir. A failed result that
     * carries no data intent shows no message.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // The print was successful
                Tools.mandaraviso(this, "Imprimir", "Impressão gerada com sucesso!");
            } else if (data != null) {
                // The print was not successful and the intent has some information
                String errorMessage = data.getStringExtra("errorMessage");
                // The errorMessage extra is appended straight after the "!" with no space, and a
                // missing extra is appended as "null".
                Tools.mandaraviso(this, "Imprimir", "Não foi possível imprimir!" + errorMessage);
            }
        }
    }

}
