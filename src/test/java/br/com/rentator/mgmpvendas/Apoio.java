/*
 * Gives each test the same starting point. Before each test, a local web server is started on a
 * system-chosen port and Config.ip is pointed at it. The static Config fields the tests depend on
 * are reset, ImpressoraIntegrada is registered as the printer binder, and SplashScreen is set up.
 * After the test the server is stopped. The static helpers build database rows through Config.db
 * the way the app writes them, drive the main looper, and read dialogs, views and started
 * activities.
 */
package br.com.rentator.mgmpvendas;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Paths;
import java.util.Set;
import java.util.concurrent.Callable;

import servidor.ServidorWeb;
import woyou.aidlservice.jiuv5.ImpressoraIntegrada;

/**
 * What hosts the app in the tests: the stand-in web server on a free port, the stand-in of the
 * integrated printer service registered for its component, and the real SplashScreen, which opens
 * the database. Each test then starts the screen it needs, as the licence check would have.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Apoio {

    ServidorWeb servidor;
    /**
     * A new printer object per test, handed to any bind to the printer component, so AidlUtil
     * talks to it.
     */
    ImpressoraIntegrada impressora = new ImpressoraIntegrada();
    Application app;

    @Before
    public void iniciaApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port; the port the server reports is what goes into
        // Config.ip.
        servidor = new ServidorWeb(0, Paths.get("stubs/server/catalogo.tsv"));
        servidor.start();
        Config.ip = "127.0.0.1:" + servidor.getPort();
        // Config's fields are static and outlive a test in the same JVM, so each one the tests
        // touch is reset here.
        Config.impressora = "2";
        Config.nomeempresa = "";
        Config.mPrinter = null;
        Config.semfolha = false;
        // The component must match the package and class AidlUtil binds to, or the bind gets no
        // service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("woyou.aidlservice.jiuv5", "woyou.aidlservice.jiuv5.IWoyouService"), impressora);
        Robolectric.buildActivity(SplashScreen.class).setup();
    }

    @After
    public void paraServidor() {
        servidor.stop();
    }

    static void wifi(boolean conectado) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The last argument is the connected flag, so wifi(false) registers a wifi network that is
        // available but not connected.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, conectado));
    }

    static <T extends Activity> T abre(Class<T> tela) {
        return Robolectric.buildActivity(tela).setup().get();
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    static void espera(Callable<Boolean> condicao) throws Exception {
        // Up to 200 rounds with 25 ms sleeps, about five seconds in all. The main looper is idled
        // before each check so posted callbacks run, and the final assert fails with a message if
        // the condition never holds.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.call()) return;
            Thread.sleep(25);
        }
        assertTrue("condição não atingida", condicao.call());
    }

    static void ocioso() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clica(Activity tela, int id) {
        tela.findViewById(id).performClick();
        ocioso();
    }

    static Dialog dialogo() {
        return ShadowDialog.getLatestDialog();
    }

    /** Text of the latest dialog: Tools.mandaraviso's message, or an alert's message. */
    static String aviso() {
        return aviso(dialogo());
    }

    static String aviso(Dialog d) {
        // Returns "" when there is no dialog or it has been dismissed, so a test can check that a
        // dialog closed.
        if (d == null || !d.isShowing()) return "";
        View v = d.findViewById(R.id.txtdialog);
        // Tools.mandaraviso's custom layout is tried first, then the standard alert message view.
        if (v == null) v = d.findViewById(android.R.id.message);
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    /** Answers the latest alert dialog: BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL. */
    static void responde(int botao) {
        Dialog d = dialogo();
        // Dialogs may come from the platform AlertDialog or the support one, and the two classes
        // are unrelated.
        if (d instanceof android.app.AlertDialog) ((android.app.AlertDialog) d).getButton(botao).performClick();
        else ((android.support.v7.app.AlertDialog) d).getButton(botao).performClick();
        ocioso();
    }

    /** Rows of a query, each as its columns joined by "|". */
    static java.util.List<String> consulta(String sql) {
        java.util.List<String> linhas = new java.util.ArrayList<>();
        // try-with-resources closes the cursor. A NULL column comes back as null, which append
        // writes as "null", so a row with id 1 and no name reads "1|null".
        try (android.database.Cursor c = Config.db.getReadableDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                StringBuilder linha = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) linha.append(i > 0 ? "|" : "").append(c.getString(i));
                linhas.add(linha.toString());
            }
        }
        return linhas;
    }

    static void grupo(String id, String nome) {
        Config.db.valores.clear();
        Config.db.valores.put("id", id);
        Config.db.valores.put("nome", nome);
        Config.db.valores.put("subgrupo", "");
        Config.db.Insert("grupos");
    }

    /** Two groups and three products, as the catalogue download stores them. */
    static void catalogo() {
        grupo("1", "Ingressos");
        grupo("2", "Bebidas");
        // Each row holds id, idgrupo, descricao, preco_v and local; every product gets a stock of
        // 100.
        String[][] produtos = {{"11", "1", "Show Pista", "80.00", "Arena Central"}, {"12", "1", "Show Camarote", "150.00", "Arena Central"},
                {"21", "2", "Água", "4.00", ""}};
        for (String[] p : produtos) {
            Config.db.valores.clear();
            Config.db.valores.put("id", p[0]);
            Config.db.valores.put("idgrupo", p[1]);
            Config.db.valores.put("descricao", p[2]);
            Config.db.valores.put("qtde", "100");
            Config.db.valores.put("preco_v", p[3]);
            Config.db.valores.put("local", p[4]);
            Config.db.Insert("produtos");
        }
    }

    /** A closed sale of the payment dialog, through the real Banco: mcomanda and its items. */
    static void venda(String chave, boolean dinheiro, String[]... itens) {
        // Totals come from the item values, which are already line totals. Sale "a" gives 164.0
        // and a qtde of 3.
        double total = 0;
        int qtde = 0;
        for (String[] i : itens) {
            total += Double.parseDouble(i[3]);
            qtde += Integer.parseInt(i[2]);
        }
        Config.db.valores.clear();
        Config.db.valores.put("qtdetotal", qtde);
        Config.db.valores.put("valortotal", total);
        Config.db.valores.put("dinheiro", dinheiro ? total : 0);
        Config.db.valores.put("cartao", dinheiro ? 0 : total);
        Config.db.valores.put("chave", chave);
        Config.db.Insert("mcomanda");
        for (String[] i : itens) {
            Config.db.valores.clear();
            // The mcomanda id is looked up again for each item, after the sale's insert.
            Config.db.valores.put("idmcomanda", Config.db.consultaidmcomanda());
            Config.db.valores.put("idproduto", i[0]);
            Config.db.valores.put("descricao", i[1]);
            Config.db.valores.put("qtde", i[2]);
            Config.db.valores.put("valor", i[3]);
            Config.db.valores.put("chave", chave);
            Config.db.Insert("mitemcomanda");
        }
    }

    /** The catalogue, two open sales (164.00 cash, 150.00 card) and a withdrawal of 30.00. */
    static void movimento() {
        catalogo();
        venda("a", true, new String[]{"11", "Show Pista", "2", "160"}, new String[]{"21", "Água", "1", "4"});
        venda("b", false, new String[]{"12", "Show Camarote", "1", "150"});
        Config.db.valores.clear();
        Config.db.valores.put("descricao", "Troco");
        Config.db.valores.put("preco", "30");
        Config.db.Insert("sangria");
    }

    /** The first EditText of the latest dialog: the admin password field. */
    static android.widget.EditText campo() {
        // Breadth-first search from the dialog's root view; returns null when the dialog has no
        // EditText.
        java.util.ArrayDeque<View> fila = new java.util.ArrayDeque<>();
        fila.add(dialogo().getWindow().getDecorView());
        while (!fila.isEmpty()) {
            View v = fila.poll();
            if (v instanceof android.widget.EditText) return (android.widget.EditText) v;
            if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) fila.add(((android.view.ViewGroup) v).getChildAt(i));
            }
        }
        return null;
    }

    /** Taps an admin button of Opcoes and answers the password dialog. */
    static void senha(Activity tela, int botao, String senha) {
        // Assumes that the latest dialog after the click is the password dialog.
        clica(tela, botao);
        campo().setText(senha);
        responde(android.content.DialogInterface.BUTTON_POSITIVE);
    }

    /** Bluetooth on, with one bonded device of the given class. */
    static BluetoothDevice pareado(int classe) {
        // Grants the Bluetooth permissions that newer Android versions check before bonded devices
        // can be read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adaptador).setEnabled(true);
        BluetoothDevice dispositivo = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        // The BluetoothClass is built by reflection from the raw class value passed in.
        shadowOf(dispositivo).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, classe)));
        shadowOf(adaptador).setBondedDevices(Set.of(dispositivo));
        return dispositivo;
    }

    static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    static Intent proxima(Activity tela) {
        // Returns the next activity intent the screen started, or null; each call consumes one.
        return shadowOf(tela).getNextStartedActivity();
    }
}
