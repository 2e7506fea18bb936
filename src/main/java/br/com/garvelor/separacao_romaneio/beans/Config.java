/*
 * Mutable holder for an id, an ip string, a porta int and a mesaConferente int, each with a plain
 * getter and setter.
 */
package br.com.garvelor.separacao_romaneio.beans;

public class Config {

    private int id;
    /**
     * The only reference field, so getIp returns null until setIp is called.
     */
    private String ip;
    private int porta;
    private int mesaConferente;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPorta() {
        return porta;
    }

    public void setPorta(int porta) {
        this.porta = porta;
    }

    public int getMesaConferente() {
        return mesaConferente;
    }

    public void setMesaConferente(int mesaConferente) {
        this.mesaConferente = mesaConferente;
    }
}
