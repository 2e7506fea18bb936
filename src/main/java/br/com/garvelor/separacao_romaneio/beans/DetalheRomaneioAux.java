/*
 * Flat counterpart of DetalheRomaneio with the same ids, section texts, quantities and flags. Here
 * status and updateLocalizacao are Strings, and there is no enum, observation list, index or
 * pulmao field. ParametroEnvioDetalhe holds these objects in its romaneiosList. Every method is a
 * plain getter or setter with no default applied, so getStatus returns null until setStatus is
 * called, unlike DetalheRomaneio's situation getter.
 */
package br.com.garvelor.separacao_romaneio.beans;

public class DetalheRomaneioAux {

    private int id;
    private int idRomaneio;
    private String secao;
    private int idProd;
    private String descProd;
    private String subSecao;
    private int idSecao;
    private int idSubSecao;
    private int qtd;
    /**
     * qtdFalta is not checked against qtd; a value above qtd is stored as given.
     */
    private int qtdFalta;
    private boolean exibirSecao;
    /**
     * Free text that nothing here ties to SituacaoDetalheRomaneio values; whoever fills it chooses
     * the text form.
     */
    private String status;
    private boolean selecionado;
    /**
     * String here where DetalheRomaneio uses a boolean; any value, null included, is accepted.
     */
    private String updateLocalizacao;
    private String motivoFalta;
    /**
     * Kept separately from the motivoFalta text, so the two can disagree.
     */
    private int idMotivoFalta;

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

    public int getQtd() {
        return qtd;
    }

    public void setQtd(int qtd) {
        this.qtd = qtd;
    }

    public int getQtdFalta() {
        return qtdFalta;
    }

    public void setQtdFalta(int qtdFalta) {
        this.qtdFalta = qtdFalta;
    }

    public boolean isExibirSecao() {
        return exibirSecao;
    }

    public void setExibirSecao(boolean exibirSecao) {
        this.exibirSecao = exibirSecao;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isSelecionado() {
        return selecionado;
    }

    public void setSelecionado(boolean selecionado) {
        this.selecionado = selecionado;
    }

    public String getUpdateLocalizacao() {
        return updateLocalizacao;
    }

    public void setUpdateLocalizacao(String updateLocalizacao) {
        this.updateLocalizacao = updateLocalizacao;
    }

    public String getMotivoFalta() {
        return motivoFalta;
    }

    public void setMotivoFalta(String motivoFalta) {
        this.motivoFalta = motivoFalta;
    }

    public int getIdMotivoFalta() {
        return idMotivoFalta;
    }

    public void setIdMotivoFalta(int idMotivoFalta) {
        this.idMotivoFalta = idMotivoFalta;
    }
}
