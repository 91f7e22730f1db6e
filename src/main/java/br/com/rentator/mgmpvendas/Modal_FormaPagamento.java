/*
 * Runs the payment step of a sale from Principal. showDialog shows the total; the cash and card
 * buttons call finalizavenda with the payment kind. finalizavenda writes the sale and its items
 * through the shared Config.db.valores buffer, clears the open items and the client, and then
 * hands the receipt and the tickets to imprimeconforme. imprimir sends a list of lines to the
 * printer chosen by Config.impressora. It records the outcome in finalizaimp, which is reset on
 * every call.
 */
package br.com.rentator.mgmpvendas;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import br.com.rentator.mgmpvendas.Bluetooth.sunmi.printerhelper.utils.AidlUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Payment dialog of Principal. Paying records the sale (mcomanda) and its items (mitemcomanda)
 * under one chave, empties itemcomanda and prints the receipt and the product tickets as the
 * imprimirvenda and imprimirprod settings say: "2" print, "1" ask first, anything else don't.
 */
public class Modal_FormaPagamento {

    /** Whether the last printing went out. */
    public static boolean finalizaimp = true;

    /**
     * This is 32 characters wide, the line width that the padLeft calls below pad to.
     */
    private static final String LINHA = "--------------------------------";
    /**
     * Static, so Bluetooth print threads started from any instance run one at a time on the shared
     * Config.mPrinter.
     */
    private static final ReentrantLock lock = new ReentrantLock();

    /**
     * This is the caller's object, not a copy; finalizavenda sets its fields to null after a sale,
     * so the caller sees them cleared.
     */
    Clientes cliente;

    public Modal_FormaPagamento(Clientes cliente) {
        this.cliente = cliente;
    }

    public void showDialog(Activity activity) {
        // The dialog needs Principal's convertemoeda, getLayoutInflater and consultaitens, so any
        // other activity fails here with a ClassCastException.
        final Principal principal = (Principal) activity;
        final AlertDialog alertDialog = new AlertDialog.Builder(principal).create();
        View view = principal.getLayoutInflater().inflate(R.layout.view_formapagamento, null);
        alertDialog.setView(view);
        ((TextView) view.findViewById(R.id.txt_pagamento_total)).setText(principal.convertemoeda(Config.db.consultavalortotal()));

        view.findViewById(R.id.btn_pagamento_dinheiro).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
                finalizavenda(principal, true);
            }
        });
        view.findViewById(R.id.btn_pagamento_cartao).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
                finalizavenda(principal, false);
            }
        });
        view.findViewById(R.id.btn_pagamento_cancelar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    private void finalizavenda(final Principal principal, boolean dinheiro) {
        // The items are read before itemcomanda is deleted, so the receipt and the tickets still
        // have them afterwards.
        final List<HashMap<String, String>> itens = Config.db.consultaitens();
        String total = Config.db.consultavalortotal();
        // A random chave is written on the mcomanda row and on each of its mitemcomanda rows,
        // tying them together.
        String chave = UUID.randomUUID().toString();

        // valores is reused for every row written here, so it is cleared before each row is
        // filled.
        Config.db.valores.clear();
        Config.db.valores.put("qtdetotal", Config.db.consultaqtdetotal());
        Config.db.valores.put("valortotal", total);
        // The whole total goes to one payment column and the other gets "0". A card sale of 150.00
        // stores dinheiro "0" and cartao 150.00.
        Config.db.valores.put("dinheiro", dinheiro ? total : "0");
        Config.db.valores.put("cartao", dinheiro ? "0" : total);
        Config.db.valores.put("nome", cliente.getNome());
        Config.db.valores.put("cpf", cliente.getCpf());
        Config.db.valores.put("endereco", cliente.getEndereco());
        Config.db.valores.put("chave", chave);
        Config.db.Insert("mcomanda");

        // Read once, after the mcomanda insert, and put on every item row.
        String idmcomanda = Config.db.consultaidmcomanda();
        for (HashMap<String, String> item : itens) {
            Config.db.valores.clear();
            Config.db.valores.put("idmcomanda", idmcomanda);
            Config.db.valores.put("idproduto", item.get("idproduto"));
            Config.db.valores.put("descricao", item.get("Descricao"));
            Config.db.valores.put("qtde", item.get("qtde"));
            Config.db.valores.put("valor", item.get("Valor"));
            Config.db.valores.put("chave", chave);
            Config.db.Insert("mitemcomanda");
        }
        // itemcomanda is emptied only after every mitemcomanda row has been written.
        Config.db.Delete("itemcomanda", "");

        // The receipt is built before the client fields are cleared, because recibo reads cliente.
        final List<String> recibo = recibo(itens, total, dinheiro ? "DINHEIRO" : "CARTÃO");
        cliente.setNome(null);
        cliente.setCpf(null);
        cliente.setEndereco(null);

        principal.flagsetadpitens = true;
        principal.consultaitens();

        // Each setting is handled on its own. The ticket list, and with it the numeroingresso
        // update, is built only when its Runnable runs, so declining the tickets leaves the
        // numbering unchanged.
        imprimeconforme(principal, "imprimirvenda", "Deseja imprimir a venda?", new Runnable() {
            public void run() {
                imprimir(principal, recibo);
            }
        });
        imprimeconforme(principal, "imprimirprod", "Deseja imprimir os ingressos?", new Runnable() {
            public void run() {
                imprimir(principal, ingressos(principal, itens));
            }
        });
    }

    private void imprimeconforme(Activity activity, String arquivo, String pergunta, final Runnable impressao) {
        // Any value other than "2" or "1", including an empty one, prints nothing.
        String modo = Tools.Readfile(activity, arquivo);
        if (modo.equals("2")) {
            impressao.run();
        } else if (modo.equals("1")) {
            new AlertDialog.Builder(activity)
                    .setTitle("Atenção")
                    .setMessage(pergunta)
                    .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            impressao.run();
                        }
                    })
                    .setNegativeButton("Não", null)
                    .create().show();
        }
    }

    private List<String> recibo(List<HashMap<String, String>> itens, String total, String pagamento) {
        // Prints at least two and at most four decimals: 80 prints as "80.00" and 4.125 as
        // "4.125".
        DecimalFormat df2 = new DecimalFormat("0.00##");
        List<String> linhas = new ArrayList<>();
        linhas.add(Config.nomeempresa);
        linhas.add(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(Calendar.getInstance().getTime()));
        linhas.add(LINHA);
        for (HashMap<String, String> item : itens) {
            linhas.add(item.get("Descricao").toUpperCase());
            // The quantity and the item value are right-aligned to the 32 columns of LINHA, for
            // example "2x  160.00".
            linhas.add(Imprimir.padLeft(item.get("qtde") + "x  " + df2.format(Double.parseDouble(item.get("Valor"))), 32));
        }
        linhas.add(LINHA);
        // "TOTAL" takes 5 columns, so padding the amount to 27 fills the 32-column line.
        linhas.add("TOTAL" + Imprimir.padLeft(df2.format(Double.parseDouble(total)), 27));
        linhas.add("Pagamento: " + pagamento);
        // The client block prints only when nome is set. cpf and endereco are then compared with
        // "", so both must be non-null whenever nome is.
        if (cliente.getNome() != null) {
            linhas.add("Cliente: " + cliente.getNome());
            if (!cliente.getCpf().equals("")) linhas.add("CPF: " + cliente.getCpf());
            if (!cliente.getEndereco().equals("")) linhas.add(cliente.getEndereco());
        }
        linhas.add("Caixa: " + Config.db.consultacaixaimp());
        linhas.add(LINHA);
        return linhas;
    }

    /**
     * One ticket per unit sold, each with the next number of the numeroingresso setting, which is
     * saved back.
     */
    private List<String> ingressos(Activity activity, List<HashMap<String, String>> itens) {
        DecimalFormat df2 = new DecimalFormat("0.00##");
        int numero;
        try {
            // The setting is parsed as a double and truncated, so "12.0" gives 12. An unreadable
            // value restarts at 0.
            numero = (int) Double.parseDouble(Tools.Readfile(activity, "numeroingresso"));
        } catch (Exception e) {
            numero = 0;
        }
        List<String> linhas = new ArrayList<>();
        for (HashMap<String, String> item : itens) {
            // Description, details and price come from the first product row, not from the sale
            // item. Only idproduto and qtde are taken from the item.
            HashMap<String, String> p = Config.db.consultaitensp(item.get("idproduto")).get(0);
            // One ticket per unit: a qtde of "2" starting at number 12 prints tickets 12 and 13.
            for (int u = 0; u < Integer.parseInt(item.get("qtde")); u++) {
                linhas.add(Config.nomeempresa);
                linhas.add(LINHA);
                linhas.add(p.get("Descricao").toUpperCase());
                for (String campo : new String[]{"datainicial", "abertura", "classificacao", "local", "text1", "text2", "text3", "text4"}) {
                    if (p.get(campo) != null && !p.get(campo).equals("")) linhas.add(p.get(campo));
                }
                linhas.add("Valor: " + df2.format(Double.parseDouble(p.get("Valor"))));
                // Post-increment prints the current number and then advances it. After the loop,
                // numero is the first unused number.
                linhas.add("Ingresso Nº " + numero++);
                linhas.add(LINHA);
                linhas.add("");
            }
        }
        // Saved as soon as the list is built, before anything prints, so a failed print still uses
        // up the numbers.
        Tools.Savefile(activity, String.valueOf(numero), "numeroingresso");
        return linhas;
    }

    /** Prints the lines on the printer Config.impressora names. */
    private void imprimir(Activity activity, List<String> linhas) {
        // Reset on every call; only the failure branches set it to false. The Bluetooth branch
        // fails on its own thread, so finalizaimp can still read true when imprimir returns.
        finalizaimp = true;
        switch (Config.impressora) {
            case "0": {   //BLUETOOTH
                final StringBuilder texto = new StringBuilder();
                // Each line is wrapped in the printer's tags: {reset} before it and {br} after it.
                for (String linha : linhas) texto.append("{reset}").append(linha).append("{br}");
                // The Bluetooth write runs on a new thread, so imprimir returns before printing
                // finishes.
                new Thread(new Runnable() {
                    public void run() {
                        lock.lock();
                        try {
                            Config.mPrinter.reset();
                            Config.mPrinter.printTaggedText(texto.toString());
                            Config.mPrinter.feedPaper(10);
                            Config.mPrinter.flush();
                        } catch (Exception e) {
                            finalizaimp = false;
                            e.printStackTrace();
                        } finally {
                            lock.unlock();
                        }
                    }
                }).start();
                break;
            }
            case "1": {   //QUICK PRINTER
                StringBuilder texto = new StringBuilder();
                for (String linha : linhas) texto.append(linha).append("<BR>");
                try {
                    Intent intent = new Intent("pe.diegoveloper.printing");
                    intent.setType("text/plain");
                    // <CUT> is appended once, after all lines.
                    intent.putExtra(Intent.EXTRA_TEXT, texto.toString() + "<CUT>");
                    activity.startActivity(intent);
                } catch (Exception e) {
                    finalizaimp = false;
                    Tools.mandaraviso(activity, "Imprimir", "Não foi possível imprimir.\nVerifique se você possui o app Quick Printer!");
                }
                break;
            }
            default:      //INTEGRADA
                try {
                    // initPrinter throws IllegalStateException when the service is not connected.
                    // The catch below takes it and shows the warning.
                    AidlUtil.getInstance().initPrinter();
                    for (String linha : linhas) Imprimir.print(linha, 32, 24, false, true, false);
                    AidlUtil.getInstance().line1();
                    AidlUtil.getInstance().line1();
                } catch (Exception e) {
                    finalizaimp = false;
                    Tools.mandaraviso(activity, "Imprimir", "Não foi possivel imprimir!");
                }
        }
    }
}
