/*
 * Holds an id, nome, senha, a TipoUsuario value and a qtdRomaneios count. All five have getters,
 * and every field except qtdRomaneios has a setter.
 */
package br.com.garvelor.separacao_romaneio.beans;

import br.com.garvelor.separacao_romaneio.enuns.TipoUsuario;

public class Separador {

    private int id;
    private String nome;
    private String senha;
    private TipoUsuario tipoUsuario;
    /**
     * Only a getter is defined, so the value starts at 0 and no method here changes it.
     */
    private int qtdRomaneios;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public TipoUsuario getTipoUsuario() {
        return tipoUsuario;
    }

    public void setTipoUsuario(TipoUsuario tipoUsuario) {
        this.tipoUsuario = tipoUsuario;
    }

    public int getQtdRomaneios() {
        return qtdRomaneios;
    }
}
