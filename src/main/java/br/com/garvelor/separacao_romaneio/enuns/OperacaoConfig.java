/*
 * Two configuration actions, save and exit, each paired with a display label.
 */
package br.com.garvelor.separacao_romaneio.enuns;

public enum OperacaoConfig {
    SALVAR_CONFIG("Salvar"), SAIR_CONFIG("Sair");
    private String descricao;
    OperacaoConfig(String descricao){
        this.descricao = descricao;
    }

}
