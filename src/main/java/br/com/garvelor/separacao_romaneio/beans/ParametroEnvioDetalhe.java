/*
 * Groups a CarrinhoAux list and a DetalheRomaneioAux list into one object, with the constructor
 * starting both as empty ArrayLists so the getters return non-null lists unless a setter is given
 * null.
 */
package br.com.garvelor.separacao_romaneio.beans;

import java.util.ArrayList;
import java.util.List;

public class ParametroEnvioDetalhe {

    private List<CarrinhoAux> carrinhosList;
    private List<DetalheRomaneioAux> romaneiosList;

    public ParametroEnvioDetalhe() {
        carrinhosList = new ArrayList<>();
        romaneiosList = new ArrayList<>();
    }

    public List<CarrinhoAux> getCarrinhosList() {
        return carrinhosList;
    }

    /**
     * Replaces the list reference rather than copying it, so later changes to the caller's list
     * show through here; the same holds for setRomaneiosList.
     */
    public void setCarrinhosList(List<CarrinhoAux> carrinhosList) {
        this.carrinhosList = carrinhosList;
    }

    public List<DetalheRomaneioAux> getRomaneiosList() {
        return romaneiosList;
    }

    public void setRomaneiosList(List<DetalheRomaneioAux> romaneiosList) {
        this.romaneiosList = romaneiosList;
    }
}
