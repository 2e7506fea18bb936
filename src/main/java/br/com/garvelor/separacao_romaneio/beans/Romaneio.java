/*
 * Describes one romaneio being separated: its description, detail lines, carts, priority and
 * status text, separator, start of separation, and finished and transmitted flags. It is
 * Serializable, so an instance can be written out whole, including its detail and cart lists. Java
 * serialization then also writes each list element, so that only succeeds if those element types
 * are serializable. The class keeps no rules between fields; it only stores and returns them.
 * toString builds a readable summary with the booleans shown as S or N.
 */
package br.com.garvelor.separacao_romaneio.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Romaneio implements Serializable {

    private int id;
    private String descricao;
    /**
     * Starts as an empty list so detail lines can be added at once, unlike carrinhos, which stays
     * null until setCarrinhos is called.
     */
    private List<DetalheRomaneio> detalhe = new ArrayList<DetalheRomaneio>();
    private boolean finalizado;
    private int idRomaneio;
    /**
     * Date and time of the start of separation are held in two separate Date fields; nothing here
     * keeps them consistent, so callers decide which part each one carries.
     */
    private Date dtInicioSeparacao;
    private Date horaInicioSeparacao;
    private String prioridade;
    private int idSeparador;
    private boolean transmitido;
    /**
     * Null until set, so callers must check it before iterating.
     */
    private List<Carrinho> carrinhos;
    private String status;
    private String nomeSeparador;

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

    public List<DetalheRomaneio> getDetalhe() {
        return detalhe;
    }

    public void setDetalhe(List<DetalheRomaneio> detalhe) {
        this.detalhe = detalhe;
    }

    public boolean isFinalizado() {
        return finalizado;
    }

    public void setFinalizado(boolean finalizado) {
        this.finalizado = finalizado;
    }

    public int getIdRomaneio() {
        return idRomaneio;
    }

    public void setIdRomaneio(int idRomaneio) {
        this.idRomaneio = idRomaneio;
    }

    public Date getDtInicioSeparacao() {
        return dtInicioSeparacao;
    }

    public void setDtInicioSeparacao(Date dtInicioSeparacao) {
        this.dtInicioSeparacao = dtInicioSeparacao;
    }

    public Date getHoraInicioSeparacao() {
        return horaInicioSeparacao;
    }

    public void setHoraInicioSeparacao(Date horaInicioSeparacao) {
        this.horaInicioSeparacao = horaInicioSeparacao;
    }

    public String getPrioridade() {
        return prioridade;
    }

    public void setPrioridade(String prioridade) {
        this.prioridade = prioridade;
    }

    public int getIdSeparador() {
        return idSeparador;
    }

    public void setIdSeparador(int idSeparador) {
        this.idSeparador = idSeparador;
    }

    public boolean isTransmitido() {
        return transmitido;
    }

    public void setTransmitido(boolean transmitido) {
        this.transmitido = transmitido;
    }

    public List<Carrinho> getCarrinhos() {
        return carrinhos;
    }

    public void setCarrinhos(List<Carrinho> carrinhos) {
        this.carrinhos = carrinhos;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNomeSeparador() {
        return nomeSeparador;
    }

    public void setNomeSeparador(String nomeSeparador) {
        this.nomeSeparador = nomeSeparador;
    }

    @Override
    public String toString() {

        // Builds the summary step by step with a StringBuilder. The dates, lists and nomeSeparador
        // are left out. For example, id 3, descricao "Rota Sul", finished, idRomaneio 40,
        // prioridade "ALTA", status "ABERTO", idSeparador 9 and not transmitted print as "[ID] 3
        // [descricao] Rota Sul [finalizado] S [idRomaneio] 40  [prioridade] ALTA  [status] ABERTO
        // [idSeparador] 9  [transmitido] N".
        StringBuilder str = new StringBuilder();
        str.append("[ID]").append(" ").append(String.valueOf(id));
        str.append(" ");
        str.append("[descricao]").append(" ").append(descricao);
        str.append(" ");
        str.append("[finalizado]").append(" ").append(finalizado?"S":"N");
        str.append(" ");
        str.append("[idRomaneio]").append(" ").append(String.valueOf(idRomaneio));
        str.append("  ");
        str.append("[prioridade]").append(" ").append(prioridade);
        str.append("  ");
        str.append("[status]").append(" ").append(status);
        str.append("  ");
        str.append("[idSeparador]").append(" ").append(String.valueOf(idSeparador));
        str.append("  ");
        str.append("[transmitido]").append(" ").append(transmitido?"S":"N");
        return str.toString();
    }
}
