/*
 * Sends locally stored sales to a server and marks the ones the server accepts as sent. When the
 * dialog is created it checks whether any unsent sales exist and, if so, starts a background
 * request whose URL carries the company id. The JSON reply lists results for sales and for their
 * items, and each accepted id gets enviado set to 1 in mcomanda or mitemcomanda. The host activity
 * must implement DialogEnviarOnlineListener, which onAttach captures before onCreateDialog runs.
 * The listener is what closes the dialog, and it is called on every failure or finish, but not
 * when there is nothing to send.
 */
package br.com.rentator.mgmpvendas.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Toast;

import br.com.rentator.mgmpvendas.Config;
import br.com.rentator.mgmpvendas.JsonParser;
import br.com.rentator.mgmpvendas.R;

import java.net.URI;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogEnviarOnline extends DialogFragment {

    public interface DialogEnviarOnlineListener{
        public void closeDialogEnviarOnline(DialogFragment dialogFragment);
    }

    DialogEnviarOnlineListener dialogEnviarOnlineListener;

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.view_enviaronline, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        // The list's contents are not passed on; only its size decides whether a request starts.
        List<HashMap<String, String>> vendas = Config.db.consultaenviado();
        if (vendas.size() > 0) {
            try {
                JsonEnviaVendas jenviar = new JsonEnviaVendas();
                // The five-argument URI constructor quotes illegal characters. It needs the path
                // to start with "/" when a host is given, or it throws into the catch below. With
                // id 5 the query becomes idempresa=5.
                URI urlEncode = new URI("http", Config.ip, Config.end_enviamcomanda, "idempresa="+Config.db.consultaidempresa(), null);
                jenviar.execute(urlEncode.toURL().toString());
            } catch (Exception e) {
                Toast.makeText(getContext(),"Erro ao enviar as vendas!",Toast.LENGTH_SHORT).show();
                dialogEnviarOnlineListener.closeDialogEnviarOnline(this);
            }
        }
        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            dialogEnviarOnlineListener = (DialogEnviarOnlineListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement DialogEnviarOnlineListener");
        }
    }


    private class JsonEnviaVendas extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            JsonParser jp = new JsonParser();
            // Runs off the UI thread, and the response string is handed to onPostExecute.
            return jp.postFormToUrl(params[0], 1);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jObj = new JSONObject(result);
                JSONArray jArray = jObj.getJSONArray("vendas");
                if(jArray.length()>0){
                    for (int i=0; i < jArray.length(); i++) {
                        JSONObject consulta = jArray.getJSONObject(i);
                        // Only a retorno of "0" counts as accepted. For {"id":"12","retorno":"0"}
                        // the clause becomes id = '12', because sqlEscapeString quotes the value
                        // and doubles any inner quotes.
                        if(consulta.get("retorno").toString().equals("0")){
                            String where=" id = " + DatabaseUtils.sqlEscapeString(consulta.get("id").toString())+" ";
                            // valores is shared state on the database helper, so it is cleared
                            // first to keep columns from earlier calls out of this update.
                            Config.db.valores.clear();
                            Config.db.valores.put("enviado","1");
                            Config.db.Update("mcomanda",where);
                        }
                    }
                }
                jArray = jObj.getJSONArray("itens");
                if(jArray.length()>0){
                    for (int i=0; i < jArray.length(); i++) {
                        JSONObject consulta = jArray.getJSONObject(i);
                        if(consulta.get("retorno").toString().equals("0")){
                            String where=" id = " + DatabaseUtils.sqlEscapeString(consulta.get("id").toString())+" ";
                            Config.db.valores.clear();
                            Config.db.valores.put("enviado","1");
                            Config.db.Update("mitemcomanda",where);
                        }
                    }
                }
            } catch (Exception e) {
                Toast.makeText(getContext(),"Erro ao enviar dados!",Toast.LENGTH_SHORT).show();
            }finally {
                // Closes the dialog whether the reply was processed or failed.
                dialogEnviarOnlineListener.closeDialogEnviarOnline(DialogEnviarOnline.this);
            }
        }
    }
}
