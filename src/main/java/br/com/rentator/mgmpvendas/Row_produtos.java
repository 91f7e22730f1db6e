/*
 * Holds one product's id, description and price as strings; adapterprodutos shows them and passes
 * the price through convertemoeda for display.
 */
package br.com.rentator.mgmpvendas;

public class Row_produtos {
    private String idproduto;
    private String descricao;
    private String preco;
    public Row_produtos(String idproduto, String descricao, String preco) {
        this.idproduto = idproduto;
        this.descricao = descricao;
        this.preco = preco;
    }
    public String getIdproduto() {
        return idproduto;
    }
    public String getDescricao() {
        return descricao;
    }
    public String getPreco() {
        return preco;
    }
}
