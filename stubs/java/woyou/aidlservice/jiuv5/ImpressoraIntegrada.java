package woyou.aidlservice.jiuv5;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the terminal's integrated printer service: it keeps each printed line as text, so
 * a run can read the receipt. Whatever hosts the app registers it for the service's component.
 */
public class ImpressoraIntegrada extends IWoyouService.Stub {

    public final List<String> linhas = new ArrayList<>();
    private final StringBuilder linha = new StringBuilder();

    @Override
    public synchronized void printerInit() {
        linha.setLength(0);
    }

    @Override
    public void setAlignment(int alignment) {
    }

    @Override
    public void setFontSize(float size) {
    }

    @Override
    public void setStyle(boolean bold, boolean underline) {
    }

    @Override
    public synchronized void printText(String text) {
        linha.append(text);
    }

    @Override
    public synchronized void lineWrap(int lines) {
        for (int i = 0; i < lines; i++) {
            linhas.add(linha.toString());
            linha.setLength(0);
        }
    }
}
