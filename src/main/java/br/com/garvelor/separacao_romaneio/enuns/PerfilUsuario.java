/*
 * Lists the SEPARADOR and CONFERENTE user profiles, each with a text label.
 */
package br.com.garvelor.separacao_romaneio.enuns;

public enum PerfilUsuario {
    SEPARADOR("Separador"), CONFERENTE("Conferente");
    private String descricao;
    private PerfilUsuario(String descricao){
        this.descricao = descricao;
    }
}
