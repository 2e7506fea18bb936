/*
 * Plain holder for a subsection, with its id, a description and an integer indice; an item takes
 * such values alongside its section, and SubSecaoDAO saves it.
 */
package br.com.garvelor.separacao_romaneio.beans;

public class SubSecao {

    private int idSubSecao;
    private String descricao;
    private int indice;

    public int getIdSubSecao() {
        return idSubSecao;
    }

    public void setIdSubSecao(int idSubSecao) {
        this.idSubSecao = idSubSecao;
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
