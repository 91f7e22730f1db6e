/*
 * Startup screen that opens the local database into Config.db, loads the saved printer choice, and
 * after three seconds checks the device license. When Wi-Fi is connected, it asks the server for
 * this device's expiry date by MAC address, stores the date in the "config" table, and then runs
 * the local check. Without Wi-Fi, it runs the local check directly. The local check compares the
 * stored date with the current time and either opens Login or shows a blocking dialog whose OK
 * closes the screen. A malformed server reply falls back to the local check, so a date stored
 * earlier still decides the result.
 */
package br.com.rentator.mgmpvendas;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity {


    TextView txt_aguarde;
    ProgressDialog p;

    /**
     * Returns true only when Wi-Fi network info exists and is both available and connected. A
     * mobile-data-only connection, a null NetworkInfo or any exception gives false.
     */
    private boolean verificainternet() {
        try {

            ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (netInfo != null) {
                if (netInfo.isAvailable()) {
                    if (netInfo.isConnected()) {
                        return true;
                    } else {
                        return false;
                    }

                } else {
                    return false;
                }
            }

        } catch (Exception ex) {
            return false;
        }
        return false;


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        txt_aguarde = (TextView)findViewById(R.id.txt_splash_aguarde);
        txt_aguarde.setText("Iniciando...");

        // Config.db must be assigned here before any query, including the printer lookup just
        // below and the license checks that follow.
        Config.db = new Banco(this);

        String imp = Config.db.consultaimpressora();
        // Only "0" or "1" replace Config.impressora. Any other stored value leaves its current
        // value unchanged.
        if(imp.equals("0") || imp.equals("1")){
            Config.impressora = imp;
        }



        // Runs for 3000 ms with 1000 ms ticks. The ticks do nothing, so this only delays the
        // license check until onFinish, which runs on the main thread.
        new CountDownTimer(3000, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                if (verificainternet()) {
                    verificaliberacaoonline();

                } else {
                    verificaliberacaolocal();
                }

            }
        }.start();

    }

    private void verificaliberacaolocal() {
        try {
            txt_aguarde.setText("Verificando liberação...");
            // "-1" is treated as having no license date stored, which leads to the "not released"
            // dialog in the else branch.
            String datalocal = Config.db.consultaliberacao();

            if (!datalocal.equals("-1")) {
                SimpleDateFormat sdf;
                // The stored text must match this pattern exactly. Any other shape throws
                // ParseException and reaches the catch block.
                sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date data = sdf.parse(datalocal);
                // The device is blocked only once the current time is strictly after the stored
                // instant. A date still in the future, or an equal instant, opens Login.
                if (new Date().after(data)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreen.this);
                    builder.setTitle("Licença");
                    builder.setMessage("Seu tempo de uso está expirado!\n\n" + "MGMComanda Pré-Venda\n" + "MAC: " + Config.getMacAddr() + "\nIP:" + Config.getip(this) + "\n\n" + "Entre em contato com a Acme Software pelo Whatsapp 99999990000 ou Fone 00-00000000 para liberação.");
                    builder.setCancelable(false);
                    builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();

                        }

                    });

                    AlertDialog alert11 = builder.create();
                    alert11.show();
                } else {
                    // finish() removes the splash screen from the back stack, so pressing back
                    // from Login does not return here.
                    Intent i = new Intent(this, Login.class);
                    startActivity(i);
                    finish();
                }
            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Atenção");
                builder.setMessage("Seu dispositivo não está liberado para uso do aplicativo!\n\n" + "MGMComanda Pré-Venda\n" + "MAC: " + Config.getMacAddr() + "\nIP:" + Config.getip(this) + "\n\n" + "Entre em contato com a Acme Software pelo Whatsapp 99999990000 ou Fone 00-00000000 para liberação.")
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });
                AlertDialog alert11 = builder.create();
                alert11.show();

            }

        } catch (ParseException e) {
            // An unparseable stored date closes the screen without showing any message.
            finish();
            e.printStackTrace();
        }
    }//verificaliberacaolocal

    private void verificaliberacaoonline() {
        txt_aguarde.setText("Verificando liberação...");
        JsonVerificaLiberacao jconsultar = new JsonVerificaLiberacao();
        try {

            // This URI constructor takes scheme, host, path, query and fragment, and quotes
            // illegal characters. The MAC address loses its colons, so "AA:BB:CC:DD:EE:FF" is sent
            // as "mac=AABBCCDDEEFF".
            URI uri = new URI("http",
                    Config.ip,
                    Config.end_verificaliberacao,
                    "mac=" + Config.getMacAddr().replace(":",""),
                    null);

            String url = uri.toURL().toString();
            // The request runs in doInBackground off the main thread, and its result comes back to
            // onPostExecute on the main thread.
            jconsultar.execute(url);
        } catch (Exception e1) {

            // Reached only when building the URL fails. "SIM" retries the whole online check, and
            // "NÃO" closes the screen.
            AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreen.this);
            builder.setTitle("Atenção");
            builder.setMessage("Não foi possível consultar a liberação!\nDeseja tentar novamente?" + "\n\n" + "MGMComanda Pré-Venda\n" + "IP:" + Config.getip(SplashScreen.this) + "\n\n" + "Entre em contato com a Acme Software pelo Whatsapp 99999990000 ou Fone 00-00000000 para liberação.").
                    setPositiveButton("SIM", new
                            DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    verificaliberacaoonline();
                                }
                            }
                    )
                    .setNegativeButton("NÃO",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                }
                            }
                    );
            AlertDialog alert11 = builder.create();
            alert11.show();

        }

    }//verificaliberacaoonline

    /**
     * Fetches the server reply in the background, then reads it on the main thread, where it may
     * show dialogs or call atualizadata.
     */
    private class JsonVerificaLiberacao extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            JsonParser jp = new JsonParser();
            String resposta = jp.getJsonStringFromUrl(params[0]);


            return resposta;
        }

        @Override
        protected void onPostExecute(String result) {

            try {

                // Expects an object holding a "consulta" array whose elements carry "retorno" and
                // "data". A missing or malformed reply throws and falls back to
                // verificaliberacaolocal.
                JSONObject jObject = new JSONObject(result);
                JSONArray jArray = jObject.getJSONArray("consulta");

                if(jArray.length()>0){

                    for(int i=0;i<jArray.length();i++){
                        JSONObject consulta = jArray.getJSONObject(i);

                        // A "retorno" of "0" means the server found the device. Its "data" is
                        // stored by atualizadata, which then runs the local date check. Any other
                        // value shows a dialog offering to retry the online check.
                        if(consulta.get("retorno").toString().equals("0")){

                            atualizadata(consulta.get("data").toString());

                        }else{
                            AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreen.this);
                            builder.setTitle("Atenção");
                            builder.setMessage("A licença do dispositivo não foi encontrada!\nDeseja tentar novamente?"+"\n\n" + "MGMComanda Pré-Venda\n" +  "MAC: " + Config.getMacAddr() + "\nIP:" + Config.getip(SplashScreen.this)+ "\n\n" + "Entre em contato com a Acme Software pelo Whatsapp 99999990000 ou Fone 00-00000000 para liberação.").
                                    setPositiveButton("Sim", new
                                            DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    verificaliberacaoonline();
                                                }
                                            }
                                    )
                                    .setNegativeButton("Não",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    finish();
                                                }
                                            }
                                    );
                            AlertDialog alert11 = builder.create();
                            alert11.show();
                        }
                    }
                }

            } catch (Exception e) {
                verificaliberacaolocal();
            }

        }
    }//Class

    /**
     * Inserts a "liberacao" row into the config table when none exists, or updates it only when
     * the server date differs. The local check then decides with the fresh value, so the online
     * and offline paths share one decision.
     */
    private void atualizadata(String dataonline) {
        try {
            String datalocal = Config.db.consultaliberacao();
            if (datalocal.equals("-1")) {
                // valores is the shared map used by every Insert and Update, so it is cleared
                // before it is filled.
                Config.db.valores.clear();
                Config.db.valores.put("variavel", "liberacao");
                Config.db.valores.put("valor", dataonline);
                Config.db.Insert("config");
            } else {
                if (!datalocal.equals(dataonline)) {

                    // Limits the update to the single config row whose variable is "liberacao".
                    String where = " variavel = 'liberacao' ";

                    Config.db.valores.clear();
                    Config.db.valores.put("valor", dataonline);
                    Config.db.Update("config", where);
                }
            }

            verificaliberacaolocal();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }//Atualiza Data



}//Final
