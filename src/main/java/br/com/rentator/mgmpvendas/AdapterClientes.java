/*
 * Binds a list of Row_clientes to a RecyclerView by inflating layout_clientes for each row and
 * showing that row's name. A tap on a row passes that row to the listener registered through
 * setOnItemClick, and is ignored while no listener is set.
 */
package br.com.rentator.mgmpvendas;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class AdapterClientes extends RecyclerView.Adapter<AdapterClientes.ViewHolder> {

    /**
     * Assigned directly from the constructor argument. getItemCount and onBindViewHolder read it
     * directly, so it must not be null.
     */
    List<Row_clientes> list_clientes;
    /**
     * Null until setOnItemClick is called, and read at click time rather than at bind time.
     */
    onItemClickListenerCliente onItemClickListenerCliente;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the view itself. The parent is
        // still passed so the layout params resolve against it.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_clientes, viewGroup,false);
        return new ViewHolder(v);
    }

    public AdapterClientes(List<Row_clientes> list_clientes) {
        this.list_clientes = list_clientes;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final Row_clientes row_clientes = list_clientes.get(position);

        holder.txtNome.setText(row_clientes.getNome());
        // A fresh listener is set on every bind and replaces the one from the row this holder
        // showed before, so a tap always reports the row currently bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListenerCliente != null)
                    onItemClickListenerCliente.onItemClick(row_clientes);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list_clientes.size();
    }

    public void setOnItemClick(onItemClickListenerCliente onItemClickListenerCliente){
        this.onItemClickListenerCliente = onItemClickListenerCliente;
    }

    /**
     * Callback for row taps, which receives the bound Row_clientes object itself.
     */
    public interface onItemClickListenerCliente {
        public void onItemClick(Row_clientes row_clientes);
    }

    /**
     * Looks up the name TextView once per inflated view, so binding avoids repeated findViewById
     * calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        LinearLayout lay_item;
        TextView txtNome;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            txtNome = itemView.findViewById(R.id.txt_clientelista_nome);

        }
    }

}
