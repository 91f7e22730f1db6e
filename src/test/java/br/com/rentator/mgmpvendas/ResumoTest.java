package br.com.rentator.mgmpvendas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The cash summary and its printing, and the closing report on Bluetooth. */
public class ResumoTest extends Apoio {

    /** The printer kind as Opcoes stores it, and as SplashScreen and Opcoes load it. */
    private static void impressora(String tipo) {
        Config.db.valores.clear();
        Config.db.valores.put("variavel", "impressora");
        Config.db.valores.put("valor", tipo);
        Config.db.Insert("config");
        Config.impressora = tipo;
    }

    private ActivityController<Imprimir> resumo(String botao) {
        movimento();
        abre(Inicio.class);
        Opcoes opcoes = abre(Opcoes.class);
        senha(opcoes, R.id.btn_opcoes_resumocaixa, "SENHA_ADMIN");
        Intent i = proxima(opcoes);
        assertEquals(Resumo.class.getName(), i.getComponent().getClassName());
        Resumo tela = Robolectric.buildActivity(Resumo.class, i).setup().get();
        clica(tela, botao.equals("pagamento") ? R.id.btn_resumo_pagamentos : R.id.btn_resumo_produtos);
        i = proxima(tela);
        assertEquals(botao, i.getStringExtra("tipo"));
        return Robolectric.buildActivity(Imprimir.class, i).setup();
    }

    private static List<String> tabela(Imprimir tela) {
        List<String> linhas = new ArrayList<>();
        TableLayout t = tela.findViewById(R.id.tb_imprimir_tabela);
        for (int r = 0; r < t.getChildCount(); r++) {
            TableRow row = (TableRow) t.getChildAt(r);
            StringBuilder s = new StringBuilder();
            for (int c = 0; c < row.getChildCount(); c++) s.append(c > 0 ? "|" : "").append(((TextView) row.getChildAt(c)).getText());
            linhas.add(s.toString());
        }
        return linhas;
    }

    private static String moeda(double v) {
        return NumberFormat.getCurrencyInstance().format(v);
    }

    private void imprime(Imprimir tela) {
        clica(tela, R.id.btn_imprimir_imprimir);
        assertEquals("Deseja imprimir o resumo?", aviso());
        responde(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void pagamentosNaTelaENaImpressoraIntegrada() {
        Tools.Savefile(app, "Eventos São João", "nome");
        impressora("2");
        Imprimir tela = resumo("pagamento").get();
        assertEquals("RESUMO DE CAIXA - PAGAMENTOS", texto(tela, R.id.txt_imprimir_texto));
        assertEquals(List.of("TIPO|TOTAL", "DINHEIRO|" + moeda(164), "CARTÃO|" + moeda(150), "TOTAL|" + moeda(314), "|",
                "SANGRIA|VALOR", "TROCO|" + moeda(30), "TOTAL DINHEIRO|" + moeda(134)), tabela(tela));

        imprime(tela);
        List<String> impresso = impressora.linhas;
        assertEquals("Eventos São João", impresso.get(0));
        assertTrue(impresso.contains("PAGAMENTO"));
        assertTrue(impresso.contains("Cartao" + " ".repeat(20) + String.format("%.2f", 150.0)));
        assertTrue(impresso.contains("Dinheiro" + " ".repeat(18) + String.format("%.2f", 164.0)));
        assertTrue(impresso.contains("TOTAL" + " ".repeat(21) + String.format("%.2f", 314.0)));
        assertEquals("Impressão gerada com sucesso!", aviso());
    }

    @Test
    public void produtosNaTelaENoQuickPrinter() {
        impressora("1");
        Imprimir tela = resumo("produto").get();
        assertEquals("RESUMO DE CAIXA - PRODUTOS", texto(tela, R.id.txt_imprimir_texto));
        assertEquals(List.of("PRODUTO|PREÇO|QTDE|TOTAL", "Show Pista|" + moeda(80) + "|2|" + moeda(160),
                "Show Camarote|" + moeda(150) + "|1|" + moeda(150), "Água|" + moeda(4) + "|1|" + moeda(4)), tabela(tela));

        imprime(tela);
        Intent quick = proxima(tela);
        assertEquals("pe.diegoveloper.printing", quick.getAction());
        String texto = quick.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(texto, texto.contains("Show Pista               " + "  80      2       160"));
    }

    @Test
    public void semImpressoraBluetoothAvisa() throws Exception {
        pareado(0x20C);                          // a phone, not a printer
        impressora("0");
        resumo("pagamento");
        assertEquals("Nenhuma impressora encontrada!", aviso());
        Opcoes opcoes = abre(Opcoes.class);
        senha(opcoes, R.id.btn_opcoes_fechamento, "SENHA_ADMIN");
        responde(DialogInterface.BUTTON_POSITIVE);
        espera(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> aviso(d).equals("Ocorreu um erro na impressao do relatório de fechamento!")));
    }

    private BluetoothSocket soquete;

    /** A bonded printer-class device; returns what its socket receives. */
    private InputStream impressoraBluetooth() throws Exception {
        BluetoothDevice dispositivo = pareado(1664);
        impressora("0");
        soquete = dispositivo.createRfcommSocketToServiceRecord(UUID.randomUUID());
        return shadowOf(soquete).getOutputStreamSink();
    }

    private static String recebe(InputStream socket, String fim) throws Exception {
        StringBuilder recebido = new StringBuilder();
        long limite = System.currentTimeMillis() + 10000;
        while (!recebido.toString().contains(fim) && System.currentTimeMillis() < limite) {
            if (socket.available() > 0) recebido.append((char) socket.read());
            else Thread.sleep(10);
        }
        return recebido.toString();
    }

    @Test
    public void pagamentosNaImpressoraBluetooth() throws Exception {
        InputStream socket = impressoraBluetooth();
        ActivityController<Imprimir> controle = resumo("pagamento");
        Imprimir tela = controle.get();
        espera(() -> Config.mPrinter != null);
        imprime(tela);
        String recebido = recebe(socket, "www.empresa.example");
        assertTrue(recebido, recebido.contains("\u001ba\u0001TOTAL" + " ".repeat(21) + String.format("%.2f", 314.0) + "\n"));
        assertTrue(recebido, recebido.contains("Total Dinheiro" + " ".repeat(12) + String.format("%.2f", 134.0)));
        controle.pause().stop().destroy();
        assertFalse(soquete.isConnected());
    }

    @Test
    public void fechamentoNaImpressoraBluetooth() throws Exception {
        InputStream socket = impressoraBluetooth();
        movimento();
        Tools.Savefile(app, "2", "imprimirvenda");
        abre(Inicio.class);
        espera(() -> Config.mPrinter != null);
        Opcoes opcoes = abre(Opcoes.class);
        senha(opcoes, R.id.btn_opcoes_fechamento, "SENHA_ADMIN");
        responde(DialogInterface.BUTTON_POSITIVE);
        String recebido = recebe(socket, "www.loja.example") + recebe(socket, "www.loja.example");   // payments, then products
        String subtotal = String.format("%.2f", 314.0);
        assertTrue(recebido, recebido.contains("Subtotal\n\u001b!\u0000\u001ba\u0000" + " ".repeat(24 - subtotal.length()) + subtotal + "\n"));
        assertTrue(recebido, recebido.contains("Total\n\u001b!\u0000\u001ba\u0000" + " ".repeat(27 - subtotal.length()) + subtotal + "\n"));
        assertEquals("Fechadas:2", texto(opcoes, R.id.txt_opcoes_fechadas));
    }
}
