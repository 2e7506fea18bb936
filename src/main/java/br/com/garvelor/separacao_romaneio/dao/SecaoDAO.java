/*
 * Inserts Secao beans into the SECOES table one row per call, through the shared Repositorio
 * connection, opening and closing the database each time.
 */
package br.com.garvelor.separacao_romaneio.dao;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.garvelor.separacao_romaneio.beans.Secao;
import br.com.garvelor.separacao_romaneio.util.Repositorio;

public class SecaoDAO {

    private final String tableName = "SECOES";
    private Context context;
    private Repositorio repositorio;
    private String error;

    public SecaoDAO(Context context) {
        this.context = context;
        repositorio = (Repositorio) ((Activity) context).getApplication();
    }

    /**
     * Only inserts and never updates, so saving the same id_secao twice attempts a second insert.
     * An insert result of -1 gives false, and an exception stores its message in error and also
     * returns false.
     */
    public boolean Salvar(Secao secao) {

        ContentValues dados = new ContentValues();
        boolean result = true;

        dados.put("id_secao", secao.getIdSecao());
        dados.put("descricao", secao.getDescricao());
        dados.put("indice", secao.getIndice());

        SQLiteDatabase dbSQLite = repositorio.getConexao().getWritableDatabase();

        try {

            result = dbSQLite.insert(tableName, null, dados) > 0;

        } catch (Exception ex) {
            error = ex.getMessage();
            return false;
        } finally {
            dbSQLite.close();
        }

        return result;
    }
}
