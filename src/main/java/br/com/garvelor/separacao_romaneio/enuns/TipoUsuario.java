/*
 * Two user types, each tagged with a one-letter code, S or C.
 */
package br.com.garvelor.separacao_romaneio.enuns;

public enum TipoUsuario {
    SEPARADOR("S"),CONFERENTE("C");
    private String descricao;
    private TipoUsuario(String descricao){ this.descricao = descricao;}
}
