/*
 * Three priority levels from BAIXA to ALTA, whose getDescricao returns "1" through "3".
 */
package br.com.garvelor.separacao_romaneio.enuns;

public enum PrioridadeRomaneio {
    BAIXA("1"), MEDIA("2"), ALTA("3");
    private String descricao;

    PrioridadeRomaneio(String desc){
        this.descricao = desc;
    }

    public String getDescricao() {
        return descricao;
    }
}
