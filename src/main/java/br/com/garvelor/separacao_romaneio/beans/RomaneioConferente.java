/*
 * Presents a romaneio as a checker sees it: item and order counts, separator name, priority enum,
 * finished flag and the orders themselves. The counts are stored as given and are not recomputed
 * from the order list, so whoever fills the object keeps them in step with pedidos.
 */
package br.com.garvelor.separacao_romaneio.beans;

import br.com.garvelor.separacao_romaneio.enuns.PrioridadeRomaneio;

import java.util.ArrayList;
import java.util.List;

public class RomaneioConferente {

    private int id;
    private int idRomaneio;
    private int qtdItens;
    private int qtdPedidos;
    private String separador;
    /**
     * Holds the priority as an enum value, unlike Romaneio, which keeps it as a String.
     */
    private PrioridadeRomaneio prioridade;
    /**
     * Starts empty, so orders can be added without a setter call; setPedidos can replace it with
     * null.
     */
    private List<Pedido> pedidos = new ArrayList<Pedido>();
    private boolean finalizado;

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

    public int getQtdItens() {
        return qtdItens;
    }

    public void setQtdItens(int qtdItens) {
        this.qtdItens = qtdItens;
    }

    public int getQtdPedidos() {
        return qtdPedidos;
    }

    public void setQtdPedidos(int qtdPedidos) {
        this.qtdPedidos = qtdPedidos;
    }

    public String getSeparador() {
        return separador;
    }

    public void setSeparador(String separador) {
        this.separador = separador;
    }

    public PrioridadeRomaneio getPrioridade() {
        return prioridade;
    }

    public void setPrioridade(PrioridadeRomaneio prioridade) {
        this.prioridade = prioridade;
    }

    public List<Pedido> getPedidos() {
        return pedidos;
    }

    public void setPedidos(List<Pedido> pedidos) {
        this.pedidos = pedidos;
    }

    public boolean isFinalizado() {
        return finalizado;
    }

    public void setFinalizado(boolean finalizado) {
        this.finalizado = finalizado;
    }
}
