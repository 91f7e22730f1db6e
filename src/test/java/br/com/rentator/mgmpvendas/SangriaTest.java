/*
 * Adds cash withdrawals on the Sangria screen and checks the toast for each empty field. It then
 * lists the two valid entries in the RecyclerView, removes the first through its confirmation
 * dialog, and checks what is left in the sangria table.
 */
package br.com.rentator.mgmpvendas;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Cash withdrawals. */
public class SangriaTest extends Apoio {

    private void adiciona(Sangria tela, String descricao, String valor) {
        ((EditText) tela.findViewById(R.id.txt_sangria_descricao)).setText(descricao);
        ((EditText) tela.findViewById(R.id.txt_sangria_preco)).setText(valor);
        clica(tela, R.id.btn_sangria_adicionar);
    }

    @Test
    public void adicionaListaERemove() {
        Sangria tela = abre(Sangria.class);
        // An empty description is refused with a toast and adds no row. The next call does the
        // same for an empty price.
        adiciona(tela, "", "10");
        assertEquals("Digite a descrição da sangria!", ShadowToast.getTextOfLatestToast());
        adiciona(tela, "Troco", "");
        assertEquals("Digite o preço da sangria!", ShadowToast.getTextOfLatestToast());
        adiciona(tela, "Troco", "30");
        adiciona(tela, "Fornecedor", "12.5");

        RecyclerView lista = tela.findViewById(R.id.recy_sangria_lista);
        // A RecyclerView creates its child views only during layout. Without measure and layout,
        // getChildAt would return null.
        lista.measure(0, 0);
        lista.layout(0, 0, 480, 800);
        assertEquals(2, lista.getAdapter().getItemCount());
        TextView preco = lista.getChildAt(1).findViewById(R.id.txt_sangrialista_preco);
        // The price is shown as typed after "R$ ", so 12.5 is not padded to two decimal places.
        assertEquals("R$ 12.5", preco.getText().toString());

        // Tapping the first row, Troco, asks for confirmation. The positive button removes it from
        // both the list and the table, which leaves only Fornecedor.
        lista.getChildAt(0).findViewById(R.id.lay_sangrialista_item).performClick();
        ocioso();
        responde(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, lista.getAdapter().getItemCount());
        assertEquals(java.util.List.of("Fornecedor|12.5"), consulta("SELECT descricao, preco FROM sangria"));
    }
}
