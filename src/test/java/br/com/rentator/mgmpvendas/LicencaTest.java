/*
 * Checks that SplashScreen and Login refuse access on each licence path, and that each refusal
 * starts no intent for a next screen. The paths are: no licence row, a liberacao row in config
 * already in the past, and the server's refusal when wifi is on. For Login they are an empty
 * activation password and one the server rejects.
 */
package br.com.rentator.mgmpvendas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** Start and licence check, and the activation login: both refuse here. */
public class LicencaTest extends Apoio {

    /**
     * Runs the splash's lifecycle through setup. It then advances the main looper by three seconds
     * so the splash's delayed work runs before any dialog text is read.
     */
    private SplashScreen inicia() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        return splash;
    }

    @Test
    public void offlineSemLicencaRecusa() {
        SplashScreen splash = inicia();
        assertTrue(aviso().startsWith("Seu dispositivo não está liberado"));
        assertNull(proxima(splash));
    }

    @Test
    public void offlineComLicencaVencidaRecusa() {
        // The shared value map is cleared first so that nothing left from an earlier insert goes
        // into this config row.
        Config.db.valores.clear();
        Config.db.valores.put("variavel", "liberacao");
        Config.db.valores.put("valor", "2020-01-01 00:00:00");
        Config.db.Insert("config");
        SplashScreen splash = inicia();
        assertTrue(aviso().startsWith("Seu tempo de uso está expirado"));
        // The neutral button of the expired-licence dialog closes the splash, which isFinishing
        // confirms.
        responde(android.content.DialogInterface.BUTTON_NEUTRAL);
        assertTrue(splash.isFinishing());
        assertNull(proxima(splash));
    }

    @Test
    public void onlineServidorRecusa() throws Exception {
        wifi(true);
        SplashScreen splash = inicia();
        // With wifi on, the answer comes from the server and is not there yet when inicia returns,
        // so espera polls until the refusal text appears.
        espera(() -> aviso().startsWith("A licença do dispositivo não foi encontrada"));
        assertNull(proxima(splash));
    }

    @Test
    public void loginSemSenhaAvisa() {
        Login login = abre(Login.class);
        clica(login, R.id.btn_login_liberar);
        assertEquals("Informe a senha de ativação!", aviso());
    }

    @Test
    public void loginOnlineServidorRecusa() throws Exception {
        wifi(true);
        Login login = abre(Login.class);
        ((EditText) login.findViewById(R.id.txt_login_senha)).setText("1234");
        clica(login, R.id.btn_login_liberar);
        // A rejected password keeps the login screen open, with no intent for a next screen.
        espera(() -> aviso().equals("Senha incorreta!"));
        assertNull(proxima(login));
        assertFalse(login.isFinishing());
    }
}
