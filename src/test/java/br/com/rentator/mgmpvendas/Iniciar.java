package br.com.rentator.mgmpvendas;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app as README.md says: the launcher SplashScreen, created by Robolectric with the
 * stand-in server running, and prints what the screen and its dialog show. -Donline=true turns
 * the wifi on, so the licence is asked of the stand-in server. Not a test: Surefire runs it only
 * by name.
 */
public class Iniciar extends Apoio {

    @Test
    public void inicia() throws Exception {
        wifi(Boolean.getBoolean("online"));
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        System.out.println("Tela: " + texto(splash, R.id.txt_splash_aguarde));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        espera(() -> !aviso().isEmpty());
        System.out.println("Tela: " + texto(splash, R.id.txt_splash_aguarde));
        System.out.println("Diálogo:\n" + aviso());
    }
}
