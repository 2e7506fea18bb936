/*
 * Occurrence kinds mapped to fixed integer codes by getCodigo; NAO_DEFINIDO is 0, the others 1 to
 * 3.
 */
package br.com.garvelor.separacao_romaneio.enuns;

public enum TipoOcorrencia {

    NAO_PEGOU_PRODUTO(1),
    PEGOU_PRODUTO_ERRADO(2),
    PEGOU_QUANTIDADE_ERRADA(3),
    NAO_DEFINIDO(0);
    private int codigo;

    TipoOcorrencia(int codigo){
        this.codigo = codigo;
    }

    public int getCodigo(){
        return codigo;
    }

}
