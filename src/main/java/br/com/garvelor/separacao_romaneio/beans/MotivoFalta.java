/*
 * Plain holder for a shortage reason, with an id and a description; MotivoFaltaDAO returns these,
 * and the activity treats id 0 as no reason chosen.
 */
package br.com.garvelor.separacao_romaneio.beans;

public class MotivoFalta {

    private int id;
    private String descricao;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }
}
