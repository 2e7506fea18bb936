/*
 * Holds an OcorrenciaPedido: a TipoOcorrencia with its numeric code, a qtd, the ids of romaneio,
 * pedido, separador, conferente and the occurrence itself, and a separator name. The type and its
 * code are set together through setTipoOcorrencia. toString renders a one-line summary, with a
 * text label for three of the types.
 */
package br.com.garvelor.separacao_romaneio.beans;

import br.com.garvelor.separacao_romaneio.enuns.TipoOcorrencia;

public class OcorrenciaPedido {

    private TipoOcorrencia tipoOcorrencia;
    /**
     * Has no setter of its own and is written only by setTipoOcorrencia, so after construction it
     * stays 0 while tipoOcorrencia is NAO_DEFINIDO.
     */
    private int codigoOcorrencia;
    private int qtd;
    private int idRomaneio;
    private int idSeparador;
    private int idPedido;
    private int idConferente;
    private String nomeSeparador;
    private int idOcorrencia;

    /**
     * Assigns the field directly rather than through the setter, which is why codigoOcorrencia is
     * not filled from NAO_DEFINIDO here.
     */
    public OcorrenciaPedido() {
        this.tipoOcorrencia = TipoOcorrencia.NAO_DEFINIDO;
    }

    public int getQtd() {
        return qtd;
    }

    public void setQtd(int qtd) {
        this.qtd = qtd;
    }

    public int getIdPedido() {
        return idPedido;
    }

    public void setIdPedido(int idPedido) {
        this.idPedido = idPedido;
    }

    public int getIdSeparador() {
        return idSeparador;
    }

    public void setIdSeparador(int idSeparador) {
        this.idSeparador = idSeparador;
    }

    public TipoOcorrencia getTipoOcorrencia() {
        return tipoOcorrencia;
    }

    public void setTipoOcorrencia(TipoOcorrencia tipoOcorrencia) {
        // The code is read first, so a null argument throws NullPointerException before either
        // field changes, leaving both as they were.
        this.codigoOcorrencia = tipoOcorrencia.getCodigo();
        this.tipoOcorrencia = tipoOcorrencia;
    }

    public int getCodigoOcorrencia() {
        return codigoOcorrencia;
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

    public String getNomeSeparador() {
        return nomeSeparador;
    }

    public void setNomeSeparador(String nomeSeparador) {
        this.nomeSeparador = nomeSeparador;
    }

    public int getIdOcorrencia() {
        return idOcorrencia;
    }

    public void setIdOcorrencia(int idOcorrencia) {
        this.idOcorrencia = idOcorrencia;
    }

    @Override
    public String toString() {
        String xTipo = "";

        // Only three types get a label; NAO_DEFINIDO or any other value leaves xTipo empty, so the
        // output shows "[tipo]" with nothing after it.
        if (tipoOcorrencia == TipoOcorrencia.PEGOU_PRODUTO_ERRADO)
            xTipo = "Pegou produto errado";
        else if (tipoOcorrencia == TipoOcorrencia.PEGOU_QUANTIDADE_ERRADA)
            xTipo = "Pegou quantidade errado";
        else if (tipoOcorrencia == TipoOcorrencia.NAO_PEGOU_PRODUTO)
            xTipo = "Não pegou o produto";

        // For example, idPedido 10 with PEGOU_PRODUTO_ERRADO, idRomaneio 5 and qtd 2 gives "
        // [idPedido] 10 [tipo] Pegou produto errado [idRomaneio] 5 [codigoTipo] " followed by the
        // type's code and " [qtd] 2"; the separator, conferente and occurrence ids are left out.
        String result = "  [idPedido] " + idPedido + " [tipo] " + xTipo + " [idRomaneio] " + idRomaneio + " [codigoTipo] " + codigoOcorrencia + " [qtd] " + qtd;
        return result;
    }
}
