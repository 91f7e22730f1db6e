/*
 * Exercises the Opcoes screen against the local database, the saved files and the test server. It
 * saves printer settings and reads them back, and checks that three admin buttons reject a wrong
 * password. It also downloads the catalogue into grupos and produtos, uploads closed sales, closes
 * the cash with a printed report and zeroes the sales tables. Most tests start from movimento():
 * as the assertions below show, that gives two open sales, 164 in cash and 150 by card, and a 30
 * withdrawal.
 */
package br.com.rentator.mgmpvendas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** Settings and totals, catalogue download, sales upload, cash closing, zeroing. */
public class OpcoesTest extends Apoio {

    @Test
    public void salvaEMostraConfiguracoes() {
        Opcoes opcoes = abre(Opcoes.class);
        ((Spinner) opcoes.findViewById(R.id.sp_opcoes_impressoras)).setSelection(1);
        ((Spinner) opcoes.findViewById(R.id.tipoimpressao)).setSelection(1);
        ((Spinner) opcoes.findViewById(R.id.tipoimpressao1)).setSelection(0);
        ((EditText) opcoes.findViewById(R.id.etx_opcoes_caixaimp)).setText("7");
        ((EditText) opcoes.findViewById(R.id.numberimpr)).setText("100");
        ((CheckBox) opcoes.findViewById(R.id.cbImagensPedido)).setChecked(true);
        // Voltar stores the fields and goes back to Inicio. The two-second idle comes before
        // proxima because the Inicio intent is read only after that time has passed.
        clica(opcoes, R.id.btn_opcoes_voltar);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(Inicio.class.getName(), proxima(opcoes).getComponent().getClassName());
        // The stored values are not always the raw spinner positions. Position 1 of the printer
        // spinner is saved as "1", and position 1 of tipoimpressao is saved as "1". But position 0
        // of tipoimpressao1 is saved as "2".
        assertEquals("1", Config.impressora);
        assertEquals("1", Tools.Readfile(app, "imprimirprod"));
        assertEquals("2", Tools.Readfile(app, "imprimirvenda"));
        // The ticket-number field is stored as a decimal, so the typed "100" reads back as
        // "100.0".
        assertEquals("100.0", Tools.Readfile(app, "numeroingresso"));

        // A new Opcoes instance loads the stored values back into the same widgets, so each
        // selection and field matches what was set above.
        Opcoes outra = abre(Opcoes.class);
        assertEquals(1, ((Spinner) outra.findViewById(R.id.sp_opcoes_impressoras)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) outra.findViewById(R.id.tipoimpressao)).getSelectedItemPosition());
        assertEquals(0, ((Spinner) outra.findViewById(R.id.tipoimpressao1)).getSelectedItemPosition());
        assertEquals("7", texto(outra, R.id.etx_opcoes_caixaimp));
        assertTrue(((CheckBox) outra.findViewById(R.id.cbImagensPedido)).isChecked());
    }

    @Test
    public void senhaErradaRecusada() {
        movimento();
        Opcoes opcoes = abre(Opcoes.class);
        // Each of the three protected buttons asks for a password. With "1234" each one shows
        // "Senha errada", and the neutral button closes that dialog before the next button is
        // tried.
        for (int botao : new int[]{R.id.btn_opcoes_resumocaixa, R.id.btn_opcoes_fechamento, R.id.btn_opcoes_zerarvendas}) {
            senha(opcoes, botao, "1234");
            assertEquals("Senha errada", aviso());
            responde(DialogInterface.BUTTON_NEUTRAL);
        }
        // No screen was opened and both sales still have an empty fechamento, so neither the
        // summary, the closing nor the zeroing ran.
        assertEquals(null, proxima(opcoes));
        assertEquals(2, consulta("SELECT id FROM mcomanda WHERE fechamento = ''").size());

        // a stored admin password takes the place of the built-in one
        Config.db.valores.clear();
        Config.db.valores.put("variavel", "senhaadmin");
        Config.db.valores.put("valor", "4321");
        Config.db.Insert("config");
        // Once a senhaadmin row exists, the string accepted by the other tests is refused as well.
        senha(opcoes, R.id.btn_opcoes_resumocaixa, "SENHA_ADMIN");
        assertEquals("Senha errada", aviso());
        responde(DialogInterface.BUTTON_NEUTRAL);
        senha(opcoes, R.id.btn_opcoes_resumocaixa, "4321");
        assertEquals(Resumo.class.getName(), proxima(opcoes).getComponent().getClassName());
    }

    @Test
    public void baixaCatalogo() throws Exception {
        Opcoes opcoes = abre(Opcoes.class);
        // Baixar dados asks for confirmation first. The positive button starts the request, and
        // espera polls because the success message arrives only after the server answers.
        clica(opcoes, R.id.btn_opcoes_baixardados);
        responde(DialogInterface.BUTTON_POSITIVE);
        espera(() -> aviso().equals("Produtos atualizados com sucesso!"));
        // consulta returns each row as its columns joined by "|", so "1|Ingressos" is id 1, name
        // Ingressos.
        assertEquals(List.of("1|Ingressos", "2|Bebidas", "3|Lanches"), consulta("SELECT id, nome FROM grupos ORDER BY id"));
        assertEquals(List.of("11|1|Show Pista|80|20/12/2026 22:00|Arena Central|Guarde seu ingresso"),
                consulta("SELECT id, idgrupo, descricao, preco_v, datainicial, local, text4 FROM produtos WHERE id = 11"));
        // Five products in all, which matches the tab counts below: 2 in Bebidas, 2 in Ingressos
        // and 1 in Lanches.
        assertEquals(5, consulta("SELECT id FROM produtos").size());
        // The company name from the download is kept both in Config and in the "nome" file.
        assertEquals("Eventos Exemplo Ltda", Config.nomeempresa);
        assertEquals("Eventos Exemplo Ltda", Tools.Readfile(app, "nome"));

        Principal principal = abre(Principal.class);
        TabHost abas = principal.findViewById(R.id.tabhosts);
        GridView grid = principal.findViewById(R.id.gridteste);
        // Each pair is a tab tag, which is the group id, and the number of products its grid
        // should show after switching to that tab.
        for (String[] aba : new String[][]{{"2", "2"}, {"1", "2"}, {"3", "1"}}) {  // by name: Bebidas, Ingressos, Lanches
            abas.setCurrentTabByTag(aba[0]);
            assertEquals(aba[0], abas.getCurrentTabTag());
            assertEquals(Integer.parseInt(aba[1]), grid.getAdapter().getCount());
        }
        // The grid is not laid out, so the first tile of the Lanches tab is built directly through
        // the adapter.
        android.view.View tile = grid.getAdapter().getView(0, null, grid);
        assertEquals("Pipoca", texto(tile, R.id.txt_layprodutos_descricao));
        android.widget.ImageView imagem = tile.findViewById(R.id.img_laygrupos_img);
        // The tile's image arrives after the view is built, so espera waits until the drawable is
        // a bitmap before its size and colour are read.
        espera(() -> imagem.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        android.graphics.Bitmap servida = ((android.graphics.drawable.BitmapDrawable) imagem.getDrawable()).getBitmap();
        assertEquals(64, servida.getWidth());
        // Masking with 0xFFFFFF drops the alpha byte, so only the colour of the centre pixel is
        // compared.
        assertEquals(0xF9A825, servida.getPixel(32, 32) & 0xFFFFFF);
    }

    /**
     * Overload for any View, used for grid tiles, which are not activities.
     */
    private static String texto(android.view.View v, int id) {
        return ((android.widget.TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void servidorForaDoAr() throws Exception {
        // With the server stopped, the download ends in "Erro ao consultar!", nothing is written
        // to grupos and Opcoes stays open.
        servidor.stop();
        Opcoes opcoes = abre(Opcoes.class);
        clica(opcoes, R.id.btn_opcoes_baixardados);
        responde(DialogInterface.BUTTON_POSITIVE);
        espera(() -> aviso().equals("Erro ao consultar!"));
        assertEquals(0, consulta("SELECT id FROM grupos").size());
        assertTrue(!opcoes.isFinishing());
    }

    @Test
    public void enviaVendasFechadas() throws Exception {
        movimento();
        // Filling fechamento on every row where it is empty closes both sales. Only closed sales
        // count under "Para enviar", which gives 2 here.
        Config.db.valores.clear();
        Config.db.valores.put("fechamento", "2026-12-17 10:00:00");
        Config.db.Update("mcomanda", "fechamento = ''");
        Opcoes opcoes = abre(Opcoes.class);
        assertEquals("Para enviar:2", texto(opcoes, R.id.txt_opcoes_enviar));
        clica(opcoes, R.id.btn_opcoes_enviardados);
        // The sent counter is updated only after the server has answered, so it is polled with
        // espera.
        espera(() -> texto(opcoes, R.id.txt_opcoes_enviadas).equals("Vendas enviadas:2"));
        assertEquals("Para enviar:0", texto(opcoes, R.id.txt_opcoes_enviar));
        assertEquals(2, servidor.vendas.size());
        // The first sale's cash is 164, which is two Show Pista at 80 plus one Água at 4.
        assertEquals("164", servidor.vendas.get(0).get("dinheiro"));
        // The two sales carry three item rows in all: Água, Show Pista with quantity 2, and Show
        // Camarote.
        assertEquals(3, servidor.itens.size());
        // After a successful upload every sale and item row has enviado set to 1, so "Para enviar"
        // drops to 0.
        assertEquals(List.of("1", "1"), consulta("SELECT enviado FROM mcomanda"));
        assertEquals(List.of("1", "1", "1"), consulta("SELECT enviado FROM mitemcomanda"));
    }

    @Test
    public void fechamentoImprimeEFechaOCaixa() throws Exception {
        movimento();
        Tools.Savefile(app, "Eventos Exemplo", "nome");
        abre(Inicio.class);
        Opcoes opcoes = abre(Opcoes.class);
        // Printer kind "2" is set only after Opcoes has opened. With that kind, printed lines are
        // collected in impressora.linhas.
        Config.impressora = "2";
        assertEquals("Abertas:2", texto(opcoes, R.id.txt_opcoes_abertas));
        senha(opcoes, R.id.btn_opcoes_fechamento, "SENHA_ADMIN");
        assertTrue(aviso().startsWith("Deseja fechar o caixa?"));
        responde(DialogInterface.BUTTON_POSITIVE);
        String impresso = String.join("\n", impressora.linhas);
        assertTrue(impresso, impresso.contains("Eventos Exemplo\n"));
        // The total of 314 is 164 in cash plus 150 by card. "TOTAL" plus 21 spaces is 26
        // characters, so the amount starts in column 27.
        assertTrue(impresso, impresso.contains("TOTAL" + " ".repeat(21) + String.format("%.2f", 314.0)));
        // "Total Dinheiro" plus 12 spaces is also 26 characters, so this amount lines up under the
        // total. The 134 is the 164 in cash minus the 30 withdrawal.
        assertTrue(impresso, impresso.contains("Total Dinheiro" + " ".repeat(12) + String.format("%.2f", 134.0)));
        // Closing moves both sales from open to closed and sets the withdrawal's status to 1.
        assertEquals("Abertas:0", texto(opcoes, R.id.txt_opcoes_abertas));
        assertEquals("Fechadas:2", texto(opcoes, R.id.txt_opcoes_fechadas));
        assertEquals(List.of("1"), consulta("SELECT status FROM sangria"));
        // After closing, the upload also runs, which the sent counter and the server's two
        // received sales confirm.
        espera(() -> texto(opcoes, R.id.txt_opcoes_enviadas).equals("Vendas enviadas:2"));    // the upload dialog ran
        assertEquals(2, servidor.vendas.size());
    }

    @Test
    public void zeraVendas() {
        movimento();
        Config.db.valores.clear();
        Config.db.valores.put("idproduto", "11");
        // This extra itemcomanda row is an item of a sale still being built. It shows that zeroing
        // clears that table too, while "Vendas:2" counts only the two saved sales.
        Config.db.Insert("itemcomanda");
        Opcoes opcoes = abre(Opcoes.class);
        assertEquals("Vendas:2", texto(opcoes, R.id.txt_opcoes_vendas));
        senha(opcoes, R.id.btn_opcoes_zerarvendas, "SENHA_ADMIN");
        responde(DialogInterface.BUTTON_POSITIVE);
        assertEquals("As vendas foram zeradas com sucesso!", aviso());
        assertEquals("Vendas:0", texto(opcoes, R.id.txt_opcoes_vendas));
        // UNION ALL counts the rows of all three tables together, so 0 means each one is empty.
        assertEquals(0, consulta("SELECT id FROM mcomanda UNION ALL SELECT id FROM mitemcomanda UNION ALL SELECT id FROM itemcomanda").size());
    }
}
