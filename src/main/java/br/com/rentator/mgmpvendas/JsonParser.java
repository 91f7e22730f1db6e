/*
 * Sends requests to the company's web server and returns the body of the reply. Both public calls
 * open the connection through abrir, which sets the timeouts, and read the reply through resposta,
 * which accepts only HTTP 200 and always disconnects. postFormToUrl first builds a url-encoded
 * form from the database when tipo is 1, and then posts it. For any other tipo it posts an empty
 * body. Exceptions are logged under the tag "erro" and become a null return.
 */
package br.com.rentator.mgmpvendas;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Talks to the company's web server. Both calls return the body of the reply, or null when the
 * server can't be reached or answers with an error, so that the callers' fallbacks run.
 */
public class JsonParser {

    public String getJsonStringFromUrl(String url) {
        try {
            // No request method is set, so HttpURLConnection sends its default GET.
            return resposta(abrir(url));
        } catch (Exception e) {
            Log.v("erro", e.toString());
            return null;
        }
    }

    /**
     * Posts a form. tipo 1 sends the closed sales not sent yet, as vendas[i][field], with each
     * one's items as itens[j][field].
     */
    public String postFormToUrl(String url, int tipo) {
        StringBuilder form = new StringBuilder();
        try {
            if (tipo == 1) {
                // j counts across all sales, so item indexes are unique in the whole form. With
                // two items in sale 0 and one in sale 1, the items go out as itens[0], itens[1]
                // and itens[2].
                int j = 0;
                List<HashMap<String, String>> vendas = Config.db.consultaenviamcomanda();
                for (int i = 0; i < vendas.size(); i++) {
                    campos(form, "vendas[" + i + "]", vendas.get(i));
                    // Each sale's items are looked up by the value of that sale's "id" field.
                    for (HashMap<String, String> item : Config.db.consulta_ivendas(vendas.get(i).get("id"))) {
                        campos(form, "itens[" + j++ + "]", item);
                    }
                }
            }
            // The form is complete before the connection opens, so a database failure returns null
            // without any request being sent.
            HttpURLConnection con = abrir(url);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = con.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            return resposta(con);
        } catch (Exception e) {
            Log.v("erro", e.toString());
            return null;
        }
    }

    /**
     * Null values are skipped. The bracketed key is encoded as well, so vendas[0][chave] goes out
     * with its brackets as %5B and %5D. Fields follow the map's iteration order, which HashMap
     * does not fix.
     */
    private void campos(StringBuilder form, String prefixo, Map<String, String> valores) throws Exception {
        for (Map.Entry<String, String> campo : valores.entrySet()) {
            if (campo.getValue() == null) continue;
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(prefixo + "[" + campo.getKey() + "]", "UTF-8"));
            form.append('=').append(URLEncoder.encode(campo.getValue(), "UTF-8"));
        }
    }

    private HttpURLConnection abrir(String url) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setConnectTimeout(10000);
        con.setReadTimeout(20000);
        return con;
    }

    private String resposta(HttpURLConnection con) throws Exception {
        try {
            // Any status other than 200 returns null without reading the body. The finally block
            // still disconnects.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            InputStream in = con.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] bloco = new byte[4096];
            for (int n; (n = in.read(bloco)) != -1; ) {
                buffer.write(bloco, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8, whatever charset the server declares.
            return buffer.toString("UTF-8");
        } finally {
            con.disconnect();
        }
    }
}
