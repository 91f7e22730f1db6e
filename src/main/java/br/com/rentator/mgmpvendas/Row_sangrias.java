/*
 * An immutable row for one withdrawal: id, description and price are set once by the constructor
 * and only read back.
 */
package br.com.rentator.mgmpvendas;

/**
 * One cash withdrawal; the price is already formatted for display.
 */
public class Row_sangrias {
    private String id;
    private String descricao;
    private String preco;
    public Row_sangrias(String id, String descricao, String preco) {
        this.id = id;
        this.descricao = descricao;
        this.preco = preco;
    }
    public String getId() {
        return id;
    }
    public String getDescricao() {
        return descricao;
    }
    public String getPreco() {
        return preco;
    }
}
