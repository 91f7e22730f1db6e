package br.com.rentator.mgmpvendas;

/**
 * One client of the client list.
 */
public class Row_clientes {
    private String nome;
    public String getNome() {
        return nome;
    }
}
