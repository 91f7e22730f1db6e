/*
 * Shows the summary screen with three buttons. The payments and products buttons each check that
 * consultafechadas returns at least one row. If it does, they start Imprimir with the extra "tipo"
 * set to "pagamento" or "produto"; if not, they show a warning. The back button only finishes this
 * activity.
 */
package br.com.rentator.mgmpvendas;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import java.util.HashMap;
import java.util.List;

public class Resumo extends AppCompatActivity {
    Button btn_pagamentos, btn_produtos, btn_voltar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resumo);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        btn_pagamentos = findViewById(R.id.btn_resumo_pagamentos);
        btn_produtos = findViewById(R.id.btn_resumo_produtos);
        btn_voltar = findViewById(R.id.btn_resumo_voltar);
        btn_pagamentos.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // The same non-empty check guards both report buttons, so Imprimir is never
                // started when the query returns no rows.
                List<HashMap<String, String>> consulta = Config.db.consultafechadas();
                if (consulta.size() > 0) {
                    Intent i = new Intent(Resumo.this, Imprimir.class);
                    // Imprimir receives the report kind only through the "tipo" extra; the
                    // products button below differs only in passing "produto".
                    i.putExtra("tipo", "pagamento");
                    startActivity(i);
                } else
                {
                    Tools.mandaraviso(Resumo.this, "Resumo", "Nenhuma venda encontrada!");
                }
            }
        });
        btn_produtos.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                List<HashMap<String, String>> consulta = Config.db.consultafechadas();
                if (consulta.size() > 0) {
                    Intent i = new Intent(Resumo.this, Imprimir.class);
                    i.putExtra("tipo", "produto");
                    startActivity(i);
                } else
                {
                    Tools.mandaraviso(Resumo.this, "Resumo", "Nenhuma venda encontrada!");
                }
            }
        });
        btn_voltar.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                finish();
            }
        });
    }
}
