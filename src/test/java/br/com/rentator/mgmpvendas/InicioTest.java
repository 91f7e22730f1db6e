/*
 * Drives the home menu activity Inicio through the Apoio helpers. Each test first sets up product
 * groups, stored print settings or a paired device, then opens the screen and taps a button. It
 * then checks the warning text and which screen, if any, an intent was started for.
 */
package br.com.rentator.mgmpvendas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

/** The home menu. */
public class InicioTest extends Apoio {

    @Test
    public void iniciarSemGruposAvisa() {
        Inicio inicio = abre(Inicio.class);
        clica(inicio, R.id.btn_inicio_iniciar);
        // With no product group saved, Iniciar stops at this warning, so no intent for Principal
        // is ever started.
        assertTrue(aviso().startsWith("Nenhum grupo de produtos encontrado!"));
        assertNull(proxima(inicio));
    }

    @Test
    public void menuAbreAsTelas() {
        grupo("1", "Bebidas");
        Inicio inicio = abre(Inicio.class);
        clica(inicio, R.id.btn_inicio_iniciar);
        assertEquals(Principal.class.getName(), proxima(inicio).getComponent().getClassName());
        clica(inicio, R.id.btn_inicio_sangria);
        assertEquals(Sangria.class.getName(), proxima(inicio).getComponent().getClassName());
        clica(inicio, R.id.btn_inicio_opcoes);
        assertEquals(Opcoes.class.getName(), proxima(inicio).getComponent().getClassName());
    }

    @Test
    public void semImpressoraEntreOsPareadosAvisa() {
        pareado(0x20C);                          // a phone, not a printer
        Tools.Savefile(app, "2", "imprimirvenda");
        // Printer kind "0" makes Inicio look for a Bluetooth printer among the paired devices, as
        // both warnings show. The only paired device is not a printer, so the warning appears on
        // opening and again when Iniciar is tapped.
        Config.impressora = "0";
        grupo("1", "Bebidas");
        Inicio inicio = abre(Inicio.class);
        assertEquals("Nenhuma impressora encontrada!", aviso());
        clica(inicio, R.id.btn_inicio_iniciar);
        assertTrue(aviso().startsWith("Nenhuma impressora bluetooth conectada!"));
        assertNull(proxima(inicio));
    }

    @Test
    public void semPapelMarcaConfig() {
        abre(Inicio.class);
        assertFalse(Config.semfolha);
        // The broadcast reaches the receiver only once ocioso runs the main looper, so semfolha
        // must be checked after that call and not before.
        app.sendBroadcast(new Intent(Inicio.OUT_OF_PAPER_ACTION));
        ocioso();
        assertTrue(Config.semfolha);
    }
}
