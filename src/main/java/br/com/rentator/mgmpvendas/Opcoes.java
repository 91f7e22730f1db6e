/*
 * Runs the options screen of a sales app: it shows sale counts, saves printer and print
 * preferences, and runs the password-gated actions for the cash summary, closing the register and
 * zeroing sales, plus a download of groups, products and company data from the server. Every
 * database write goes through the shared map Config.db.valores, so each write clears it, fills it,
 * then calls Insert or Update. Closing the register first prints the summaries for the chosen
 * printer, then nFecharCaixa stamps the open sales and may offer to send them. The download runs
 * in three stages: button handler, background JsonConsultaGrupos, then loadBitmap and
 * saveToInternalStorage for the company logo.
 */
package br.com.rentator.mgmpvendas;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.rentator.mgmpvendas.Dialogs.DialogEnviarOnline;

import com.datecs.api.printer.Printer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the send-dialog listener so that DialogEnviarOnline can call back into this activity
 * when it closes.
 */
public class Opcoes extends AppCompatActivity implements DialogEnviarOnline.DialogEnviarOnlineListener {

    /**
     * Progress dialog shared by two flows: the product download, which cancels it in
     * JsonConsultaGrupos, and the save on btn_voltar, which dismisses it after the countdown.
     */
    ProgressDialog p;
    Spinner sp_impressoras, tipoimpres, tipoimpres1;
    EditText edt_caixaimp;
    Button btn_resumocaixa, btn_fechamento, btn_zerarvendas, btn_baixardados, btn_enviardados, btn_voltar;
    ImageView img;
    TextView txt_vendas, txt_abertas, txt_fechadas, txt_enviadas, txt_enviar;
    /**
     * Printer choices; the position of each entry is the printer code stored in config and held in
     * Config.impressora ("0", "1" or "2").
     */
    private String[] arraySpinner;
    /**
     * Print-mode labels shared by both print spinners; ImpressoraConfigOptions matches these exact
     * texts, so renaming one here means changing the comparisons there.
     */
    private String[] arraySpinnert;
    /**
     * Serializes the two print jobs sent by the register close, which run on separate threads, so
     * their output does not interleave on the printer; it does not decide which job prints first.
     */
    ReentrantLock lock = new ReentrantLock();

    CheckBox cbImagensPedido;

    /**
     * Held in a field because Picasso keeps only a weak reference to a Target, and a local one
     * could be garbage-collected before the bitmap arrives.
     */
    private Target loadtarget;

    /**
     * Downloads the image at url and hands the bitmap to handleLoadedBitmap, which writes it to
     * disk; a failed download does nothing.
     */
    public void loadBitmap(String url) {
        // The target is created on the first call only, and every later call reuses it.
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

        // Picasso delivers the result to the target callbacks on the main thread.
        Picasso.with(this)
                .load(url)
                .into(loadtarget);
    }

    /**
     * Ignores the directory path that saveToInternalStorage returns.
     */
    public void handleLoadedBitmap(Bitmap b) {
        saveToInternalStorage(b);
    }

    //TRANSFORMANDO BITMAP EM IMAGEM
    private String saveToInternalStorage(Bitmap bitmapImage) {
        // getDir creates the private app directory on first use; the file is named after the
        // company id, so a new download replaces the previous logo of the same company.
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("logoDir", Context.MODE_PRIVATE);
        File mypath = new File(directory, Config.db.consultaidempresa() + ".jpg");

        FileOutputStream fos = null;
        try {
            // Quality 100 is the highest JPEG setting; the file is always written as JPEG whatever
            // format the source image had.
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Returns the directory, not the file path; callers rebuild the file name from the company
        // id.
        return directory.getAbsolutePath();
    }

    /**
     * Closes the register. It marks the open withdrawals (status '0') as '1', stamps every sale
     * with an empty fechamento with the current time, and then offers the send dialog if
     * consultaenviado returns rows.
     */
    void nFecharCaixa(){

        try {
            // valores is shared by every write in the app, so it is cleared before each set of
            // columns to stop stale keys leaking into this update.
            Config.db.valores.clear();
            Config.db.valores.put("status", "1");
            Config.db.Update("sangria", "status='0'");

            // A sale counts as open while fechamento is empty; once it gets the timestamp it moves
            // to the closed counts in consultatotais.
            String where = "fechamento = ''";
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String data = sdf.format(new Date());
            Config.db.valores.clear();
            Config.db.valores.put("fechamento", data);
            Config.db.Update("mcomanda", where);

            // If the dialog is shown, its close callback closeDialogEnviarOnline refreshes the
            // counts again after sending.
            List<HashMap<String, String>> consulta = Config.db.consultaenviado();
            if(consulta.size() > 0){
                DialogEnviarOnline dialog = new DialogEnviarOnline();
                dialog.show(getSupportFragmentManager(), "DialogEnviarOnline");
            }else{
                Tools.mandaraviso(Opcoes.this, "Opções", "Não existem vendas para serem enviadas!");
            }

            // Refreshes the on-screen counts so the sales just closed move from open to closed.
            consultatotais();
        } catch (Exception e) {
            // Any failure in the steps above ends here with a generic alert.
            Tools.mandaraviso(Opcoes.this, "Opções", "Erro ao fechar o caixa!");
        }
    }

    /**
     * Prints Datecs tagged text ({reset}, {center}, {br}) on a worker thread through runTask.
     */
    private void imprimirblu(final String texto) {
        runTask(new PrinterRunnable() {
            @Override
            public void run(Printer printer) throws IOException {
                // Holding the lock across reset, print, feed and flush keeps each job's commands
                // together.
                lock.lock();
                try {

                    printer.reset();
                    printer.printTaggedText(texto);
                    // Feeds ten lines after the text so the printout clears the tear bar.
                    printer.feedPaper(10);
                    printer.flush();
                } finally {
                    lock.unlock();
                }
            }
        });
    }

    /**
     * Runs the printer job on a new thread so the UI is not blocked by Bluetooth I/O; the job
     * receives the shared Config.mPrinter.
     */
    private void runTask(final PrinterRunnable r) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    r.run(Config.mPrinter);
                    // The success post has an empty body, so a successful print gives no feedback.
                    new Handler(Opcoes.this.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                } catch (Exception e) {
                    // Any exception, including IOException from the printer, is shown as an alert
                    // on the main thread, because dialogs can only be created there.
                    new Handler(Opcoes.this.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Tools.mandaraviso(Opcoes.this, "Opções", "Ocorreu um erro na impressao do relatório de fechamento!");
                        }
                    });
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    /**
     * Lets a print job throw IOException, which a plain Runnable cannot do; runTask catches it.
     */
    private interface PrinterRunnable {

        void run(Printer printer) throws IOException;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the views below from this layout; the helpers called at the end of this method
        // depend on them being found here.
        setContentView(R.layout.activity_configuracoes);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        btn_resumocaixa = findViewById(R.id.btn_opcoes_resumocaixa);
        btn_fechamento = findViewById(R.id.btn_opcoes_fechamento);
        btn_zerarvendas = findViewById(R.id.btn_opcoes_zerarvendas);
        btn_baixardados = findViewById(R.id.btn_opcoes_baixardados);
        btn_enviardados = findViewById(R.id.btn_opcoes_enviardados);
        sp_impressoras = findViewById(R.id.sp_opcoes_impressoras);
        tipoimpres = findViewById(R.id.tipoimpressao);
        tipoimpres1 = findViewById(R.id.tipoimpressao1);
        edt_caixaimp = findViewById(R.id.etx_opcoes_caixaimp);
        cbImagensPedido = findViewById(R.id.cbImagensPedido);
        btn_voltar = findViewById(R.id.btn_opcoes_voltar);
        txt_vendas = findViewById(R.id.txt_opcoes_vendas);
        txt_abertas = findViewById(R.id.txt_opcoes_abertas);
        txt_fechadas = findViewById(R.id.txt_opcoes_fechadas);
        txt_enviadas = findViewById(R.id.txt_opcoes_enviadas);
        txt_enviar = findViewById(R.id.txt_opcoes_enviar);
        img = findViewById(R.id.img_opcoes_imgprod);

        // The position of each entry is the printer code, so the order must stay Bluetooth, WiFi,
        // integrated.
        arraySpinner = new String[]{
                "BLUETOOTH", "WIFI", "INTEGRADA"
        };
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_dropdown_item_1line, arraySpinner);
        sp_impressoras.setAdapter(adapter);

        //INICIALIZACAO DO SPINNER DE IMPRIMIR OU NAO PRODUTOS/VENDA
        arraySpinnert = new String[]{
                "Imprimir", "Pedir Confirmação", "Não Imprimir"
        };
        // Separate adapters keep the product and sale spinners independent even though they share
        // the same labels.
        ArrayAdapter<String> adapter1 = new ArrayAdapter<>(this,
                android.R.layout.simple_dropdown_item_1line, arraySpinnert);
        tipoimpres.setAdapter(adapter1);
        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(this,
                android.R.layout.simple_dropdown_item_1line, arraySpinnert);
        tipoimpres1.setAdapter(adapter2);

        // Opens the cash summary screen only when the typed text equals the admin password
        // returned by consultasenhaadmin.
        btn_resumocaixa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //CRIANDO A CAIXA DE DIALOGO COM A APLICACAO
                AlertDialog.Builder alert = new AlertDialog.Builder(Opcoes.this);
                //CAMPO DA SENHA DIGITADA
                final EditText edittext = new EditText(getApplicationContext());
                alert.setMessage("Insira sua senha");
                alert.setTitle("Senha MGM Vendas");
                //PARAMETROS DO QUE SERA DIGITADO
                edittext.setTextColor(Color.BLACK);
                // The transformation method masks the typed characters on screen.
                edittext.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
                edittext.setTransformationMethod(PasswordTransformationMethod.getInstance());
                alert.setView(edittext);

                alert.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // An exact string comparison: a wrong or empty entry shows "Senha errada"
                        // and nothing else happens.
                        if(edittext.getText().toString().equals(Config.db.consultasenhaadmin())){
                            Intent i = new Intent(Opcoes.this, Resumo.class);
                            startActivity(i);
                        }else{
                            Tools.mandaraviso(Opcoes.this, "Opções", "Senha errada");
                        }

                    }
                });

                alert.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

                alert.show();


            }
        });

        // A one-element array, because the anonymous listener below can only change a final
        // variable through its contents.
        final boolean[] enviar = {false};

        // Close-register flow: password, a check that there are sales to close, confirmation,
        // printing of the summaries, and then nFecharCaixa.
        btn_fechamento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //CRIANDO A CAIXA DE DIALOGO COM A APLICACAO
                AlertDialog.Builder alert = new AlertDialog.Builder(Opcoes.this);
                //CAMPO DA SENHA DIGITADA
                final EditText edittext = new EditText(getApplicationContext());
                alert.setMessage("Insira sua senha");
                alert.setTitle("Senha MGM Vendas");
                //PARAMETROS DO QUE SERA DIGITADO
                edittext.setTextColor(Color.BLACK);
                edittext.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
                edittext.setTransformationMethod(PasswordTransformationMethod.getInstance());
                alert.setView(edittext);

                alert.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // The same password check as for the summary, against consultasenhaadmin.
                        if(edittext.getText().toString().equals(Config.db.consultasenhaadmin())){

                            enviar[0] = true;
                            // If consultafechamento returns no rows, the register is not closed
                            // and a notice is shown.
                            List<HashMap<String, String>> consulta = Config.db.consultafechamento();
                            if (consulta.size() > 0) {
                                //Validação ao clicar no botão Fechamento

                                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(v.getContext());
                                builder.setTitle("Atenção");
                                builder.setMessage("Deseja fechar o caixa? Logo após o fechamento do caixa o sistema vai enviar os dados para o Servidor")
                                        .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                                // "N" means no printer is chosen; the register is
                                                // then left open and the user is sent to pick a
                                                // printer.
                                                if (Config.impressora.equals("N")) {
                                                    Tools.mandaraviso(Opcoes.this, "Opções", "Selecione uma impressora na tela de opções para imprimir!");

                                                }else {

                                                    boolean erroDeImpressao = false;

                                                    // Only "0" (Bluetooth) builds the reports here;
                                                    // every other code, WiFi included, goes to the
                                                    // integrated-printer routine in default.
                                                    switch (Config.impressora) {
                                                        case "0":
                                                            //accciones para bluetooth;
                                                            //ACCIONES PARA IMPRESSAO
                                                            //TEXTO PARA IMPRESSORA
                                                            String texto = "";
                                                            String variavel;
                                                            //DECFORMAT
                                                            DecimalFormat df2;

                                                            //CONSULTANDO O RESUMO DOS PAGAMENTOS
                                                            List<HashMap<String, String>> consulta = Config.db.consultaresumo("pagamento");
                                                            // lista de sangrias

                                                            List<HashMap<String, String>> consultaSangria = Config.db.consulta_sangrias();
                                                            // The payment report is printed only when the
                                                            // payment summary has rows.
                                                            if (consulta.size() > 0) {


                                                                texto = texto + "{reset}".concat(Config.nomeempresa).concat("{br}");
                                                                SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
                                                                String timeStamp1 = sdf1.format(Calendar.getInstance().getTime());
                                                                texto = texto + "{reset}".concat(timeStamp1).concat("{br}");
                                                                texto = texto + "{reset}{center}".concat("--------------------------------").concat("{br}");
                                                                // The pattern always shows two decimals and at most
                                                                // four, so 12.5 becomes 12.50 and 3.14159 becomes
                                                                // 3.1416; the decimal separator follows the default
                                                                // locale.
                                                                df2 = new DecimalFormat("0.00##");
                                                                texto = texto + "{reset}".concat("PAGAMENTO").concat("{br}");


                                                                // Reads the cash and card totals from the first
                                                                // summary row; a missing or non-numeric value
                                                                // throws, and nothing outside this handler catches
                                                                // it.
                                                                Double dinheirot = Double.parseDouble(consulta.get(0).get("vdinheiro"));
                                                                Double cartaot = Double.parseDouble(consulta.get(0).get("vcartao"));
                                                                Double sangriat = 0.0;

                                                                // Withdrawals are subtracted only when
                                                                // consulta_sangrias lists any; otherwise sangriat
                                                                // stays 0.
                                                                if (consultaSangria.size() > 0) {
                                                                    sangriat = Double.parseDouble(Config.db.consulta_totalsangria());
                                                                }

                                                                // Net register total, for example 100.00 cash plus
                                                                // 50.00 card minus 30.00 withdrawals gives 120.00.
                                                                Double total = dinheirot + cartaot - sangriat;

                                                                //ARMAZENANDO CARTAO
                                                                String cartao = df2.format(cartaot);
                                                                variavel = "Cartao";
                                                                // Pads each line to 32 characters to match the
                                                                // 32-dash rule: label length plus the loop bound is
                                                                // 32, so "Cartao" (6) plus 26 minus the length of
                                                                // "50.00" (5) gives 21 spaces, and 6 + 21 + 5 = 32.
                                                                StringBuilder res = new StringBuilder();
                                                                // 26 set de espacos a direita
                                                                for (int q = 0; q < 26 - cartao.length(); q++) {
                                                                    res.append(" ");
                                                                }
                                                                // If the value is wider than its budget the loop
                                                                // adds no spaces and the line runs past 32
                                                                // characters.
                                                                variavel = variavel + res + cartao;
                                                                texto = texto + "{reset}{center}".concat(variavel).concat("{br}");

                                                                //ARMAZENANDO DINHEIRO
                                                                String dinheiro = df2.format(dinheirot);
                                                                variavel = "Dinheiro";
                                                                res = new StringBuilder();
                                                                // 24 set de espacos a direita
                                                                for (int q = 0; q < 24 - dinheiro.length(); q++) {
                                                                    res.append(" ");
                                                                }
                                                                variavel = variavel + res + dinheiro;
                                                                texto = texto + "{reset}{center}".concat(variavel).concat("{br}");

                                                                //ARMAZENANDO SANGRIA
                                                                if (consultaSangria.size() > 0) {
                                                                    // 7 letters of "Sangria" plus a bound of 25 keeps
                                                                    // this line at 32 columns as well.
                                                                    String sangria = df2.format(sangriat);
                                                                    variavel = "Sangria";
                                                                    res = new StringBuilder();
                                                                    // 25 set de espacos a direita
                                                                    for (int q = 0; q < 25 - sangria.length(); q++) {
                                                                        res.append(" ");
                                                                    }
                                                                    variavel = variavel + res + sangria;
                                                                    texto = texto + "{reset}{center}".concat(variavel).concat("{br}");
                                                                }


                                                                //ARMAZENANDO TOTAL
                                                                String totalf = df2.format(total);
                                                                // "TOTAL" is 5 letters, so a bound of 27 completes
                                                                // the 32 columns.
                                                                variavel = "TOTAL";
                                                                res = new StringBuilder();
                                                                // 27 set de espacos a direita
                                                                for (int q = 0; q < 27 - totalf.length(); q++) {
                                                                    res.append(" ");
                                                                }
                                                                variavel = variavel + res + totalf;
                                                                texto = texto + "{reset}{center}".concat(variavel).concat("{br}");

                                                                // Adds the register name stored by salvacaixaimp.
                                                                texto = texto + "{reset}{center}Caixa: " + Config.db.consultacaixaimp().concat("{br}");
                                                                texto = texto + "{reset}{center}--------------------------------{br}";
                                                                texto = texto + "{reset}{center}www.loja.example{br}{br}{br}{br}";

                                                                // Sent to the printer thread right away; the product
                                                                // report below is queued on a second thread.
                                                                imprimirblu(texto);
                                                            }


                                                            //CONSULTANDO O RESUMO DOS PRODUTOS
                                                            List<HashMap<String, String>> consulta1 = Config.db.consultaresumo("produto");
                                                            // The product report is independent of the payment
                                                            // report and prints only when
                                                            // consultaresumo("produto") has rows.
                                                            if (consulta1.size() > 0) {
                                                                //TEXTO PARA IMPRESSAO
                                                                String texto2 = "";

                                                                texto2 = texto2 + "{reset}".concat(Config.nomeempresa).concat("{br}");
                                                                SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
                                                                variavel = sdf1.format(Calendar.getInstance().getTime());
                                                                texto2 = texto2 + "{reset}".concat(variavel).concat("{br}");
                                                                texto2 = texto2 + "{reset}{center}--------------------------------{br}";
                                                                int qtdeimp;
                                                                double valorp;
                                                                double total = 0;
                                                                df2 = new DecimalFormat("0.00##");

                                                                //VARRENDO O RESULTADO DA CONSULTA
                                                                for (int i = 0; i < consulta1.size(); i++) {

                                                                    // qtde must parse as an integer and valorp as a
                                                                    // double; any other value throws.
                                                                    qtdeimp = Integer.parseInt(consulta1.get(i).get("qtde"));
                                                                    valorp = Double.parseDouble(consulta1.get(i).get("valorp"));
                                                                    texto2 = texto2 + "{reset}" + consulta1.get(i).get("descricao").toUpperCase() + "{br}";
                                                                    String s = df2.format(valorp);
                                                                    // Each product takes two lines: the description in
                                                                    // upper case, then quantity, unit price and line
                                                                    // total, for example "2x  3.50     7.00".
                                                                    texto2 = texto2 + "{reset}" + qtdeimp + "x  " + s + "     " + df2.format(qtdeimp * valorp) + "{br}";
                                                                    // Sums the line totals, so 2 × 3.50 plus 1 × 10.00
                                                                    // gives 17.00.
                                                                    total = total + (qtdeimp * valorp);

                                                                }
                                                                texto2 = texto2 + "{reset}--------------------------------{br}";

                                                                String subtotal = df2.format(total);

                                                                // The label takes its own line, and the value on the
                                                                // next line is right-aligned in 24 columns: "17.00"
                                                                // gets 19 spaces.
                                                                texto2 = texto2 + "{reset}Subtotal{br}";
                                                                StringBuilder res = new StringBuilder();
                                                                // 24 set de espacos a direita
                                                                for (int q = 0; q < 24 - subtotal.length(); q++) {
                                                                    res.append(" ");
                                                                }
                                                                // subtotal and totalf come from the same total, so
                                                                // the two printed values are always the same number.
                                                                variavel = res.toString() + subtotal;
                                                                texto2 = texto2 + "{reset}".concat(variavel).concat("{br}");
                                                                String totalf = df2.format(total);

                                                                texto2 = texto2 + "{reset}{center}Total{br}";
                                                                // The total is right-aligned in 27 columns; for
                                                                // "17.00" that is 22 spaces.
                                                                res = new StringBuilder();
                                                                // 27 set de espacos a direita
                                                                for (int q = 0; q < 27 - subtotal.length(); q++) {
                                                                    res.append(" ");
                                                                }
                                                                variavel = res.toString() + totalf;
                                                                texto2 = texto2 + "{reset}".concat(variavel).concat("{br}");
                                                                //TEXTO PARA IMPRIR DA IMPRESSORA TERMICA
                                                                texto2 = texto2 + "--------------------------------";
                                                                texto2 = texto2 + "{reset}{center}www.loja.example{br}{br}{br}";

                                                                //imprimir
                                                                imprimirblu(texto2);
                                                            }
                                                            // Bluetooth printing errors are reported later by
                                                            // runTask, so erroDeImpressao stays false and the
                                                            // register closes right away.
                                                            break;
                                                        // A synchronous call, so a failure is caught here
                                                        // and lets the user decide whether to close anyway.
                                                        default:
                                                            try {
                                                                Imprimir.imprimeimpressoraintegrada(Opcoes.this);
                                                            } catch (Exception e) {
                                                                erroDeImpressao = true;
                                                            }
                                                    }

                                                    // On a print error the register closes only if the
                                                    // user confirms; otherwise the sales stay open.
                                                    if (erroDeImpressao) {
                                                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(v.getContext());
                                                        builder.setTitle("Atenção").setMessage("Ocorreu um erro na impressao do relatório de fechamento! Deseja fechar o caixa mesmo assim?")
                                                                .setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        nFecharCaixa();
                                                                    }
                                                                }).setNegativeButton("NÃO", null).create().show();
                                                    } else {
                                                        nFecharCaixa();
                                                    }

                                                }
                                            }
                                        }).setNegativeButton("Não", null);
                                builder.create().show();

                            } else {
                                // No sales are waiting to be closed, so nothing is printed or
                                // changed.
                                Tools.mandaraviso(Opcoes.this, "Opções", "Sem vendas em aberto para fechar o caixa!");
                            }

                        }else{
                            Tools.mandaraviso(Opcoes.this, "Opções", "Senha errada");
                        }
                    }
                });

                alert.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

                alert.show();

            }
        });

        // Zeroing deletes every row of the three sale tables, after both the password and a second
        // confirmation.
        btn_zerarvendas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //CRIANDO A CAIXA DE DIALOGO COM A APLICACAO
                AlertDialog.Builder alert = new AlertDialog.Builder(Opcoes.this);
                //CAMPO DA SENHA DIGITADA
                final EditText edittext = new EditText(getApplicationContext());
                alert.setMessage("Insira sua senha");
                alert.setTitle("Senha MGM Vendas");
                //PARAMETROS DO QUE SERA DIGITADO
                edittext.setTextColor(Color.BLACK);
                edittext.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
                edittext.setTransformationMethod(PasswordTransformationMethod.getInstance());
                alert.setView(edittext);

                alert.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        if(edittext.getText().toString().equals(Config.db.consultasenhaadmin())){

                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(v.getContext());
                            builder.setTitle("Atenção");
                            builder.setMessage("Deseja zerar todas as vendas?")
                                    .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            try {
                                                // An empty where clause passed to Delete removes all
                                                // rows of the table.
                                                Config.db.Delete("itemcomanda", "");
                                                Config.db.Delete("mcomanda", "");
                                                Config.db.Delete("mitemcomanda", "");
                                                // Refreshes the counts so they show zero after the
                                                // delete.
                                                consultatotais();
                                                Tools.mandaraviso(Opcoes.this, "Opções", "As vendas foram zeradas com sucesso!");
                                            } catch (Exception e) {
                                                Tools.mandaraviso(Opcoes.this, "Opções", "Erro");
                                            }
                                        }
                                    }).setNegativeButton("Não", null);
                            builder.create().show();

                        }else{
                            Tools.mandaraviso(Opcoes.this, "Opções", "Senha errada");
                        }


                    }
                });

                alert.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

                alert.show();

            }
        });

        // The download is not password-protected; only the confirmation dialog guards it.
        btn_baixardados.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(v.getContext());
                builder.setTitle("Atenção");
                builder.setMessage("Deseja baixar os dados online? Os produtos atuais e as vendas feitas serão apagados!")
                        .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                try {
                                    // Local products, groups and sales are deleted before the
                                    // request is sent, so a failed download leaves these tables
                                    // empty.
                                    Config.db.Delete("produtos", "");
                                    Config.db.Delete("grupos", "");
                                    Config.db.Delete("itemcomanda", "");
                                    Config.db.Delete("mcomanda", "");
                                    Config.db.Delete("mitemcomanda", "");

                                    // This progress dialog stays up until JsonConsultaGrupos
                                    // cancels it in onPostExecute.
                                    p = ProgressDialog.show(Opcoes.this, "Aguarde", "Baixando produtos...", true);

                                    JsonConsultaGrupos jconsultar = new JsonConsultaGrupos();

                                    try {
                                        // The multi-part URI constructor percent-encodes the path
                                        // and the query, so the company id is escaped; the request
                                        // itself runs in doInBackground.
                                        String url = new URI("http", Config.ip, Config.end_consultagrupos, "idempresa=" + Config.db.consultaidempresa(), null).toURL().toString();
                                        jconsultar.execute(url);
                                    } catch (Exception e) {
                                        p.cancel();
                                        Tools.mandaraviso(Opcoes.this, "Opções", "Não foi possível baixar os produtos!");
                                    }

                                    // Runs right after the deletes, before the download finishes,
                                    // so the counts show the emptied tables.
                                    consultatotais();

                                } catch (Exception e) {
                                    Tools.mandaraviso(Opcoes.this, "Opções", "Erro");
                                }
                            }
                        }).setNegativeButton("Não", null);
                builder.create().show();
                // Runs as soon as the dialog is shown, before the user answers it.
                consultatotais();

            }
        });

        btn_enviardados.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Manual send; when the dialog closes, closeDialogEnviarOnline refreshes the
                // counts.
                DialogEnviarOnline dialog = new DialogEnviarOnline();
                dialog.show(getSupportFragmentManager(), "DialogEnviarOnline");
            }
        });

        btn_voltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the printer, register name, ticket number, print modes and the
                // order-images flag in one go, all on the main thread.
                p = ProgressDialog.show(Opcoes.this, "", "Salvando alterações...", true);
                salvaimpressora();
                salvacaixaimp();
                numerogeraringresso(Opcoes.this);
                ImpressoraConfigOptions(Opcoes.this);
                salvarConfigPedido();

                // A fixed two-second wait before leaving the screen; the ticks do nothing, and
                // only onFinish acts.
                new CountDownTimer(2000, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        //ABRE A TELA INICIAL
                        Intent i = new Intent(Opcoes.this, Inicio.class);
                        // Opening the start screen and calling finish means this is the only exit,
                        // since the back button is disabled.
                        startActivity(i);
                        p.dismiss();
                        finish();
                    }
                }.start();
            }
        });

        // Loads the saved state into the views; this has to come after the findViewById calls
        // above.
        ImpressoraLerConfig(Opcoes.this);
        consultatotais();
        preenchespimpressoras();
        consultacaixaimp();
        configPedido();

    }

    /**
     * Called by DialogEnviarOnline; sending changes the sent flags, so the counts are reloaded.
     */
    @Override
    public void closeDialogEnviarOnline(DialogFragment dialog) {
        dialog.dismiss();
        consultatotais();
    }

    /**
     * The empty body disables back, so the only exit is btn_voltar, which saves the settings
     * first.
     */
    @Override
    public void onBackPressed() {
        //DESABILITADO
    }

    /**
     * Any stored value other than "1", including an unreadable file, leaves the box unchecked.
     */
    void configPedido (){
        if(Tools.Readfile(this, "imagensPedido").equals("1")){
            cbImagensPedido.setChecked(true);
        } else {
            cbImagensPedido.setChecked(false);
        }
    }

    /**
     * Writes "1" or "0", the values that configPedido reads back.
     */
    void salvarConfigPedido(){
        if(cbImagensPedido.isChecked()){
            Tools.Savefile(this, "1", "imagensPedido");

        } else {
            Tools.Savefile(this, "0", "imagensPedido");
        }
    }

    /**
     * Loads the printer code from config into the spinner and Config.impressora; any value other
     * than "0", "1" or "2" inserts a config row with "0" (Bluetooth).
     */
    private void preenchespimpressoras() {

        try {
            String imp = Config.db.consultaimpressora();

            // The spinner position and the code are kept equal, matching the order of
            // arraySpinner.
            if (imp.equals("0")) {
                sp_impressoras.setSelection(0);
                Config.impressora = "0";
            } else if (imp.equals("1")) {
                sp_impressoras.setSelection(1);
                Config.impressora = "1";
            } else if (imp.equals("2")) {
                sp_impressoras.setSelection(2);
                Config.impressora = "2";
            } else {
                // This is an insert, not an update, so from then on salvaimpressora has a row to
                // update.
                Config.db.valores.clear();

                Config.db.valores.put("variavel", "impressora");
                Config.db.valores.put("valor", "0");
                Config.db.Insert("config");
                Config.impressora = "0";
                sp_impressoras.setSelection(0);
            }

        } catch (Exception e) {
            // Failures are only logged, and Config.impressora keeps its previous value.
            Log.v("erro", e.getMessage());
        }
    }

    /**
     * Stores the selected spinner position as the printer code, both in the config table and in
     * Config.impressora for the current session.
     */
    private void salvaimpressora() {
        try {

            String where = " variavel = 'impressora' ";
            Config.db.valores.clear();
            // The position is the code, so "WIFI" is stored as "1".
            Config.db.valores.put("valor", String.valueOf(sp_impressoras.getSelectedItemPosition()));
            Config.db.Update("config", where);
            Config.impressora = String.valueOf(sp_impressoras.getSelectedItemPosition());

        } catch (Exception e) {
            Log.v("erro", e.getMessage());
        }
    }

    /**
     * consultacaixaimp returns "-1" when there is no register-name row; one is then inserted with
     * an empty value so that salvacaixaimp can update it later.
     */
    private void consultacaixaimp() {
        try {
            String imp = Config.db.consultacaixaimp();

            // Any other value, including an empty one, is shown as it is.
            if (!imp.equals("-1")) {
                edt_caixaimp.setText(imp);
            } else {
                edt_caixaimp.setText("");
                Config.db.valores.clear();

                Config.db.valores.put("variavel", "caixaimp");
                Config.db.valores.put("valor", "");
                Config.db.Insert("config");
            }

        } catch (Exception e) {
            Log.v("erro", e.getMessage());
        }
    }

    /**
     * Turns the stored print codes into spinner positions: 2 (print) becomes 0, 1 (ask) stays 1,
     * and 0 (do not print) becomes 2.
     */
    public void ImpressoraLerConfig(Context context) {
        try {
            Spinner spinner1 = ((Activity) context).findViewById(R.id.tipoimpressao);
            // The file holds the code that ImpressoraConfigOptions wrote; any number other than 0
            // or 1 also selects "Imprimir".
            int p = Integer.parseInt(Tools.Readfile(context, "imprimirprod"));
            if (p == 0) {
                p = 2;
            } else if (p == 1) {
                p = 1;
            } else {
                p = 0;
            }
            // If either file is missing or not numeric the exception is swallowed, the spinners
            // keep their default first item, and a failure here also skips the sale spinner.
            spinner1.setSelection(p);

            Spinner spinner2 = ((Activity) context).findViewById(R.id.tipoimpressao1);
            // The same mapping is applied to the sale print mode.
            p = Integer.parseInt(Tools.Readfile(context, "imprimirvenda"));
            if (p == 0) {
                p = 2;
            } else if (p == 1) {
                p = 1;
            } else {
                p = 0;
            }
            spinner2.setSelection(p);
        } catch (Exception e) {
        }
    }

    /**
     * Writes each spinner choice to its own file, "imprimirprod" and "imprimirvenda", as the code
     * that ImpressoraLerConfig reads back.
     */
    public void ImpressoraConfigOptions(Context context) {
        //SALVA AS PREFERENCIAS SO PARA IMPRIMIR PRODUTO
        //1 PERGUNTAR
        //2 IMPRIMIR
        //0 NÃO IMPRIMIR
        Spinner spinner1 = ((Activity) context).findViewById(R.id.tipoimpressao);
        String tipo1 = spinner1.getSelectedItem().toString();
        // Compares the visible label, so these texts must match arraySpinnert exactly or nothing
        // is saved.
        if (tipo1.equals("Imprimir")) {
            Tools.Savefile(context, "2", "imprimirprod");
        }
        if (tipo1.equals("Pedir Confirmação")) {
            Tools.Savefile(context, "1", "imprimirprod");
        }
        if (tipo1.equals("Não Imprimir")) {
            Tools.Savefile(context, "0", "imprimirprod");
        }

        //SALVA AS PREFERENCIAS SO PARA IMPRIMIR APENAS DA VENDA
        Spinner spinner2 = ((Activity) context).findViewById(R.id.tipoimpressao1);
        String tipo2 = spinner2.getSelectedItem().toString();
        if (tipo2.equals("Imprimir")) {
            Tools.Savefile(context, "2", "imprimirvenda");
        }
        if (tipo2.equals("Pedir Confirmação")) {
            Tools.Savefile(context, "1", "imprimirvenda");
        }
        if (tipo2.equals("Não Imprimir")) {
            Tools.Savefile(context, "0", "imprimirvenda");
        }

    }

    /**
     * Stores the number typed in the numberimpr field as the ticket number, or "0" when it is
     * empty or not numeric.
     */
    public void numerogeraringresso(Context context) {
        EditText edt_custom = ((Activity) context).findViewById(R.id.numberimpr);
        if (edt_custom.toString().trim().isEmpty()) {
            Tools.Savefile(context, "0", "numeroingresso");
        } else {
            try {
                // Parsed as a Double, so an entry of 5 is saved as "5.0".
                Double numero = Double.parseDouble(edt_custom.getText().toString());
                Tools.Savefile(context, numero.toString(), "numeroingresso");
            } catch (Exception e) {
                // Non-numeric text, such as letters or an empty field, falls back to "0".
                Tools.Savefile(context, "0", "numeroingresso");
            }
        }
    }

    /**
     * Updates the register name in config; an empty field leaves the stored value unchanged, so it
     * cannot be cleared from this screen.
     */
    private void salvacaixaimp() {
        if (!edt_caixaimp.getText().toString().equals("")) {
            try {

                String where = " variavel = 'caixaimp' ";
                Config.db.valores.clear();
                Config.db.valores.put("valor", edt_caixaimp.getText().toString());
                Config.db.Update("config", where);

            } catch (Exception e) {
                Log.v("erro", e.getMessage());
            }
        }
    }

    /**
     * Inserts one group row; a failure is logged and not thrown, so the download loop goes on with
     * the next group.
     */
    private void criagrupos(String id, String nome, String subgrupo) {
        try {
            Config.db.valores.clear();
            Config.db.valores.put("id", id);
            Config.db.valores.put("nome", nome);
            Config.db.valores.put("subgrupo", subgrupo);
            Config.db.Insert("grupos");
        } catch (Exception e) {
            Log.v("erro", e.getMessage());
        }
    }

    /**
     * Inserts one product row from the downloaded fields, in the same way as criagrupos: a failed
     * insert is only logged.
     */
    private void criaprodutos(String id, String idgrupo, String descricao, String ativo, String qtde, String preco_v, String preco_v2, String datainicial, String abertura, String classificacao, String local, String image, String text1, String text2, String text3, String text4) {
        try {
            Config.db.valores.clear();
            Config.db.valores.put("id", id);
            Config.db.valores.put("descricao",descricao);
            Config.db.valores.put("idgrupo", idgrupo);
            Config.db.valores.put("ativo", ativo);
            Config.db.valores.put("qtde", qtde);
            Config.db.valores.put("preco_v", preco_v);
            Config.db.valores.put("preco_v2", preco_v2);
            Config.db.valores.put("datainicial", datainicial);
            Config.db.valores.put("abertura", abertura);
            Config.db.valores.put("classificacao", classificacao);
            Config.db.valores.put("local", local);
            Config.db.valores.put("image", image);
            Config.db.valores.put("text1", text1);
            Config.db.valores.put("text2", text2);
            Config.db.valores.put("text3", text3);
            Config.db.valores.put("text4", text4);
            Config.db.Insert("produtos");
        } catch (Exception e) {
            Log.v("erro", e.getMessage());
        }
    }

    /**
     * Resets the five labels to zero, then fills each from consultatotalvendas with its own WHERE
     * clause; an empty result keeps the zero.
     */
    private void consultatotais() {
        try {
            String where = "";
            // The labels are set first so that a query exception still leaves zeros instead of
            // stale numbers.
            txt_vendas.setText("Vendas:0");
            txt_abertas.setText("Abertas:0");
            txt_fechadas.setText("Fechadas:0");
            txt_enviadas.setText("Vendas enviadas:0");
            txt_enviar.setText("Para enviar:0");

            String vendas = Config.db.consultatotalvendas(where);
            // An empty where counts every sale, open or closed.
            if (!vendas.equals("")) {
                txt_vendas.setText("Vendas:" + vendas);
            }

            where = " WHERE fechamento = '' ";
            String abertas = Config.db.consultatotalvendas(where);
            if (!abertas.equals("")) {
                txt_abertas.setText("Abertas:" + abertas);
            }

            where = " WHERE fechamento != '' ";
            String fechadas = Config.db.consultatotalvendas(where);
            if (!fechadas.equals("")) {
                txt_fechadas.setText("Fechadas:" + fechadas);
            }

            where = " WHERE fechamento != '' AND enviado = '1'";
            // Closed sales with enviado '1' count as sent, and closed sales with enviado '0' as
            // waiting to be sent.
            String enviadas = Config.db.consultatotalvendas(where);
            if (!enviadas.equals("")) {
                txt_enviadas.setText("Vendas enviadas:" + enviadas);
            }

            where = " WHERE fechamento != '' AND enviado = '0'";
            String enviar = Config.db.consultatotalvendas(where);
            if (!enviar.equals("")) {
                txt_enviar.setText("Para enviar:" + enviar);
            }

        } catch (Exception e) {
            Log.v("erro", e.getMessage());
        }
    }

    /**
     * Fetches the server JSON off the main thread, then rebuilds groups and products and updates
     * the company name and logo on the main thread.
     */
    private class JsonConsultaGrupos extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // doInBackground must not touch views; the UI work happens in onPostExecute.
            JsonParser jp = new JsonParser();
            String resposta = jp.getJsonStringFromUrl(params[0]);
            return resposta;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // A null or malformed response, or a missing "consulta", "consulta2" or "empresa"
                // array, throws here or below and ends in the catch block.
                JSONObject jObj = new JSONObject(result);
                JSONArray jArray = jObj.getJSONArray("consulta");

                // Groups are replaced only when the array has entries; an empty array leaves the
                // table as the button handler left it, already cleared.
                if (jArray.length() > 0) {
                    Config.db.Delete("grupos", "");
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject consulta = jArray.getJSONObject(i);
                        // retorno "0" marks a valid row; any other value shows an alert for each
                        // such row and skips it.
                        if (consulta.get("retorno").toString().equals("0")) {
                            String id = consulta.get("id").toString();
                            String nome = consulta.get("nome").toString();
                            String subgrupo = consulta.get("subgrupo").toString();
                            criagrupos(id, nome, subgrupo);
                        } else {
                            Tools.mandaraviso(Opcoes.this, "Opções", "Nenhum grupo encontrado!");
                        }
                    }
                }

                // The company block below is read only when "consulta2" has entries.
                JSONArray jArray2 = jObj.getJSONArray("consulta2");
                if (jArray2.length() > 0) {

                    // Products are deleted again right before the inserts, so only the rows from
                    // this response remain.
                    Config.db.Delete("produtos", "");

                    for (int i = 0; i < jArray2.length(); i++) {
                        JSONObject consulta2 = jArray2.getJSONObject(i);
                        if (consulta2.get("retorno").toString().equals("0")) {
                            String id = consulta2.get("id").toString();
                            String idgrupo = consulta2.get("idgrupo").toString();
                            String descricao = consulta2.get("descricao").toString();
                            String ativo = consulta2.get("ativo").toString();
                            String qtde = consulta2.get("qtde").toString();
                            String preco_v = consulta2.get("preco_v").toString();
                            String preco_v2 = consulta2.get("preco_v2").toString();
                            String datainicial = consulta2.get("datainicial").toString();
                            String abertura = consulta2.get("abertura").toString();
                            String classificacao = consulta2.get("classificacao").toString();
                            String local = consulta2.get("local").toString();
                            // The image URL is built from Config.ip, the company id and the
                            // product id, and is stored with the product for later display.
                            String image = "http://" + Config.ip + "/prevenda/android/imagens/" + Config.db.consultaidempresa() + "-" + id + ".jpg";
                            String text1 = consulta2.get("text1").toString();
                            String text2 = consulta2.get("text2").toString();
                            String text3 = consulta2.get("text3").toString();
                            String text4 = consulta2.get("text4").toString();
                            criaprodutos(id, idgrupo, descricao, ativo, qtde, preco_v, preco_v2, datainicial, abertura, classificacao, local, image, text1, text2, text3, text4);

                            // Both flags are set for each valid product; this class never reads
                            // them.
                            Config.flagbaixaimagem = true;

                            Config.flagloopbaixaimagem = true;
                            String http = "http://" + Config.ip + "/prevenda/android/imagens/" + Config.db.consultaidempresa() + "-" + id + ".jpg";
                            // Loads each image into the preview view, so the last product loaded
                            // stays visible.
                            Picasso.with(getApplicationContext())
                                    .load(http)
                                    .into(img);

                        } else {
                            Tools.mandaraviso(Opcoes.this, "Opções", "Nenhum produto encontrado!");

                        }
                    }

                    // Read only inside the products branch, so the company name and logo are
                    // updated only when products arrive.
                    JSONArray jArray3 = jObj.getJSONArray("empresa");

                    if (jArray3.length() > 0) {
                        for (int i = 0; i < jArray3.length(); i++) {

                            JSONObject consulta3 = jArray3.getJSONObject(i);
                            if (consulta3.get("retorno").toString().equals("0")) {
                                // Saved to the file "nome" as well, so later sessions keep the
                                // name; a failed row falls back to a placeholder for this session
                                // only.
                                Config.nomeempresa = consulta3.get("empresa").toString();

                                String http = "http://" + Config.ip + "/prevenda/logo/" + Config.db.consultaidempresa() + ".jpg";

                                Tools.Savefile(Opcoes.this, Config.nomeempresa, "nome");
                                // Starts the logo download, which saveToInternalStorage writes as
                                // a JPEG named after the company id.
                                loadBitmap(http);

                            } else {
                                Tools.mandaraviso(Opcoes.this, "Opções", "Não foi possível obter o nome da empresa!");
                                Config.nomeempresa = "NOME DA EMPRESA";
                            }

                        }
                    }

                    // Shown even when some product or company rows were skipped with their own
                    // alerts.
                    Tools.mandaraviso(Opcoes.this, "Opções", "Produtos atualizados com sucesso!");

                }
                // Cancels the progress dialog opened by the download button, whether or not
                // products arrived.
                p.cancel();
            } catch (Exception e) {
                // Any exception while parsing or inserting cancels the dialog and shows a single
                // error alert.
                p.cancel();
                Tools.mandaraviso(Opcoes.this, "Opções", "Erro ao consultar!");
            }
        }
    }
}
