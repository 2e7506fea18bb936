/*
 * Holds one order being checked against a romaneio, with its customer and destination, piece and
 * volume counts, checker and separator names, progress flags and its item list. All state lives in
 * plain fields that are set and read through matching accessors. Nothing here links one field to
 * another: finalizado, enviado and etiqueta are stored independently, and qtdPecas and volumes are
 * not derived from the item list. toString gives a one-line summary of the identifying fields.
 */
package br.com.garvelor.separacao_romaneio.beans;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Pedido {

    private int id;
    private  int idPedido;
    private int idRomaneio;
    private String nomeCliente;
    private String  cidade;
    private String uf;
    private int qtdPecas;
    private int volumes;
    /**
     * Starts as an empty list, so getItensPedidoList returns a usable list until
     * setItensPedidoList replaces it, possibly with null.
     */
    private List<ItemPedido> itensPedidoList = new ArrayList<ItemPedido>();
    private boolean finalizado;
    private int idMesa;
    private int idConferente;
    private String nomeConferente;
    private String nomeSeparador;
    /**
     * The start of checking is kept twice, as a Date here and as text in dataInicioConf; no setter
     * updates the other, so a caller that changes one must change both to keep them in agreement.
     */
    private Date dtInicioConferencia;
    private String dataInicioConf;
    private String observacao;
    private boolean enviado;
    private String nomeVendedor;
    private String foneVendedor;

    public boolean isEtiqueta() {
        return etiqueta;
    }

    public void setEtiqueta(boolean etiqueta) {
        this.etiqueta = etiqueta;
    }

    /**
     * Declared after its accessors; its default is false until setEtiqueta is called, like the
     * other boolean flags.
     */
    private boolean etiqueta;

    public boolean isEnviado() {
        return enviado;
    }

    public void setEnviado(boolean enviado) {
        this.enviado = enviado;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public String getDataInicioConf() {
        return dataInicioConf;
    }

    public void setDataInicioConf(String dataInicioConf) {
        this.dataInicioConf = dataInicioConf;
    }


    public Date getDtInicioConferencia() {
        return dtInicioConferencia;
    }

    public void setDtInicioConferencia(Date dtInicioConferencia) {
        this.dtInicioConferencia = dtInicioConferencia;
    }

    public int getIdConferente() {
        return idConferente;
    }

    public void setIdConferente(int idConferente) {
        this.idConferente = idConferente;
    }

    public int getIdMesa() {
        return idMesa;
    }

    public void setIdMesa(int idMesa) {
        this.idMesa = idMesa;
    }

    public String getNomeSeparador() {
        return nomeSeparador;
    }

    public void setNomeSeparador(String nomeSeparador) {
        this.nomeSeparador = nomeSeparador;
    }

    public String getNomeConferente() {
        return nomeConferente;
    }

    public void setNomeConferente(String nomeConferente) {
        this.nomeConferente = nomeConferente;
    }

    public int getVolumes() {
        return volumes;
    }

    public void setVolumes(int volumes) {
        this.volumes = volumes;
    }

    public boolean isFinalizado() {
        return finalizado;
    }

    public void setFinalizado(boolean finalizado) {
        this.finalizado = finalizado;
    }

    public List<ItemPedido> getItensPedidoList() {
        return itensPedidoList;
    }

    public void setItensPedidoList(List<ItemPedido> itensPedidoList) {
        this.itensPedidoList = itensPedidoList;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdPedido() {
        return idPedido;
    }

    public void setIdPedido(int idPedido) {
        this.idPedido = idPedido;
    }

    public int getIdRomaneio() {
        return idRomaneio;
    }

    public void setIdRomaneio(int idRomaneio) {
        this.idRomaneio = idRomaneio;
    }

    public String getNomeCliente() {
        return nomeCliente;
    }

    public void setNomeCliente(String nomeCliente) {
        this.nomeCliente = nomeCliente;
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public String getUf() {
        return uf;
    }

    public void setUf(String uf) {
        this.uf = uf;
    }

    public int getQtdPecas() {
        return qtdPecas;
    }

    public void setQtdPecas(int qtdPecas) {
        this.qtdPecas = qtdPecas;
    }

    @Override
    public String toString() {
        // Summarises only the identity, customer, destination and piece count; null strings print
        // as "null". For example, id 5, idPedido 1200, idRomaneio 7, client "ACME", city "Recife",
        // uf "PE" and 30 pieces give "[ID ] 5 [ID_PEDIDO] 1200 [ID_ROMANEIO] 7 [NOME_CLIENTE] ACME
        // [CIDADE] Recife [UF] PE [QTD_PECAS] 30".
        return "[ID ] " + String.valueOf(id) + " [ID_PEDIDO] "+ String.valueOf(idPedido) +" [ID_ROMANEIO] "+ String.valueOf(idRomaneio) + " [NOME_CLIENTE] " + nomeCliente + " [CIDADE] "+cidade+" [UF] "+uf+" [QTD_PECAS] "+String.valueOf(qtdPecas);
    }

    public String getNomeVendedor() {
        return nomeVendedor;
    }

    public void setNomeVendedor(String nomeVendedor) {
        this.nomeVendedor = nomeVendedor;
    }

    public String getFoneVendedor() {
        return foneVendedor;
    }

    public void setFoneVendedor(String foneVendedor) {
        this.foneVendedor = foneVendedor;
    }
}
