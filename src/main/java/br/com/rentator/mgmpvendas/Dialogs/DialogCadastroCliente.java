/*
 * Shows a dialog for editing a client's name, CPF and address, working directly on a shared
 * Clientes object rather than on a copy. The object comes from the constructor or, if none was
 * given, from the hosting Principal activity, so the caller sees every change without a return
 * value. Save writes the fields back only when the name is not blank, Clear nulls the client's
 * fields and empties the inputs, and Close just dismisses.
 */
package br.com.rentator.mgmpvendas.Dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import br.com.rentator.mgmpvendas.Clientes;
import br.com.rentator.mgmpvendas.Principal;
import br.com.rentator.mgmpvendas.R;

@SuppressLint("ValidFragment")
public class DialogCadastroCliente extends DialogFragment {
    private EditText txtNome,txtCPF,txtEndereco;
    private Button btnSalvar,btnLimpar,btnFechar;
    Clientes cliente;

    public DialogCadastroCliente(Clientes cliente) {
        this.cliente = cliente;
    }

    /** The system recreates the dialog through this one; it then edits the client of its Principal. */
    public DialogCadastroCliente() {
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        final View view = getActivity().getLayoutInflater().inflate(R.layout.view_cadastro_cliente,null);
        InitComponents(view);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setTitle("Adicionar cliente");

        // Fallback for the no-argument path: the host must be a Principal whose cliente is
        // non-null, or the getters below fail.
        if(cliente == null)
            cliente = ((Principal) getActivity()).cliente;
        if(cliente.getNome() != null)
            txtNome.setText(cliente.getNome());
        if(cliente.getCpf() != null)
            txtCPF.setText(cliente.getCpf());
        if(cliente.getEndereco() != null)
            txtEndereco.setText(cliente.getEndereco());

        btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank means empty after trimming, so "   " is rejected, but an accepted name is
                // stored untrimmed, e.g. " Ana " stays " Ana ".
                if(txtNome.getText().toString().trim().equals("")){
                    Toast.makeText(getContext(),"Digite o nome do cliente!",
                            Toast.LENGTH_SHORT).show();
                }else{
                    cliente.setNome(txtNome.getText().toString());
                    // CPF and address are saved even when empty, as "" rather than null; only
                    // Clear sets them back to null.
                    cliente.setCpf(txtCPF.getText().toString());
                    cliente.setEndereco(txtEndereco.getText().toString());
                    dismiss();
                }
            }
        });
        btnLimpar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cliente.setNome(null);
                cliente.setCpf(null);
                cliente.setEndereco(null);
                txtNome.setText("");
                txtCPF.setText("");
                txtEndereco.setText("");
            }
        });
        btnFechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return builder.show();
    }

    /**
     * Must run before the fields are filled and the listeners attached in onCreateDialog, since
     * those steps use the references found here.
     */
    void InitComponents(View view){
        txtNome = view.findViewById(R.id.view_cliente_nome);
        txtCPF = view.findViewById(R.id.view_cliente_cpf);
        txtEndereco = view.findViewById(R.id.view_cliente_endereco);
        btnSalvar = view.findViewById(R.id.view_cliente_salvar);
        btnLimpar = view.findViewById(R.id.view_cliente_limpar);
        btnFechar = view.findViewById(R.id.view_cliente_fechar);
    }
}
