/*
 * Reads and saves order-line observations kept in the OBS_ROMANEIO table, turning each row into an
 * Observacao object. The SQLite connection helper is taken from the application object once, in
 * the constructor, and then shared by every method. Each method opens its own database handle from
 * that helper and closes it before returning, so no handle stays open between calls. salvar picks
 * insert or update from the object's id.
 */
package br.com.garvelor.separacao_romaneio.dao;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.garvelor.separacao_romaneio.beans.Observacao;
import br.com.garvelor.separacao_romaneio.database.ConSQLite;
import br.com.garvelor.separacao_romaneio.util.Repositorio;

import java.util.ArrayList;
import java.util.List;

public class ObservacaoDAO {

    private Context context;
    private final String TABLE_NAME = "OBS_ROMANEIO";
    private Repositorio repositorio;
    private ConSQLite conexaoSQLite;

    /**
     * The context must be an Activity whose Application is a Repositorio; any other context makes
     * one of the casts throw ClassCastException.
     */
    public ObservacaoDAO(Context context) {
        this.context = context;
        repositorio = (Repositorio) ((Activity) context).getApplication();
        conexaoSQLite = repositorio.getConexao();
    }

    /**
     * Returns only rows matching both the romaneio and the product. The list is empty when nothing
     * matches, and also when the query throws, because the catch swallows the error and returns
     * whatever was collected up to that point.
     */
    public List<Observacao> getByProdRomaneio(int idRomaneio, int idProd) {
        List<Observacao> observacaoList = new ArrayList<>();
        SQLiteDatabase dbSQLite = conexaoSQLite.getReadableDatabase();

        try {

            StringBuffer sql = new StringBuffer();
            sql.append("Select ID, CODPROD, ID_ROMANEIO, QTD, OBSERVACAO from OBS_ROMANEIO ");
            sql.append("where ID_ROMANEIO = ? and CODPROD = ?");
            Cursor cursorObservacao = dbSQLite.rawQuery(sql.toString(),
                    new String[]{String.valueOf(idRomaneio),
                            String.valueOf(idProd)
                    });
            // Column indexes 0 to 4 follow the order of the select list, so changing the query
            // means changing these getters too. For example, the row (7, 1001, 55, 3, "caixa
            // aberta") becomes id 7, idProd 1001, idRomaneio 55, qtd 3.
            while (cursorObservacao.moveToNext()) {
                Observacao observacao = new Observacao();
                observacao.setId(cursorObservacao.getInt(0));
                observacao.setIdProd(cursorObservacao.getInt(1));
                observacao.setIdRomaneio(cursorObservacao.getInt(2));
                observacao.setQtd(cursorObservacao.getInt(3));
                observacao.setObservacao(cursorObservacao.getString(4));
                observacaoList.add(observacao);
            }
            cursorObservacao.close();

        } catch (Exception e) {
        } finally {
            // The handle is closed in finally, so it is released even when the query fails; the
            // next call opens a new one through conexaoSQLite.
            dbSQLite.close();
        }

        return observacaoList;
    }

    /**
     * Same mapping as getByProdRomaneio, but it returns every observation of the romaneio,
     * whatever the product.
     */
    public List<Observacao> getByIdRomaneio(int idRomaneio) {
        List<Observacao> observacaoList = new ArrayList<>();
        SQLiteDatabase dbSQLite = conexaoSQLite.getReadableDatabase();

        try {

            StringBuffer sql = new StringBuffer();
            sql.append("Select ID, CODPROD, ID_ROMANEIO, QTD, OBSERVACAO from OBS_ROMANEIO ");
            sql.append("where ID_ROMANEIO = ?");
            Cursor cursorObservacao = dbSQLite.rawQuery(sql.toString(),
                    new String[]{String.valueOf(idRomaneio)
                    });
            while (cursorObservacao.moveToNext()) {
                Observacao observacao = new Observacao();
                observacao.setId(cursorObservacao.getInt(0));
                observacao.setIdProd(cursorObservacao.getInt(1));
                observacao.setIdRomaneio(cursorObservacao.getInt(2));
                observacao.setQtd(cursorObservacao.getInt(3));
                observacao.setObservacao(cursorObservacao.getString(4));
                observacaoList.add(observacao);
            }
            cursorObservacao.close();

        } catch (Exception e) {
        } finally {
            dbSQLite.close();
        }

        return observacaoList;
    }

    /**
     * Método para salvar Observacao
     */
    public boolean salvar(Observacao observacao) {
        boolean salvo;
        // ID is never put into the values. On insert SQLite assigns it, and on update the existing
        // ID is left as it is.
        ContentValues values = new ContentValues();
        values.put("CODPROD", observacao.getIdProd());
        values.put("ID_ROMANEIO", observacao.getIdRomaneio());
        values.put("QTD", observacao.getQtd());
        values.put("OBSERVACAO", observacao.getObservacao());

        SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();

        try {
            // verificar se está salvando novo... ou atualizando
            if (observacao.getId() == 0) {
                // An id of 0 marks a new record. insert returns the new row id, or -1 on failure,
                // so only a positive id counts as saved.
                salvo = (dbSQLite.insert(TABLE_NAME, null, values) > 0);
            } else {
                // atualiza
                String where = "id = ?";
                // A nonzero id updates the row with that ID. If no row has it, update affects 0
                // rows and the method returns false without inserting anything.
                String[] params = new String[]{String.valueOf(observacao.getId())};
                salvo = (dbSQLite.update(TABLE_NAME, values, where, params) > 0);
            }
        } catch (Exception e) {
            // Any database exception is reported only as false, with no message kept.
            salvo = false;
        } finally {
            dbSQLite.close();
        }
        return salvo;

    }

}
