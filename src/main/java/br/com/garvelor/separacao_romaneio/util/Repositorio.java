/*
 * Keeps app-wide state in the Application subclass so activities can reach it by casting
 * getApplication(), as CadSecaoModal does. It holds the SQLite connection, the configuration, the
 * loaded lists of separators, sections, subsections, shortage reasons and romaneios, the chosen
 * separator and the active user profile. Plain getters and setters expose each value. Nothing is
 * loaded here, so each list stays null until a caller sets it, and lists are stored and returned
 * by reference, so changes made through a returned list are seen by every other reader.
 */
package br.com.garvelor.separacao_romaneio.util;

import android.app.Application;

import br.com.garvelor.separacao_romaneio.beans.Config;
import br.com.garvelor.separacao_romaneio.beans.MotivoFalta;
import br.com.garvelor.separacao_romaneio.beans.Romaneio;
import br.com.garvelor.separacao_romaneio.beans.Secao;
import br.com.garvelor.separacao_romaneio.beans.Separador;
import br.com.garvelor.separacao_romaneio.beans.SubSecao;
import br.com.garvelor.separacao_romaneio.database.ConSQLite;
import br.com.garvelor.separacao_romaneio.enuns.PerfilUsuario;

import java.util.List;

public class Repositorio extends Application {
    private ConSQLite conexao;
    private Config config;
    /**
     * Fixed REST path fragment with no scheme or host; getBaseUrl returns only this string and it
     * has no setter.
     */
    private final String baseUrl = "datasnap/rest/TSeparacaoMethods";
    private List<Separador> separadorList;
    private Separador separadorSelecionado;
    /**
     * Starts as SEPARADOR until setPerfilUsuario changes it.
     */
    private PerfilUsuario perfilUsuario = PerfilUsuario.SEPARADOR;
    /**
     * CadSecaoModal calls size() on the section and subsection lists when it opens, so both must
     * be set before that dialog is shown.
     */
    private List<Secao> secoesList;
    private List<SubSecao> subSecoesList;
    private List<MotivoFalta> motivosFaltaList;
    private List<Romaneio> romaneiosList;

    public ConSQLite getConexao() {
        return conexao;
    }

    public void setConexao(ConSQLite conexao) {
        this.conexao = conexao;
    }

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public List<Separador> getSeparadorList() {
        return separadorList;
    }

    public void setSeparadorList(List<Separador> separadorList) {
        this.separadorList = separadorList;
    }

    public Separador getSeparadorSelecionado() {
        return separadorSelecionado;
    }

    public void setSeparadorSelecionado(Separador separadorSelecionado) {
        this.separadorSelecionado = separadorSelecionado;
    }

    public PerfilUsuario getPerfilUsuario() {
        return perfilUsuario;
    }

    public void setPerfilUsuario(PerfilUsuario perfilUsuario) {
        this.perfilUsuario = perfilUsuario;
    }

    public List<Secao> getSecoesList() {
        return secoesList;
    }

    public void setSecoesList(List<Secao> secoesList) {
        this.secoesList = secoesList;
    }

    public List<SubSecao> getSubSecoesList() {
        return subSecoesList;
    }

    public void setSubSecoesList(List<SubSecao> subSecoesList) {
        this.subSecoesList = subSecoesList;
    }

    public List<MotivoFalta> getMotivosFaltaList() {
        return motivosFaltaList;
    }

    public void setMotivosFaltaList(List<MotivoFalta> motivosFaltaList) {
        this.motivosFaltaList = motivosFaltaList;
    }

    public List<Romaneio> getRomaneiosList() {
        return romaneiosList;
    }

    public void setRomaneiosList(List<Romaneio> romaneiosList) {
        this.romaneiosList = romaneiosList;
    }
}
