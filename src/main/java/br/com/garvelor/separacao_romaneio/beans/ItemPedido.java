/*
 * Mutable bean for an ItemPedido record. It holds the ints idPedido, codProd, nitem and id; the
 * counts qtde and qtdFalta; descProd and the secao/subSecao texts; two observation strings; an
 * idMotivoFalta; and both a SituacaoDetalheRomaneio status and an itemSeparado flag. Every method
 * is a plain accessor, so nothing keeps statusSeparacao and itemSeparado consistent or holds
 * qtdFalta within qtde.
 */
package br.com.garvelor.separacao_romaneio.beans;

import br.com.garvelor.separacao_romaneio.enuns.SituacaoDetalheRomaneio;

public class ItemPedido {

    /**
     * The int ids default to 0, so an unset id looks the same as an explicit 0.
     */
    private int idPedido;
    private int codProd;
    private int qtde;
    private int nitem;
    private String descProd;
    /**
     * observacao and obsConferente are two separate texts; setting one does not touch the other.
     */
    private String observacao;
    private int id;
    private int qtdFalta;
    /**
     * Unlike DetalheRomaneio, no default is substituted: getStatusSeparacao returns null until a
     * value is set.
     */
    private SituacaoDetalheRomaneio statusSeparacao;
    /**
     * Starts false and is set independently of statusSeparacao.
     */
    private boolean itemSeparado;
    private String obsConferente;
    private String secao;
    private String subSecao;
    /**
     * Defaults to 0 when never set; unlike DetalheRomaneio, there is no matching motivoFalta text
     * here.
     */
    private int idMotivoFalta;

    public int getIdPedido() {
        return idPedido;
    }

    public void setIdPedido(int idPedido) {
        this.idPedido = idPedido;
    }

    public int getCodProd() {
        return codProd;
    }

    public void setCodProd(int codProd) {
        this.codProd = codProd;
    }

    public int getQtde() {
        return qtde;
    }

    public void setQtde(int qtde) {
        this.qtde = qtde;
    }

    public String getDescProd() {
        return descProd;
    }

    public void setDescProd(String descProd) {
        this.descProd = descProd;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getQtdFalta() {
        return qtdFalta;
    }

    public void setQtdFalta(int qtdFalta) {
        this.qtdFalta = qtdFalta;
    }

    public SituacaoDetalheRomaneio getStatusSeparacao() {
        return statusSeparacao;
    }

    public void setStatusSeparacao(SituacaoDetalheRomaneio statusSeparacao) {
        this.statusSeparacao = statusSeparacao;
    }

    public boolean isItemSeparado() {
        return itemSeparado;
    }

    public void setItemSeparado(boolean itemSeparado) {
        this.itemSeparado = itemSeparado;
    }

    public int getNitem() {
        return nitem;
    }

    public void setNitem(int nitem) {
        this.nitem = nitem;
    }

    public String getObsConferente() {
        return obsConferente;
    }

    public void setObsConferente(String obsConferente) {
        this.obsConferente = obsConferente;
    }

    public String getSecao() {
        return secao;
    }

    public void setSecao(String secao) {
        this.secao = secao;
    }

    public String getSubSecao() {
        return subSecao;
    }

    public void setSubSecao(String subSecao) {
        this.subSecao = subSecao;
    }

    public int getIdMotivoFalta() {
        return idMotivoFalta;
    }

    public void setIdMotivoFalta(int idMotivoFalta) {
        this.idMotivoFalta = idMotivoFalta;
    }
}
