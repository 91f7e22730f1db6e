/*
 * Binds a list of Row_sangrias to a RecyclerView by inflating layout_sangria for each row and
 * filling in its description and price texts. A tap inside the row's lay_item container passes
 * that row to the listener registered through setOnItemClick.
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

public class AdapterSangrias extends RecyclerView.Adapter<AdapterSangrias.ViewHolder> {

    /**
     * Assigned directly from the constructor argument. Size and binding read it as it currently
     * is, so it must not be null.
     */
    List<Row_sangrias> list_sangrias;
    /**
     * Read only when a row is tapped, so setOnItemClick must be called before the user taps any
     * row.
     */
    onItemClickListenerSangria onItemClickListenerSangria;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_sangria, viewGroup,false);
        return new ViewHolder(v);
    }

    public AdapterSangrias(List<Row_sangrias> list_sangrias) {
        this.list_sangrias = list_sangrias;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final Row_sangrias row_sangrias = list_sangrias.get(position);

        // Both texts are set on every bind, so a recycled holder never keeps values from its
        // previous row.
        holder.txt_descricao.setText(row_sangrias.getDescricao());
        holder.txt_preco.setText(row_sangrias.getPreco());

        // The click is bound to lay_item rather than itemView, so only taps inside that container
        // are reported. The listener is recreated on each bind so that it captures the row now
        // shown.
        holder.lay_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListenerSangria.onItemClick(row_sangrias);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list_sangrias.size();
    }

    public void setOnItemClick(onItemClickListenerSangria onItemClickListenerSangria){
        this.onItemClickListenerSangria = onItemClickListenerSangria;
    }

    /**
     * Callback for row taps, which receives the bound Row_sangrias object itself.
     */
    public interface onItemClickListenerSangria {
        public void onItemClick(Row_sangrias row_sangria);
    }

    /**
     * Caches the container and both text views, looked up once per inflated layout_sangria view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        LinearLayout lay_item;
        TextView txt_descricao, txt_preco;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            lay_item = itemView.findViewById(R.id.lay_sangrialista_item);
            txt_descricao = itemView.findViewById(R.id.txt_sangrialista_descricao);
            txt_preco = itemView.findViewById(R.id.txt_sangrialista_preco);

        }
    }

}
