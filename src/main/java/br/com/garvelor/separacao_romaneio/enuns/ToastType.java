/*
 * Toast styles; ToastMessage.showMessage switches on these to pick a background and an icon.
 */
package br.com.garvelor.separacao_romaneio.enuns;

public enum ToastType {
    INFO("INFO"), DANGER("DANGER"), SUCCESS("SUCCESS"), WARNING("WARNING");
    private String descricao;
    private ToastType(String descricao){ this.descricao = descricao;}

}
