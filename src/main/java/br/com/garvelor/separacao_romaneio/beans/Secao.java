/*
 * Plain holder for a section, with its id, a description and an integer indice; an item takes such
 * values when it moves to another section, and SecaoDAO saves it.
 */
package br.com.garvelor.separacao_romaneio.beans;

public class Secao {

    private int idSecao;
    private String descricao;
    private int indice;

    public int getIdSecao() {
        return idSecao;
    }

    public void setIdSecao(int idSecao) {
        this.idSecao = idSecao;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public int getIndice() {
        return indice;
    }

    public void setIndice(int indice) {
        this.indice = indice;
    }
}
