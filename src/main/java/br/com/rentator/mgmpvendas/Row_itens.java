package br.com.rentator.mgmpvendas;

/**
 * One item of the sale: the itemcomanda id, its quantity and its value (quantity times price).
 */
public class Row_itens {
    private String id2;
    private String descricao;
    private int qtde;
    private String preco;
    public Row_itens(String id2, String descricao, int qtde, String preco) {
        this.id2 = id2;
        this.descricao = descricao;
        this.qtde = qtde;
        this.preco = preco;
    }
    public String getId2() {
        return id2;
    }
    public String getDescricao() {
        return descricao;
    }
    public int getQtde() {
        return qtde;
    }
    public void setQtde(int qtde) {
        this.qtde = qtde;
    }
    public String getPreco() {
        return preco;
    }
    public void setPreco(String preco) {
        this.preco = preco;
    }
}
