/*
 * Start screen that opens Principal only when local product groups exist and, if printing is
 * enabled with Config.impressora set to "0", only when no Bluetooth printer step has failed.
 * onCreate reads saved settings, registers a broadcast receiver, binds the printer service, looks
 * for a bonded imaging-class device and fetches a logo bitmap into Config.btmlogo. A worker thread
 * opens an RFCOMM socket and builds Config.mPrinter. Any failure clears podeimprimir, and the
 * start button then offers a retry instead of navigating. onDestroy unregisters the receiver and
 * closes the socket.
 */
package br.com.rentator.mgmpvendas;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import br.com.rentator.mgmpvendas.Bluetooth.sunmi.printerhelper.utils.AidlUtil;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

import com.datecs.api.emsr.EMSR;
import com.datecs.api.printer.Printer;
import com.datecs.api.printer.ProtocolAdapter;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class Inicio extends AppCompatActivity {

    Button btn_iniciar, btn_opcoes, btn_sangria;

    /**
     * Cleared by every failure in device search or connection, and set back to true before each
     * retry. While it is true, including while a connection is still in progress, the start button
     * opens Principal.
     */
    boolean podeimprimir = true;
    /**
     * Read from the imprimirprod file. This mode and modoimp2 both being 0 means no printing,
     * which skips the whole Bluetooth check.
     */
    private int modoimp1 = 0;
    /**
     * Read from the imprimirvenda file, and treated like modoimp1.
     */
    private int modoimp2 = 0;

    private BluetoothAdapter mBtAdapter;
    private BluetoothSocket mBtSocket;
    private ProtocolAdapter mProtocolAdapter;
    /**
     * Channel 1 of the protocol adapter. It is used only when the adapter reports that its
     * protocol is enabled.
     */
    private ProtocolAdapter.Channel mPrinterChannel;
    /**
     * Kept in a field so the target stays strongly referenced, because Picasso holds targets
     * weakly. It is created once and reused on later calls.
     */
    private Target loadtarget;
    private PrinterReceiver printerReceiver;
    /**
     * The only action PrinterReceiver is registered for in onCreate.
     */
    public static final String OUT_OF_PAPER_ACTION = "woyou.aidlservice.jiuv5.OUT_OF_PAPER_ACTION";

    /**
     * Load a bitmap from a URL
     * @param url URL of image to load
     */
    public void loadBitmap(String url) {
        // The target stores only a successful bitmap. A failure or the placeholder stage does
        // nothing, leaving Config.btmlogo as it was.
        if (loadtarget == null) loadtarget = new Target() {

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                handleLoadedBitmap(bitmap);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }

        };
        Picasso.with(this)
                .load(url)
                .into(loadtarget);
    }

    /**
     * Handle the loaded bitmap here.
     */
    public void handleLoadedBitmap(Bitmap b) {
        // Stored in the static Config state rather than in this activity, so the bitmap outlives
        // this screen.
        Config.btmlogo = b;
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inicio);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        printerReceiver = new PrinterReceiver();
        // Paired with unregisterReceiver in onDestroy. Both calls must stay in step or the
        // receiver leaks or the unregister throws.
        registerReceiver(printerReceiver, new IntentFilter(OUT_OF_PAPER_ACTION));

        // Any exception is swallowed, so a missing name file or a failed service binding does not
        // stop the screen from opening.
        try{
            Config.nomeempresa = Tools.Readfile(this,"nome");
            CustomActivityOnCrash.install(this);
            AidlUtil.getInstance().connectPrinterService(this);
        }catch (Exception e){

        }

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();

        try{
            // An empty setting counts as 0. A non-numeric value throws and is caught. For example,
            // if imprimirprod is "1" and imprimirvenda is "x", modoimp1 becomes 1 and modoimp2
            // stays 0.
            modoimp1 = Tools.Readfile(this,"imprimirprod").equals("") ? 0 : Integer.parseInt(Tools.Readfile(this,"imprimirprod"));
            modoimp2 = !Tools.Readfile(this,"imprimirvenda").equals("") ? Integer.parseInt(Tools.Readfile(this,"imprimirvenda")) : 0;
        }catch (Exception e){

        }

        // The Bluetooth search runs only when some printing is enabled and Config.impressora is
        // "0". Any other printer value lets the start button go straight to Principal.
        if((modoimp1 != 0 || modoimp2 != 0) && Config.impressora.equals("0")){
            verificaimpressorablu();
        }

        btn_iniciar = findViewById(R.id.btn_inicio_iniciar);
        btn_sangria = findViewById(R.id.btn_inicio_sangria);
        btn_opcoes = findViewById(R.id.btn_inicio_opcoes);

        btn_iniciar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Principal opens only if at least one product group exists in the local database.
                // Otherwise a warning asks the user to download the products.
                List<HashMap<String,String>> consulta = Config.db.consultagrupos();

                if(consulta.size()>0){
                    if(modoimp1 == 0 && modoimp2 == 0){
                        Intent i = new Intent(Inicio.this,Principal.class);
                        startActivity(i);
                    }
                    else if(Config.impressora.equals("0")){
                        // For example, with modoimp1 = 1, impressora "0" and a failed connection,
                        // podeimprimir is false, so a dialog appears. Choosing Sim resets the flag
                        // and reruns the device search without navigating.
                        if(podeimprimir){
                            Intent i = new Intent(Inicio.this,Principal.class);
                            startActivity(i);
                        }
                        else{
                            AlertDialog.Builder builder = new AlertDialog.Builder(Inicio.this);

                            builder.setTitle("Atenção");
                            builder.setMessage("Nenhuma impressora bluetooth conectada! Deseja tentar a conexão novamente?")
                                    .setPositiveButton("Sim", new DialogInterface.OnClickListener(){
                                        public void onClick(DialogInterface dialog, int id) {
                                            podeimprimir = true;
                                            verificaimpressorablu();
                                        }
                                    })
                                    .setNegativeButton("Não",null);

                            builder.create().show();
                        }
                    }
                    else{
                        Intent i = new Intent(Inicio.this, Principal.class);
                        startActivity(i);
                    }
                }
                else{
                    Tools.mandaraviso(Inicio.this,"Inicio","Nenhum grupo de produtos encontrado! Faça o download dos produtos!");
                }
            }
        });


        btn_sangria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Inicio.this, Sangria.class));
            }
        });

        btn_opcoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Inicio.this,Opcoes.class);
                startActivity(i);
                // Unlike the other buttons, this one also finishes this screen, so going back from
                // Opcoes does not return here.
                finish();
            }
        });

        // Adicione abaixo o caminho do logotipo da empresa
        String http = "http://"+ Config.ip+ "/prevenda/logo/"+Config.db.consultaidempresa()+".jpg";
        // The URL is built from Config.ip and the company id in the local database. The load is
        // asynchronous, so the logo becomes available only after Picasso calls the target.
        loadBitmap(http);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(printerReceiver);
        // Releases the protocol adapter and the socket that this activity's connection thread
        // opened.
        closeBluetoothConnection();
    }

    /**
     * Takes the first matching bonded device that the iteration reaches, stores its address in
     * Config.impressorablu and starts connecting. Bluetooth being absent or off, no bonded
     * devices, or no matching device each clear podeimprimir and show a warning.
     */
    private void verificaimpressorablu(){
        if (mBtAdapter != null && mBtAdapter.isEnabled()) {
            Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
            if(pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {

                    //Make sure it's a printer
                    BluetoothClass d = device.getBluetoothClass();
                    // A device matches if it has the imaging major class or the exact device class
                    // 1664. The return stops the loop, so only one connection attempt starts.
                    if (d.getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING || d.getDeviceClass() == 1664) {
                        {
                            Config.impressorablu = device.getAddress();
                            iniciaconexaoblu();
                        }
                        return;
                    }
                }
                podeimprimir = false;
                Tools.mandaraviso(Inicio.this,"Inicio","Nenhuma impressora encontrada!");
            }
            else {
                podeimprimir = false;
                Tools.mandaraviso(Inicio.this,"Inicio","Nenhum dispositivo encontrado!");
            }
        }
        else {
            podeimprimir = false;
            Tools.mandaraviso(Inicio.this,"Inicio","Bluetooth desabilitado!");
        }
    }

    /**
     * Does nothing when no address is stored, and an invalid address clears podeimprimir.
     * Otherwise it shows a progress dialog and connects on a new thread, because a socket connect
     * blocks.
     */
    private void iniciaconexaoblu(){

        if(!Config.impressorablu.equals("")){
            if (BluetoothAdapter.checkBluetoothAddress(Config.impressorablu)) { // Check that device's Bluetooth address is correct

                final ProgressDialog dialog = new ProgressDialog(this);
                dialog.setTitle("Aguarde");
                dialog.setMessage("Estabelecendo conexão...");
                // The user cannot dismiss the dialog, so only the worker's finally block closes
                // it.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

                final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();

                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Discovery is cancelled first because an active scan slows down or
                        // disturbs RFCOMM connections.
                        btAdapter.cancelDiscovery();

                        try {

                            final UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
                            final BluetoothDevice remoteDevice = btAdapter.getRemoteDevice(Config.impressorablu);

                            final InputStream in;
                            final OutputStream out;
                            BluetoothSocket btSocket = null;
                            try {
                                btSocket = remoteDevice.createRfcommSocketToServiceRecord(uuid);
                                btSocket.connect();

                                // mBtSocket is set only after connect succeeds, so
                                // closeBluetoothConnection sees only a connected socket.
                                mBtSocket = btSocket;
                                in = mBtSocket.getInputStream();
                                out = mBtSocket.getOutputStream();

                            } catch (IOException e) {
                                // On a connect failure the socket created here is closed, printing
                                // is disabled, and the retry dialog is posted to the UI thread.
                                if (btSocket != null) {
                                    try {
                                        btSocket.close();
                                    } catch (IOException e1) {
                                    }
                                }
                                podeimprimir=false;
                                dialogerroconexao();
                                return;
                            }

                            try {
                                // If printer setup fails, the connection opened above is torn down
                                // and printing is disabled, without offering a retry dialog.
                                initPrinter(in, out);
                            } catch (IOException e) {
                                closeBluetoothConnection();
                                podeimprimir=false;
                                return;
                            }

                        } finally {
                            // Runs on every exit, including both early returns, so the progress
                            // dialog is always closed.
                            dialog.dismiss();
                        }

                    }
                });

                t.start();

            }
            else{
                podeimprimir=false;
                Tools.mandaraviso(Inicio.this,"Inicio","O bluetooth não está habilitado!");
            }
        }
    }

    /**
     * Wraps the socket streams in a ProtocolAdapter. When the protocol is enabled, Config.mPrinter
     * talks through channel 1; otherwise it uses the adapter's raw streams.
     */
    protected void initPrinter(InputStream inputStream, OutputStream outputStream) throws IOException {

        Printer.setDebug(true);
        EMSR.setDebug(true);

        mProtocolAdapter = new ProtocolAdapter(inputStream, outputStream);

        if (mProtocolAdapter.isProtocolEnabled()) {

            mPrinterChannel = mProtocolAdapter.getChannel(1);
            Config.mPrinter = new Printer(mPrinterChannel.getInputStream(), mPrinterChannel.getOutputStream());
        } else {

            Config.mPrinter = new Printer(mProtocolAdapter.getRawInputStream(), mProtocolAdapter.getRawOutputStream());
        }

        // On disconnect, the listener posts to the UI thread and returns if the activity is
        // finishing. No other handling follows.
        Config.mPrinter.setConnectionListener(new Printer.ConnectionListener() {
            @Override
            public void onDisconnect() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }

                    }
                });
            }
        });
    }

    /**
     * Synchronized because both the worker thread and onDestroy call it. The field is cleared
     * before the close, so a second call skips the socket close.
     */
    private synchronized void closeBluetoothConnection() {

        if (mProtocolAdapter != null) {
            mProtocolAdapter.close();
        }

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
     * Called from the connection thread, so the dialog is built on the UI thread. Sim re-enables
     * printing and repeats the whole device search.
     */
    private void dialogerroconexao(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(Inicio.this);

                builder.setTitle("Atenção");
                builder.setMessage("Nenhuma impressora bluetooth conectada! Deseja tentar a conexão novamente?")
                        .setPositiveButton("Sim", new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int id) {
                                podeimprimir=true;
                                verificaimpressorablu();
                            }
                        })
                        .setNegativeButton("Não",null);

                builder.create().show();
            }
        });
    }

    /**
     * Sets Config.semfolha to true and logs each broadcast it receives. Nothing in this file
     * clears the flag afterwards.
     */
    public class PrinterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent data) {
            try{
            Config.semfolha = true;
            String action = data.getAction();
            String printText = "PrinterStatus";

            Log.d(PrinterReceiver.class.getSimpleName(), action);
            Log.d(PrinterReceiver.class.getSimpleName(), printText);
            }catch (Exception e){

            }
        }
    }
}
