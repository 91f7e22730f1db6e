/*
 * Activation screen that checks a password before opening Inicio. With Wi-Fi connected, it sends
 * the colon-free Config.getMacAddr() value and the password to Config.end_verificasenha through an
 * AsyncTask. When the reply's retorno is "0", it saves the returned password and, on first
 * activation, the company id into the local config table. Without Wi-Fi, or when the reply cannot
 * be parsed, it compares the typed password with the stored one instead.
 */
package br.com.rentator.mgmpvendas;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.net.URI;

import org.json.JSONArray;
import org.json.JSONObject;

public class Login extends AppCompatActivity {

    EditText txt_senha;
    Button btn_liberar;
    ProgressDialog p;
    String mac = Config.getMacAddr();

    /**
     * Only Wi-Fi counts. The method returns true only when Wi-Fi info exists, is available and is
     * connected, so mobile data leads to the local password check.
     */
    private boolean verificainternet() {

        ConnectivityManager ConnManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = ConnManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if(ni != null) // caso tenha conexao verifica se esta disponivel ou conectando
        {
            if(ni.isAvailable())
            {
                if(ni.isConnected())
                {
                    return true;
                }
                else{
                    return false;
                }
            }
            else{
                return false;
            }
        }
        else{
            return false;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        txt_senha = (EditText)findViewById(R.id.txt_login_senha);
        btn_liberar = (Button)findViewById(R.id.btn_login_liberar);

        btn_liberar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field is rejected before any network or database access.
                if(txt_senha.getText().toString().equals("")) {
                    Tools.mandaraviso(Login.this,"Login","Informe a senha de ativação!");
                }
                else{
                    String mac = Config.getMacAddr().replace(":","");
                    final String senha = txt_senha.getText().toString();

                    if(verificainternet()) {

                        p = ProgressDialog.show(Login.this, "Aguarde", "Verificando senha...", true);

                        JsonConsultaCadastro jconsultar = new JsonConsultaCadastro();
                        String url = null;
                        try {
                            // The multi-argument URI constructor escapes characters that are
                            // illegal in a query, such as spaces. The & and = characters are left
                            // as they are.
                            URI uri = new URI("http", Config.ip, Config.end_verificasenha, "mac=" + mac + "&senha=" + senha, null);
                            url = uri.toURL().toString();
                            jconsultar.execute(url);

                        } catch (Exception e) {
                            Tools.mandaraviso(Login.this,"Login","Não foi possível verificar a senha de ativação! Tente novamente!");
                        }
                    }
                    else{
                        //se não há conexão a senha é conferida localmente
                        String senhalocal = Config.db.consultasenha();
                        // Offline login needs an exact match with the password that consultasenha
                        // returns.
                        if (senha.equals(senhalocal)) {
                            final Intent intent = new Intent(Login.this, Inicio.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Tools.mandaraviso(Login.this, "Login", "Senha incorreta!");
                        }
                    }


                }
            }
        });


    }

    /**
     * Fetches the server reply off the UI thread. onPostExecute then runs on the UI thread, so it
     * can show dialogs and start Inicio.
     */
    private class JsonConsultaCadastro extends AsyncTask<String,Void,String> {
        @Override
        protected String doInBackground(String... params) {
            JsonParser jp = new JsonParser();
            String RetornoWeb = jp.getJsonStringFromUrl(params[0]);

            return RetornoWeb;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // A null or malformed reply throws here, and control moves to the catch block,
                // which falls back to the local password check.
                JSONObject json = new JSONObject(result);
                JSONArray jArray = json.getJSONArray("consulta");

                if(jArray.length()>0){

                    for(int i=0; i<jArray.length(); i++) {

                        JSONObject consulta = jArray.getJSONObject(i);

                        // Each array element is handled in turn. A retorno of "0" means the
                        // password was accepted, and any other value shows the incorrect-password
                        // warning.
                        if (consulta.get("retorno").toString().equals("0")) {

                            // a senha também deve ser atualizada no banco de dados local
                            if (!Config.db.consultasenha().equals("-1")) {
                                String where = " variavel = 'senha' ";
                                // valores is shared write state on the database object, so it is
                                // cleared before each write to avoid carrying over columns from an
                                // earlier one.
                                Config.db.valores.clear();
                                Config.db.valores.put("valor", consulta.get("senha").toString());
                                Config.db.Update("config", where);
                            } else {
                                Config.db.valores.clear();
                                Config.db.valores.put("variavel", "senha");
                                Config.db.valores.put("valor", consulta.get("senha").toString());
                                Config.db.Insert("config");
                            }

                            // The idempresa row is written only while consultaativacao returns
                            // "-1", so later activations keep the id stored the first time.
                            if (Config.db.consultaativacao().equals("-1")) {
                                // grava o id da empresa no sqlite após a ativação
                                Config.db.valores.clear();
                                Config.db.valores.put("variavel", "idempresa");
                                Config.db.valores.put("valor", consulta.get("idempresa").toString());
                                Config.db.Insert("config");
                            }

                            final Intent intent = new Intent(Login.this, Inicio.class);
                            startActivity(intent);
                            finish();

                        } else {
                            Tools.mandaraviso(Login.this, "Login", "Senha incorreta!");
                        }
                    }
                }
                // The dialog is closed on both the success and error paths. An empty array just
                // closes it without showing a message.
                p.cancel();
            }catch(Exception e){
                // Any parse or database failure in the block above ends here. The password is then
                // checked against the local one, as in the offline path.
                p.cancel();
                final String senha = txt_senha.getText().toString();
                String senhalocal = Config.db.consultasenha();
                //se não há conexão a senha é conferida localmente
                if (senha.equals(senhalocal)) {
                    final Intent intent = new Intent(Login.this, Inicio.class);
                    startActivity(intent);
                    finish();
                } else {
                    Tools.mandaraviso(Login.this, "Login", "Senha incorreta!");
                }
            }
        }
    }


}
