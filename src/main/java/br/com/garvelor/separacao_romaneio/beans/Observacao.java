/*
 * Holds one observacao text with id, idProd, idRomaneio and qtd ints, each exposed through a plain
 * getter and setter pair.
 */
package br.com.garvelor.separacao_romaneio.beans;

public class Observacao {

    private int id;
    private int idProd;
    private int idRomaneio;
    private int qtd;
    /**
     * The only reference field: getObservacao returns null until set, while the int fields default
     * to 0.
     */
    private String observacao;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdProd() {
        return idProd;
    }

    public void setIdProd(int idProd) {
        this.idProd = idProd;
    }

    public int getIdRomaneio() {
        return idRomaneio;
    }

    public void setIdRomaneio(int idRomaneio) {
        this.idRomaneio = idRomaneio;
    }

    public int getQtd() {
        return qtd;
    }

    public void setQtd(int qtd) {
        this.qtd = qtd;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }
}
