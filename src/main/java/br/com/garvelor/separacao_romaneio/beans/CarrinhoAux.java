/*
 * Holds idRomaneio and numero as ints, exposing setters only.
 */
package br.com.garvelor.separacao_romaneio.beans;

public class CarrinhoAux {

    private int idRomaneio;
    private int numero;

    public void setIdRomaneio(int idRomaneio) {
        this.idRomaneio = idRomaneio;
    }

    public void setNumero(int numero) {
        this.numero = numero;
    }
}
