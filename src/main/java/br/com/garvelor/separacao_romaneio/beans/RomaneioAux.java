/*
 * Pairs a record id with a romaneio id and a checker id, with plain accessors and no other
 * behaviour.
 */
package br.com.garvelor.separacao_romaneio.beans;

public class RomaneioAux {

    private int id;
    private int idRomaneio;
    private int idConferente;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdRomaneio() {
        return idRomaneio;
    }

    public void setIdRomaneio(int idRomaneio) {
        this.idRomaneio = idRomaneio;
    }

    public int getIdConferente() {
        return idConferente;
    }

    public void setIdConferente(int idConferente) {
        this.idConferente = idConferente;
    }
}
