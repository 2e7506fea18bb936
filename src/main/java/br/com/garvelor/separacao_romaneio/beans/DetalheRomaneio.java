/*
 * Mutable bean holding a DetalheRomaneio record: idProd, descProd, qtd and qtdFalta; secao and
 * subSecao as text and also as numeric ids and indices; a SituacaoDetalheRomaneio value; selection
 * and display flags; and observations. Every accessor is a plain get/set pair except
 * getSituacaoDetalheRomaneio, which substitutes NAO_RESOLVIDO for an unset situation so that
 * callers never get null from it. DetalheRomaneioAux carries many of the same fields, with status
 * and updateLocalizacao typed as String, and that is the form ParametroEnvioDetalhe collects.
 */
package br.com.garvelor.separacao_romaneio.beans;

import br.com.garvelor.separacao_romaneio.enuns.SituacaoDetalheRomaneio;

import java.util.List;

public class DetalheRomaneio {

    /**
     * id and idRomaneio are ints that default to 0 until set, so an unset id can't be told apart
     * from an explicit 0.
     */
    private int id;
    private int idRomaneio;
    /**
     * The text in secao and subSecao is kept apart from idSecao/idSubSecao and
     * indiceSecao/indiceSubSecao; no setter keeps these in step, so each form has to be updated on
     * its own.
     */
    private String secao;
    private int idProd;
    private String descProd;
    private String subSecao;
    private int qtd;
    /**
     * exibirSecao, selecionado and updateLocalizacao all start false.
     */
    private boolean exibirSecao;
    /**
     * Left null until set; read it through getSituacaoDetalheRomaneio to get the NAO_RESOLVIDO
     * default.
     */
    private SituacaoDetalheRomaneio situacaoDetalheRomaneio;
    private boolean selecionado;
    //quantidade em falta do produto
    private int qtdFalta;
    private int idSecao;
    private int idSubSecao;
    private int indiceSecao;
    private int indiceSubSecao;
    /**
     * observacao is a single String and observacoes is a separate list; neither is derived from
     * the other, and observacoes stays null until set.
     */
    private String observacao;
    private List<Observacao> observacoes;
    /**
     * Boolean here, while DetalheRomaneioAux stores the same-named value as a String, so moving
     * data between the two needs a conversion.
     */
    private boolean updateLocalizacao;
    /**
     * motivoFalta text and idMotivoFalta are independent; setting one leaves the other unchanged.
     */
    private String motivoFalta;
    private String pulmao;
    private int idMotivoFalta;

    public String getSecao() {
        return secao;
    }

    public void setSecao(String secao) {
        this.secao = secao;
    }

    public int getIdProd() {
        return idProd;
    }

    public void setIdProd(int idProd) {
        this.idProd = idProd;
    }

    public String getDescProd() {
        return descProd;
    }

    public void setDescProd(String descProd) {
        this.descProd = descProd;
    }

    public String getSubSecao() {
        return subSecao;
    }

    public void setSubSecao(String subSecao) {
        this.subSecao = subSecao;
    }

    public int getQtd() {
        return qtd;
    }

    public void setQtd(int qtd) {
        this.qtd = qtd;
    }

    public boolean isExibirSecao() {
        return exibirSecao;
    }

    public void setExibirSecao(boolean exibirSecao) {
        this.exibirSecao = exibirSecao;
    }

    /**
     * The default is applied only on read and the field itself stays null, so after
     * setSituacaoDetalheRomaneio(null) this still yields NAO_RESOLVIDO.
     */
    public SituacaoDetalheRomaneio getSituacaoDetalheRomaneio() {
        if (this.situacaoDetalheRomaneio == null)
            return SituacaoDetalheRomaneio.NAO_RESOLVIDO;

        return situacaoDetalheRomaneio;
    }

    public void setSituacaoDetalheRomaneio(SituacaoDetalheRomaneio situacaoDetalheRomaneio) {
        this.situacaoDetalheRomaneio = situacaoDetalheRomaneio;
    }

    public boolean isSelecionado() {
        return selecionado;
    }

    public void setSelecionado(boolean selecionado) {
        this.selecionado = selecionado;
    }

    public int getQtdFalta() {
        return qtdFalta;
    }

    public void setQtdFalta(int qtdFalta) {
        this.qtdFalta = qtdFalta;
    }

    public int getIdSecao() {
        return idSecao;
    }

    public void setIdSecao(int idSecao) {
        this.idSecao = idSecao;
    }

    public int getIdSubSecao() {
        return idSubSecao;
    }

    public void setIdSubSecao(int idSubSecao) {
        this.idSubSecao = idSubSecao;
    }

    public int getIdRomaneio() {
        return idRomaneio;
    }

    public void setIdRomaneio(int idRomaneio) {
        this.idRomaneio = idRomaneio;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIndiceSecao() {
        return indiceSecao;
    }

    public void setIndiceSecao(int indiceSecao) {
        this.indiceSecao = indiceSecao;
    }

    public int getIndiceSubSecao() {
        return indiceSubSecao;
    }

    public void setIndiceSubSecao(int indiceSubSecao) {
        this.indiceSubSecao = indiceSubSecao;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public List<Observacao> getObservacoes() {
        return observacoes;
    }

    /**
     * Stores the caller's list reference as given, so later changes to that list show through
     * here.
     */
    public void setObservacoes(List<Observacao> observacoes) {
        this.observacoes = observacoes;
    }

    public boolean isUpdateLocalizacao() {
        return updateLocalizacao;
    }

    public void setUpdateLocalizacao(boolean updateLocalizacao) {
        this.updateLocalizacao = updateLocalizacao;
    }

    public String getMotivoFalta() {
        return motivoFalta;
    }

    public void setMotivoFalta(String motivoFalta) {
        this.motivoFalta = motivoFalta;
    }

    public String getPulmao() {
        return pulmao;
    }

    public void setPulmao(String pulmao) {
        this.pulmao = pulmao;
    }

    public int getIdMotivoFalta() {
        return idMotivoFalta;
    }

    public void setIdMotivoFalta(int idMotivoFalta) {
        this.idMotivoFalta = idMotivoFalta;
    }
}
