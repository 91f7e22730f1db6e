/*
 * Static helpers shared across screens: a blocking message dialog with a single dismiss button,
 * which falls back to a Toast, plus writing and reading a string in an app-private file.
 * impressoras is a fixed list of printer names.
 */
package br.com.rentator.mgmpvendas;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public class Tools {

    /**
     * Arrays.asList gives a fixed-size list, so add or remove calls throw
     * UnsupportedOperationException.
     */
    public static List<String> impressoras =
            Arrays.asList("IposPrinter","DPP-250","MTP-2");

    public static void mandaraviso(final Context context, final String titulo, final String messagem) {
        try {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            View dialoglayout = inflater.inflate(R.layout.lineardialog, null);
            // Places the inflated layout in the dialog with 4 pixels of spacing on each side.
            alertDialog.setView(dialoglayout, 4, 4, 4, 4);

            alertDialog.setCanceledOnTouchOutside(false);
            // Touching outside and the back key are both disabled, so the layout's button is the
            // only way to close the dialog.
            alertDialog.setCancelable(false);

            final TextView txtdialog = dialoglayout.findViewById(R.id.txtdialog);
            txtdialog.setText(messagem);

            dialoglayout.findViewById(R.id.btndialog).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            alertDialog.show();


        } catch (Exception e) {
            // Reached when inflating or showing the dialog fails. The message is then shown as a
            // short Toast, and if that also fails the error is ignored.
            try {
                Toast.makeText(context, messagem, Toast.LENGTH_SHORT).show();
            } catch (Exception e2) {

            }

        }
    }

    public static void Savefile(Context context,String data, String file){
        // MODE_PRIVATE replaces any existing file of that name. Every error is swallowed, so the
        // caller gets no sign that the write failed.
        try (FileOutputStream fOut = context.openFileOutput(file, context.MODE_PRIVATE)) {
            fOut.write(data.getBytes());
        }
        catch (Exception e) {

        }
    }
    public static String Readfile(Context context, String file){
        String temp = "";
        // Reads one character at a time and appends each to the result. A missing file or a read
        // error returns whatever was read so far, which is "" when opening the file fails.
        try (InputStreamReader fin = new InputStreamReader(context.openFileInput(file), StandardCharsets.UTF_8)) {
        int c;
        while( (c = fin.read()) != -1){
            temp = temp + Character.toString((char)c);
        }
    } catch(Exception e){
    }
        return temp;
    }
}
