/*
 * Four states for a romaneio detail item, each carrying its own display label string.
 */
package br.com.garvelor.separacao_romaneio.enuns;

public enum SituacaoDetalheRomaneio {
    NAO_RESOLVIDO(""), RESOLVIDO("Resolvido"), FALTA("Falta"),
    NAO_LOCALIZADO("Não localizado");

    private String descricao;
    SituacaoDetalheRomaneio(String descricao){
        this.descricao = descricao;
    }
}
