/*
 * Sells from the Principal screen with the catalogue loaded. Products are tapped in the tab grid
 * and gathered in the item list and its total, and quantities are edited through the item dialog.
 * Payment through the payment dialog turns the items in itemcomanda into a sale in mcomanda, with
 * its items in mitemcomanda. Other tests cover attaching a client and keeping it across a
 * recreate, and printing the receipt and tickets. They also cover asking before printing and a
 * print failure that still keeps the sale.
 */
package br.com.rentator.mgmpvendas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Sell, the client of the sale, pay and close the sale. */
public class VendaTest extends Apoio {

    /**
     * The screen the helpers act on. It is set by abrePrincipal, or, after a recreate, from the
     * controller.
     */
    Principal principal;

    private Principal abrePrincipal() {
        // Loads the catalogue, opens Inicio and then Principal, and keeps Principal in the field
        // for the other helpers.
        catalogo();
        abre(Inicio.class);
        principal = abre(Principal.class);
        return principal;
    }

    /**
     * grupo is a tab index and not a group id. Tabs follow group name order, so index 0 is Bebidas
     * (tag "2") and index 1 is Ingressos (tag "1"). The tile is built through the adapter because
     * the grid is not laid out, and ocioso lets the item reach the list and the total.
     */
    private void tocaProduto(int grupo, int posicao) {
        ((TabHost) principal.findViewById(R.id.tabhosts)).setCurrentTab(grupo);
        GridView grid = principal.findViewById(R.id.gridteste);
        View tile = grid.getAdapter().getView(posicao, null, grid);
        grid.performItemClick(tile, posicao, posicao);
        ocioso();
    }

    /**
     * Builds a row of the item list through its adapter, for the same reason as the grid tiles.
     */
    private View item(int posicao) {
        ListView lista = principal.findViewById(R.id.list_principal_itens);
        return lista.getAdapter().getView(posicao, null, lista);
    }

    private int itens() {
        return ((ListView) principal.findViewById(R.id.list_principal_itens)).getAdapter().getCount();
    }

    private String total() {
        return ((TextView) principal.findViewById(R.id.txt_principal_total)).getText().toString();
    }

    /**
     * Opens the payment dialog, taps one of its buttons and runs the main looper, so the sale is
     * saved and the list cleared before any assertion.
     */
    private void paga(int botao) {
        clica(principal, R.id.btn_principal_pagar);
        dialogo().findViewById(botao).performClick();
        ocioso();
    }

    @Test
    public void vendeEditaECancela() {
        abrePrincipal();
        TabHost abas = principal.findViewById(R.id.tabhosts);
        // Principal opens on the first tab by name, Bebidas, whose tag is group id 2.
        assertEquals("2", abas.getCurrentTabTag());              // Bebidas, by name
        assertEquals(1, ((GridView) principal.findViewById(R.id.gridteste)).getAdapter().getCount());
        abas.setCurrentTab(1);
        assertEquals("1", abas.getCurrentTabTag());              // Ingressos
        assertEquals(2, ((GridView) principal.findViewById(R.id.gridteste)).getAdapter().getCount());
        // Two Show Pista at 80 and one Água at 4 make two rows and a total of 2 × 80 + 4 = 164.
        tocaProduto(1, 1);                       // Show Pista, 80.00
        tocaProduto(1, 1);
        tocaProduto(0, 0);                       // Água, 4.00
        assertEquals(2, itens());
        assertEquals(String.format("R$ %.2f", 164.0), total());
        // Show Pista is row 1, after Água, even though it was added first.
        View pista = item(1);
        assertEquals("Show Pista", ((TextView) pista.findViewById(R.id.txt_layitens_descricao)).getText().toString());
        assertEquals("2", ((TextView) pista.findViewById(R.id.txt_layitens_qtd)).getText().toString());

        // quantity dialog: + + − and confirm gives 3
        pista.findViewById(R.id.cardcompra).performClick();
        // The quantity dialog's root view is reached through its confirm button, so all its
        // controls can be found.
        View editor = dialogo().findViewById(R.id.btnconfirmaqtdpro).getRootView();
        editor.findViewById(R.id.btn_layitens_add).performClick();
        editor.findViewById(R.id.btn_layitens_add).performClick();
        // The quantity goes from 2 to 3, then 4, then back to 3.
        editor.findViewById(R.id.btn_layitens_del).performClick();
        assertEquals("3", ((EditText) editor.findViewById(R.id.txt_layitens_qtd)).getText().toString());
        editor.findViewById(R.id.btnconfirmaqtdpro).performClick();
        ocioso();
        // The new total is 3 × 80 + 4 = 244. The itemcomanda row for product 11 stores quantity 3
        // and value 240.
        assertEquals(String.format("R$ %.2f", 244.0), total());
        assertEquals(List.of("3|240"), consulta("SELECT qtde, valor FROM itemcomanda WHERE idproduto = 11"));

        // 0 asks to remove the item
        item(1).findViewById(R.id.cardcompra).performClick();
        editor = dialogo().findViewById(R.id.btnconfirmaqtdpro).getRootView();
        ((EditText) editor.findViewById(R.id.txt_layitens_qtd)).setText("0");
        editor.findViewById(R.id.btnconfirmaqtdpro).performClick();
        ocioso();
        assertEquals("Deseja remover este produto?", aviso());
        responde(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, itens());
        // After the removal only Água is left, so the total is 4.
        assertEquals(String.format("R$ %.2f", 4.0), total());

        // cancel empties the sale and disables itself
        clica(principal, R.id.btn_principal_cancelar);
        responde(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, itens());
        assertEquals("R$ 0,00", total());
        // Cancelling the sale empties the list and zeroes the total. The cancel button is then
        // disabled while there is nothing to cancel.
        assertFalse(principal.findViewById(R.id.btn_principal_cancelar).isEnabled());
    }

    @Test
    public void clienteEPagamentos() {
        abrePrincipal();
        // The menu item opens the client form as a DialogFragment, which is then looked up by its
        // tag.
        shadowOf(principal).clickMenuItem(R.id.action_cliente);
        ocioso();
        DialogFragment cadastro = (DialogFragment) principal.getSupportFragmentManager().findFragmentByTag("DialogCadastrarCliente");
        View form = cadastro.getDialog().findViewById(R.id.view_cliente_nome).getRootView();
        form.findViewById(R.id.view_cliente_salvar).performClick();
        // Saving without a name shows a toast and leaves the form open. The second save, with a
        // name, is accepted.
        assertEquals("Digite o nome do cliente!", ShadowToast.getTextOfLatestToast());
        assertTrue(cadastro.getDialog().isShowing());
        ((EditText) form.findViewById(R.id.view_cliente_nome)).setText("Maria");
        ((EditText) form.findViewById(R.id.view_cliente_cpf)).setText("12345678901");
        ((EditText) form.findViewById(R.id.view_cliente_endereco)).setText("Rua A, 1");
        form.findViewById(R.id.view_cliente_salvar).performClick();
        ocioso();

        tocaProduto(1, 1);
        tocaProduto(1, 1);
        tocaProduto(0, 0);
        // Cancelling in the payment dialog writes no sale and keeps both items in the list.
        paga(R.id.btn_pagamento_cancelar);
        assertEquals(0, consulta("SELECT id FROM mcomanda").size());
        assertEquals(2, itens());

        // Cash pays the first sale of 164. Show Camarote at 150 is then paid by card as a second
        // sale.
        paga(R.id.btn_pagamento_dinheiro);
        tocaProduto(1, 0);                       // Show Camarote, 150.00
        paga(R.id.btn_pagamento_cartao);

        List<String> vendas = consulta("SELECT id, qtdetotal, valortotal, dinheiro, cartao, nome, cpf, endereco, fechamento, enviado FROM mcomanda ORDER BY id");
        // The client is saved only on the first sale. The second has null name, cpf and endereco,
        // so the client does not carry over to the next sale. Both sales have an empty fechamento
        // and enviado 0.
        assertEquals(List.of("1|3|164|164|0|Maria|12345678901|Rua A, 1||0", "2|1|150|0|150|null|null|null||0"), vendas);
        assertEquals(List.of("1|21|Água|1|4", "1|11|Show Pista|2|160", "2|12|Show Camarote|1|150"),
                consulta("SELECT i.idmcomanda, i.idproduto, i.descricao, i.qtde, i.valor FROM mitemcomanda i JOIN mcomanda m ON m.chave = i.chave AND m.id = i.idmcomanda ORDER BY i.id"));
        // Each sale has its own chave, joined with its items. itemcomanda is emptied once a sale
        // is paid.
        assertEquals(2, consulta("SELECT DISTINCT chave FROM mitemcomanda").size());
        assertEquals(0, consulta("SELECT id FROM itemcomanda").size());
        assertEquals(0, itens());

        Opcoes opcoes = abre(Opcoes.class);
        // Both sales still have an empty fechamento, so Opcoes counts them as open.
        assertEquals("Abertas:2", ((TextView) opcoes.findViewById(R.id.txt_opcoes_abertas)).getText().toString());
    }

    @Test
    public void clienteSobreviveARotacao() {
        catalogo();
        abre(Inicio.class);
        ActivityController<Principal> tela = Robolectric.buildActivity(Principal.class).setup();
        shadowOf(tela.get()).clickMenuItem(R.id.action_cliente);
        ocioso();
        // recreate builds a new activity instance, so principal is read again from the controller.
        // The client form is looked up again in the new fragment manager.
        tela.recreate();
        principal = tela.get();
        DialogFragment cadastro = (DialogFragment) principal.getSupportFragmentManager().findFragmentByTag("DialogCadastrarCliente");
        View form = cadastro.getDialog().findViewById(R.id.view_cliente_nome).getRootView();
        ((EditText) form.findViewById(R.id.view_cliente_nome)).setText("Maria");
        form.findViewById(R.id.view_cliente_salvar).performClick();
        ocioso();
        tocaProduto(0, 0);
        paga(R.id.btn_pagamento_dinheiro);
        // The name typed after the recreate reaches the saved sale.
        assertEquals(List.of("Maria"), consulta("SELECT nome FROM mcomanda"));
    }

    @Test
    public void imprimeReciboEIngressos() {
        // imprimirvenda and imprimirprod set to "2" print the receipt and the tickets without
        // asking. The ticket counter starts at 5.
        Tools.Savefile(app, "2", "imprimirvenda");
        Tools.Savefile(app, "2", "imprimirprod");
        Tools.Savefile(app, "5.0", "numeroingresso");
        Config.nomeempresa = "Eventos Exemplo";
        abrePrincipal();
        tocaProduto(1, 1);
        tocaProduto(1, 1);
        paga(R.id.btn_pagamento_dinheiro);

        String impresso = String.join("\n", impressora.linhas);
        assertTrue(impresso, impresso.contains("Pagamento: DINHEIRO"));
        assertTrue(impresso, impresso.contains("TOTAL" + " ".repeat(21) + String.format("%.2f", 160.0)));
        assertTrue(impresso, impresso.contains("Valor: " + String.format("%.2f", 80.0)));
        assertTrue(impresso, impresso.contains("Arena Central"));
        // The two Show Pista tickets get numbers 5 and 6. The counter is then stored as 7 for the
        // next sale, and no ticket numbered 7 is printed.
        assertTrue(impresso, impresso.contains("Ingresso Nº 5"));
        assertTrue(impresso, impresso.contains("Ingresso Nº 6"));
        assertFalse(impresso, impresso.contains("Ingresso Nº 7"));
        assertEquals("7", Tools.Readfile(app, "numeroingresso"));
        assertTrue(Modal_FormaPagamento.finalizaimp);
    }

    @Test
    public void perguntaAntesDeImprimir() {
        // With imprimirvenda "1" the sale asks first. Nothing is printed until the positive button
        // is pressed.
        Tools.Savefile(app, "1", "imprimirvenda");
        abrePrincipal();
        tocaProduto(0, 0);
        paga(R.id.btn_pagamento_cartao);
        assertEquals("Deseja imprimir a venda?", aviso());
        assertTrue(impressora.linhas.isEmpty());
        responde(DialogInterface.BUTTON_POSITIVE);
        assertTrue(String.join("\n", impressora.linhas).contains("Pagamento: CARTÃO"));
    }

    @Test
    public void impressoraAusenteFalha() {
        Tools.Savefile(app, "2", "imprimirvenda");
        // Binding this component yields a null service, so printing the sale fails. finalizaimp
        // stays false and the error is shown, but the sale is still saved in mcomanda.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName("woyou.aidlservice.jiuv5", "woyou.aidlservice.jiuv5.IWoyouService"), null);
        abrePrincipal();
        tocaProduto(0, 0);
        paga(R.id.btn_pagamento_dinheiro);
        assertFalse(Modal_FormaPagamento.finalizaimp);
        assertEquals("Não foi possivel imprimir!", aviso());
        assertEquals(1, consulta("SELECT id FROM mcomanda").size());
    }
}
