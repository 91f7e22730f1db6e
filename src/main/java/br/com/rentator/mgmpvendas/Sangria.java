/*
 * Lists, adds and removes entries of description and price, each stored as a row of the "sangria"
 * table through the shared Config.db. The adapter is built on list_row_sangrias, and
 * consultaSangria clears and refills that same list in place, then notifies the adapter. Adding
 * and removing both write to the database first and then call consultaSangria, so the screen is
 * always rebuilt from the table. Writes go through the shared Config.db.valores map, which is
 * cleared before each use.
 */
package br.com.rentator.mgmpvendas;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Sangria extends AppCompatActivity {

    EditText txt_descricao, txt_preco;
    Button btn_voltar, btn_adicionar;

    RecyclerView recy_sangria;
    /**
     * The adapter keeps this exact list instance, so it must be refilled in place and never
     * reassigned, or the RecyclerView would go on showing the old list.
     */
    List<Row_sangrias> list_row_sangrias = new ArrayList<>();
    AdapterSangrias adapterSangrias = new AdapterSangrias(list_row_sangrias);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sangria);

        // The views are null until this runs, so it must come before consultaSangria and before
        // the listeners are attached.
        iniciarComponentes();

        consultaSangria();

        btn_voltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btn_adicionar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String descricao = txt_descricao.getText().toString().trim();
                String preco = txt_preco.getText().toString().trim();

                // Both values were trimmed, so input made only of spaces counts as empty. The
                // price is passed on as the trimmed text, with no numeric check here.
                if(descricao.equals("")){
                    Toast.makeText(Sangria.this, "Digite a descrição da sangria!", Toast.LENGTH_SHORT).show();
                }else if(preco.equals("")){
                    Toast.makeText(Sangria.this, "Digite o preço da sangria!", Toast.LENGTH_SHORT).show();
                }else {
                    inserirSangria(descricao,preco);
                }

            }
        });

        adapterSangrias.setOnItemClick(new AdapterSangrias.onItemClickListenerSangria() {
            @Override
            public void onItemClick(final Row_sangrias row_sangrias) {

                // Tapping an item only asks for confirmation. Nothing is deleted unless the user
                // chooses the positive button.
                AlertDialog.Builder dialogConfirmacao = new AlertDialog.Builder(Sangria.this);

                StringBuilder stringConfirmacao = new StringBuilder();
                stringConfirmacao.append("Deseja remover a sangria selecionada?");
                // Two line separators leave a blank line between the question and the item's
                // description.
                stringConfirmacao.append(System.getProperty("line.separator"));
                stringConfirmacao.append(System.getProperty("line.separator"));
                stringConfirmacao.append(row_sangrias.getDescricao());

                // setCancelable(false) stops the back key from closing the dialog. The negative
                // button has a null listener, so choosing it just closes the dialog.
                dialogConfirmacao.setMessage(stringConfirmacao).setCancelable(false).
                        setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                excluirSangria(row_sangrias);
                            }
                        })
                        .setNegativeButton("NÃO", null)
                        .create()
                        .show();
            }
        });

    }//Create

    void iniciarComponentes() {

        txt_descricao = findViewById(R.id.txt_sangria_descricao);
        txt_preco = findViewById(R.id.txt_sangria_preco);
        btn_voltar = findViewById(R.id.btn_sangria_voltar);
        btn_adicionar = findViewById(R.id.btn_sangria_adicionar);

        recy_sangria = findViewById(R.id.recy_sangria_lista);
        // The RecyclerView needs a layout manager before it can show any rows.
        recy_sangria.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recy_sangria.setAdapter(adapterSangrias);

    }

    void consultaSangria() {

        // Clearing first lets the method be called after every insert or delete without
        // duplicating rows.
        list_row_sangrias.clear();

        String id;
        String descricao;
        String preco;

        List<HashMap<String, String>> consulta = Config.db.consulta_sangrias();

        if (consulta.size() > 0) {
            for (int i = 0; i < consulta.size(); i++) {
                id = consulta.get(i).get("id");
                descricao = consulta.get(i).get("descricao");
                preco = consulta.get(i).get("preco");

                // The prefix is for display only. For example, a stored "10.50" is shown as "R$
                // 10.50", and the id is kept as-is for deletion.
                preco = "R$ " + preco;

                Row_sangrias row_sangrias = new Row_sangrias(id, descricao, preco);

                list_row_sangrias.add(row_sangrias);
            }
        }

        // This is called even when the query returns nothing, so removing the last entry empties
        // the list on screen.
        adapterSangrias.notifyDataSetChanged();
    }

    void inserirSangria(String descricao, String preco){

        // valores is shared with other database writes, so clearing it keeps leftover keys, such
        // as "variavel" or "valor", out of this insert.
        Config.db.valores.clear();
        Config.db.valores.put("descricao", descricao);
        Config.db.valores.put("preco", preco);
        Config.db.Insert("sangria");

        // The fields are emptied only on this path, after a successful validation, ready for the
        // next entry.
        txt_descricao.setText("");
        txt_preco.setText("");

        consultaSangria();
    }

    void excluirSangria(Row_sangrias row_sangrias){
        // Matches the row by the id read in consultaSangria, then reloads so the removed entry
        // disappears.
        Config.db.Delete("sangria", "id='" + row_sangrias.getId() + "'");
        consultaSangria();
    }


}//Class
