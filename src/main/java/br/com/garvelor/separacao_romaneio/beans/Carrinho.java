/*
 * Holds id, idRomaneio and numero as ints, each with a getter and setter.
 */
package br.com.garvelor.separacao_romaneio.beans;

import java.io.Serializable;

/**
 * Every field is a primitive int, so the object serializes without other types being involved.
 */
public class Carrinho implements Serializable {

    private int id;
    private int idRomaneio;
    private int numero;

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

    public int getNumero() {
        return numero;
    }

    public void setNumero(int numero) {
        this.numero = numero;
    }
}
