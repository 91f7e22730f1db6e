/*
 * Runs a point-of-sale screen: product groups from Config.db become tabs, the selected group's
 * products fill a grid, and tapping a product adds it to the itemcomanda table or raises its
 * quantity there. The order list and the total are redrawn from the database by consultaitens, and
 * the flagsetadpitens field decides whether the list adapter is rebuilt or only the total is
 * refreshed. Tapping an order row opens a dialog to edit its quantity or remove it. The cancel
 * button clears every item, and the pay button opens the payment dialog only when items exist. The
 * cliente field is handed to both the customer dialog and the payment dialog.
 */
package br.com.rentator.mgmpvendas;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import br.com.rentator.mgmpvendas.Dialogs.DialogCadastroCliente;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Principal extends AppCompatActivity implements AdapterView.OnItemClickListener {
    TabHost tabHost;
    GridView gridview;
    Button btn_cancelar, btn_pagar;
    List<Row_produtos> rowProdutos;
    ListView list_itens;
    TextView txt_valortotal;
    adapteritens adapterItens;
    adapterprodutos adapterProdutos;
    List<Row_itens> rowItens;
    /**
     * Group whose products are shown; starts as "0" and is replaced by the first group's id in
     * consultagrupos and by the tab id on each tab change.
     */
    String idgrupo = "0";
    /**
     * When true, the next consultaitens call reloads the item rows and recreates the list adapter;
     * addbotoes sets it false after updating a row in place, so only the total is recomputed.
     */
    boolean flagsetadpitens = true;
    boolean podeimprimir = true;
    /**
     * The customer dialog from the menu and the payment dialog both receive this one reference.
     */
    public Clientes cliente = new Clientes();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_principal);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        tabHost = findViewById(R.id.tabhosts);
        if (tabHost != null) {
            tabHost.setup();
        }
        gridview = findViewById(R.id.gridteste);
        list_itens = findViewById(R.id.list_principal_itens);
        txt_valortotal = findViewById(R.id.txt_principal_total);
        btn_cancelar = findViewById(R.id.btn_principal_cancelar);
        btn_pagar = findViewById(R.id.btn_principal_pagar);
        // Tabs are added before the tab-change listener is registered below, so consultagrupos
        // loads the first group's products itself instead of relying on the listener.
        consultagrupos();
        // Set so this first consultaitens call builds the item list and not just the total.
        flagsetadpitens = true;
        consultaitens();
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
            public void onTabChanged(String tabId){
                // Tab ids are the group ids passed to newTabSpec in consultagrupos, so the tab id
                // can be used directly as the group filter.
                idgrupo = tabId;
                consultaprodutos(idgrupo);
            }
        });

        btn_cancelar.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle("Atenção");
                builder.setMessage("Deseja cancelar a venda? Todos os itens serão removidos.")
                        .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // An empty where clause is passed to Delete on itemcomanda to
                                // remove the whole sale; the full rebuild that follows also
                                // disables this button once the item query returns no rows.
                                Config.db.Delete("itemcomanda", "");
                                flagsetadpitens = true;
                                consultaitens();
                            }
                        })
                        .setNegativeButton("Não", null);
                        builder.create().show();
            }
        });
        btn_pagar.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                List<HashMap<String, String>> consulta = Config.db.consultaitens();
                // Payment is offered only when the item query returns at least one row; otherwise
                // a warning is shown and no dialog opens.
                if (consulta.size() > 0) {
                    Modal_FormaPagamento alert = new Modal_FormaPagamento(cliente);
                    alert.showDialog(Principal.this);
                } else
                {
                    Tools.mandaraviso(Principal.this, "Principal", "Não há itens para finalizar a venda!");
                }
            }
        });
        gridview.setOnItemClickListener(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_principal, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_cliente) {
            // The dialog gets the shared cliente object, so the pay button later passes that same
            // object to Modal_FormaPagamento.
            new DialogCadastroCliente(cliente).show(getSupportFragmentManager(), "DialogCadastrarCliente");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Product data is read back from the tapped cell's TextViews, which adapterprodutos fills,
        // rather than from rowProdutos.
        String idproduto = (String) ((TextView)view.findViewById(R.id.txt_layprodutos_idproduto)).getText();
        String descricao = (String) ((TextView)view.findViewById(R.id.txt_layprodutos_descricao)).getText();
        // Turns the displayed currency text back into a number string, e.g. "R$ 12,50" becomes "
        // 12.50" after both replacements; this relies on the text convertemoeda writes into the
        // grid.
        String preco = ((String) ((TextView)view.findViewById(R.id.txt_layprodutos_preco)).getText()).replace("R$", "").replace(",", ".");
        insereitens(idproduto, descricao, preco);
    }
    /**
     * Parses the value as a double and formats it with two decimals in the default locale, e.g.
     * "12.5" gives "R$ 12.50" under a dot-decimal locale and "R$ 12,50" under a comma-decimal one;
     * unparseable input returns null.
     */
    public String convertemoeda(String valor) {
        try {
            double dvalor = Double.parseDouble(valor);
            return String.format("R$ %.2f", dvalor);
        } catch (Exception e) {
            return null;
        }
    }
    private Bitmap loadImageFromStorage(String id)
    {
        try {
            ContextWrapper cw = new ContextWrapper(getApplicationContext());
            File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
            File f = new File(directory, id + ".jpg");
            return BitmapFactory.decodeStream(new FileInputStream(f));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
    private void consultagrupos() {
        List<HashMap<String, String>> pesquisaDados = Config.db.consultagrupos();
        for (int i = 0; i < pesquisaDados.size(); i++) {
            // The first group becomes the current group and its products are loaded right away; if
            // there are no groups, no tab is added and the grid is never filled here.
            if (i == 0)
            {
                idgrupo = pesquisaDados.get(i).get("id");
                consultaprodutos(idgrupo);
            }
            // Each tab is keyed by the group id and labelled with the group name, which is what
            // the tab-change listener relies on.
            TabHost.TabSpec spec1 = tabHost.newTabSpec(pesquisaDados.get(i).get("id"));
            // All tabs share the content view R.id.tab1; switching groups replaces the grid
            // adapter through consultaprodutos instead of using separate content per tab.
            spec1.setContent(R.id.tab1);
            spec1.setIndicator(pesquisaDados.get(i).get("nome"));
            tabHost.addTab(spec1);
        }
    }
    private void consultaprodutos(String idgrupo) {
        List<HashMap<String, String>> consulta = Config.db.consultaprodutos(idgrupo);
        // A new list and a new adapter are built on every call, so the grid always shows exactly
        // the rows of the latest query; an empty result gives an empty grid.
        rowProdutos = new ArrayList<Row_produtos>();
        for (int i = 0; i < consulta.size(); i++) {
            Row_produtos item = new Row_produtos(consulta.get(i).get("id").toString(), consulta.get(i).get("descricao").toString(), consulta.get(i).get("preco_v").toString());
            rowProdutos.add(item);
        }
        adapterProdutos = new adapterprodutos(this, rowProdutos);
        gridview.setAdapter(adapterProdutos);
    }
    public void consultaitens() {
        // When the flag is false the list and its adapter are left untouched and only the total
        // below is refreshed.
        if (flagsetadpitens) {
            List<HashMap<String, String>> consulta = Config.db.consultaitens();
            rowItens = new ArrayList<Row_itens>();
            // The cancel button is enabled only while the sale has at least one item.
            if (consulta.size() > 0)
            {
                btn_cancelar.setEnabled(true);
            }
            else
            {
                btn_cancelar.setEnabled(false);
            }
            for (int i = 0; i < consulta.size(); i++) {
                // The quantity column is parsed to int, while the value stays a string and is
                // formatted by the adapter.
                Row_itens item = new Row_itens(consulta.get(i).get("id"), consulta.get(i).get("Descricao"), Integer.parseInt(consulta.get(i).get("qtde")), consulta.get(i).get("Valor"));
                rowItens.add(item);
            }
            adapterItens = new adapteritens(Principal.this, rowItens);
            list_itens.setAdapter(adapterItens);
        }
        // The total is always reread from the database, whatever the flag, and null or an empty
        // string is shown as "R$ 0,00".
        String valortotal = Config.db.consultavalortotal();
        if (valortotal != null && !valortotal.equals("")) {
            txt_valortotal.setText(convertemoeda(valortotal));
        }else{
            txt_valortotal.setText("R$ 0,00");
        }
    }
    /**
     * Adds one unit of a product to the sale: when consultaitem returns something other than null
     * or "0", the existing row is incremented, otherwise a new row is inserted with quantity 1 and
     * the tapped price.
     */
    private void insereitens(String idproduto, String descricao, String preco){
        String item = Config.db.consultaitem(idproduto);
        if (item != null && !item.equals("0"))
        {
            int qtdeOld = Integer.parseInt(Config.db.consultaqtde(idproduto));
            int qtdeNew = qtdeOld + 1;
            // Stored row value and unit value are read separately; for example qtde 2, valor 25.0
            // and unit 12.5 become qtde 3 and valor 37.5.
            Float valorOld = Float.parseFloat(Config.db.consultavalor(idproduto));
            Float valorUnico = Float.parseFloat(Config.db.consultavalor2(idproduto));
            Float valorNew = valorOld + valorUnico;
            // Matches the existing row by product id, since each product has at most one row
            // created through this path.
            String where = "idproduto = '" + idproduto + "'";
            // Config.db.valores is shared staging state, so it is cleared before each Update or
            // Insert so that only the columns put here are staged.
            Config.db.valores.clear();
            Config.db.valores.put("qtde", qtdeNew);
            Config.db.valores.put("valor", valorNew);
            Config.db.Update("itemcomanda", where);
            // Both branches force a full list rebuild so the new or changed row appears.
            flagsetadpitens = true;
            consultaitens();
        }
        else
        {
            Config.db.valores.clear();
            Config.db.valores.put("idproduto", idproduto);
            Config.db.valores.put("descricao", descricao);
            Config.db.valores.put("qtde", "1");
            Config.db.valores.put("valor", preco);
            Config.db.Insert("itemcomanda");
            flagsetadpitens = true;
            consultaitens();
        }
    }
    /**
     * Adapter for the order list; each row shows an item's id, description, formatted value and
     * quantity, and tapping its card opens the quantity dialog.
     */
    public class adapteritens extends BaseAdapter {
        Context context;
        List<Row_itens> rowItems;
        public adapteritens(Context context, List<Row_itens> items) {
            this.context = context;
            this.rowItems = items;
        }
        /**
         * Caches a row's child views in the row view's tag so recycled rows skip the findViewById
         * lookups.
         */
        private class ViewHolder {
            TextView txt_id;
            TextView txt_descricao;
            TextView txt_preco;
            TextView txt_qtd;
            CardView cardcompra;
            ImageView img;
        }
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.layout_itens, null);
                holder = new ViewHolder();
                holder.txt_id = convertView.findViewById(R.id.txt_layitens_id);
                holder.txt_descricao = convertView.findViewById(R.id.txt_layitens_descricao);
                holder.txt_preco = convertView.findViewById(R.id.txt_layitens_preco);
                holder.txt_qtd = convertView.findViewById(R.id.txt_layitens_qtd);
                holder.cardcompra = convertView.findViewById(R.id.cardcompra);
                holder.img = convertView.findViewById(R.id.img_itens_img);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            // Kept final because the card click listener below captures it together with the
            // holder.
            final Row_itens rowItem = rowItems.get(position);
            holder.txt_id.setText(rowItem.getId2());
            holder.txt_descricao.setText(rowItem.getDescricao());
            holder.txt_preco.setText(convertemoeda(rowItem.getPreco()));
            holder.txt_qtd.setText(String.valueOf(rowItem.getQtde()));
            // When the stored setting "imagensPedido" is "1", row images are hidden and no product
            // lookup or image load is made.
            if (Tools.Readfile(Principal.this, "imagensPedido").equals("1"))
            {
                holder.img.setVisibility(View.GONE);
            }
            else {
                // The item id is mapped to its product id, because image files are named by
                // company id and product id.
                String idproduto = Config.db.consultaidproduto(rowItem.getId2());
                // "0" means no product id was found, so no image is requested and a recycled
                // row's image is cleared.
                if (!idproduto.equals("0")) {
                    // The image URL is built from Config.ip, the company id from consultaidempresa
                    // and the product id, followed by ".jpg".
                    String http = "http://" + Config.ip + "/prevenda/android/imagens/" + Config.db.consultaidempresa() + "-" + idproduto + ".jpg";
                    Picasso.with(getApplicationContext())
                            .load(http)
                            .into(holder.img);
                } else {
                    Picasso.with(getApplicationContext()).cancelRequest(holder.img);
                    holder.img.setImageDrawable(null);
                }
            }
            // A new listener is set on every bind, so a recycled row always opens the dialog for
            // the item it currently shows.
            holder.cardcompra.setOnClickListener(new View.OnClickListener(){
               public void onClick(View v){
                   addbotoes(rowItem, holder);
               }
            });
            return convertView;
        }
        @Override
        public int getCount() {
            return rowItems.size();
        }
        @Override
        public Object getItem(int position) {
            return rowItems.get(position);
        }
        @Override
        public long getItemId(int position) {
            return rowItems.indexOf(getItem(position));
        }
    }
    /**
     * Adapter for the product grid; it writes id, description and formatted price into TextViews
     * that onItemClick later reads back, so their text format must stay parseable there.
     */
    public class adapterprodutos extends BaseAdapter {
        Context context;
        List<Row_produtos> rowItems;
        public adapterprodutos(Context context, List<Row_produtos> items) {
            this.context = context;
            this.rowItems = items;
        }
        private class ViewHolder {
            TextView txt_idproduto;
            TextView txt_descricao;
            TextView txt_preco;
            ImageView img;
        }
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.layout_produtos, null);
            }
            // A new holder is created and the views are looked up again on every call, recycled
            // view or not.
            final ViewHolder holder = new ViewHolder();
            holder.txt_idproduto = convertView.findViewById(R.id.txt_layprodutos_idproduto);
            holder.txt_descricao = convertView.findViewById(R.id.txt_layprodutos_descricao);
            holder.txt_preco = convertView.findViewById(R.id.txt_layprodutos_preco);
            holder.img = convertView.findViewById(R.id.img_laygrupos_img);
            Row_produtos rowItem = (Row_produtos) getItem(position);
            holder.txt_idproduto.setText(rowItem.getIdproduto());
            holder.txt_descricao.setText(rowItem.getDescricao());
            holder.txt_preco.setText(convertemoeda(rowItem.getPreco()));
            // Uses the same URL pattern as the order list, keyed directly by the product id.
            String http = "http://" + Config.ip + "/prevenda/android/imagens/" + Config.db.consultaidempresa() + "-" + rowItem.getIdproduto() + ".jpg";
            Picasso.with(getApplicationContext())
                    .load(http)
                    .into(holder.img);


            convertView.setTag(holder);
            return convertView;
        }
        @Override
        public int getCount() {
            return rowItems.size();
        }
        @Override
        public Object getItem(int position) {
            return rowItems.get(position);
        }
        @Override
        public long getItemId(int position) {
            return rowItems.indexOf(getItem(position));
        }
    }
    /**
     * Opens a dialog for one order row whose quantity field is changed with the plus and minus
     * buttons and is only written to the database when confirmed; holder is the row's cached
     * views, which are updated in place.
     */
    void addbotoes(final Row_itens rowItem, final adapteritens.ViewHolder holder)
    {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view1 = inflater.inflate(R.layout.produtoadd, null);
        // Inflates the quantity layout into the dialog with four pixels of spacing on each side.
        alertDialog.setView(view1, 4, 4, 4, 4);
        final EditText txtQtde = view1.findViewById(R.id.txt_layitens_qtd);
        txtQtde.setText(String.valueOf(rowItem.getQtde()));
        view1.findViewById(R.id.btnconfirmaqtdpro).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // An empty or blank field makes confirm do nothing.
                if (!txtQtde.getText().toString().trim().equals("")) {
                    // The item id is taken from the row's displayed id text, which getView set
                    // from rowItem.
                    final String iditem = holder.txt_id.getText().toString();
                    int qtdeNew = Integer.parseInt(txtQtde.getText().toString());
                    // A positive quantity updates the row, while zero or less asks whether to
                    // remove the item.
                    if (qtdeNew > 0) {
                        Float valorUnico = Float.parseFloat(Config.db.consultavalorproduto(iditem));
                        // The new value is quantity times the unit value looked up by item id,
                        // e.g. 3 × 12.5 gives 37.5, replacing the old value instead of adding to
                        // it.
                        Float valorNew = qtdeNew * valorUnico;
                        String where = "id = '" + iditem + "'";
                        Config.db.valores.clear();
                        Config.db.valores.put("qtde", qtdeNew);
                        Config.db.valores.put("valor", valorNew);
                        Config.db.Update("itemcomanda", where);
                        // The row object and its visible views are updated directly, so the flag
                        // is cleared and consultaitens only refreshes the total without recreating
                        // the adapter.
                        rowItem.setQtde(qtdeNew);
                        rowItem.setPreco(String.valueOf(valorNew));
                        holder.txt_qtd.setText(String.valueOf(rowItem.getQtde()));
                        holder.txt_preco.setText(convertemoeda(String.valueOf(rowItem.getPreco())));
                        flagsetadpitens = false;
                        consultaitens();
                        txtQtde.setText(String.valueOf(rowItem.getQtde()));
                        alertDialog.dismiss();
                    }
                    else
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                        builder.setTitle("Atenção");
                        builder.setMessage("Deseja remover este produto?")
                                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        String where = "id = '" + iditem + "'";
                                        Config.db.Delete("itemcomanda", where);
                                        // Removing a row changes the list size, so a full rebuild
                                        // is forced here.
                                        flagsetadpitens = true;
                                        consultaitens();
                                        alertDialog.dismiss();
                                    }
                                })
                                .setNegativeButton("Não", null);
                        builder.create().show();
                    }
                }
            }
        });
        view1.findViewById(R.id.btn_layitens_add).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!txtQtde.getText().toString().trim().equals("")) {
                    // Plus only changes the field text; nothing is stored until confirm, but the
                    // cancel button is enabled right away.
                    txtQtde.setText(String.valueOf(Integer.parseInt(txtQtde.getText().toString()) + 1));
                    btn_cancelar.setEnabled(true);
                }
            }
        });
        view1.findViewById(R.id.btn_layitens_del).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!txtQtde.getText().toString().trim().equals("")) {
                    // At quantity 1 the minus button asks whether to remove the item instead of
                    // going to 0; choosing "Não" puts "1" back in the field.
                    if (Integer.parseInt(txtQtde.getText().toString()) == 1)
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                        builder.setTitle("Atenção");
                        builder.setMessage("Deseja remover este produto?")
                                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        final String iditem = holder.txt_id.getText().toString();
                                        String where = "id = '" + iditem + "'";
                                        Config.db.Delete("itemcomanda", where);
                                        flagsetadpitens = true;
                                        consultaitens();
                                        alertDialog.dismiss();
                                    }
                                })
                                .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        txtQtde.setText("1");
                                    }});
                        builder.create().show();
                    }
                    // This check runs right after the dialog is shown, so with a value of 1 it
                    // does not decrement; values above 1 drop by one, which keeps the field at 1
                    // or above through this button.
                    if(Integer.parseInt(txtQtde.getText().toString()) > 1)
                    {
                        txtQtde.setText(String.valueOf(Integer.parseInt(txtQtde.getText().toString()) - 1));
                    }
                }
            }
        });
        alertDialog.show();
    }
}
