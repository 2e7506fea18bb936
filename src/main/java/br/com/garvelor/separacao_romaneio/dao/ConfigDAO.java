/*
 * Stores the app's single configuration row, holding the server IP, port and checking table, in
 * the CONFIG table. salvar decides between insert and update by the config's id. getConfig reads
 * the row back. Both go through the Repositorio application object's connection and close the
 * database in finally blocks.
 */
package br.com.garvelor.separacao_romaneio.dao;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.garvelor.separacao_romaneio.beans.Config;
import br.com.garvelor.separacao_romaneio.util.Repositorio;

public class ConfigDAO {

    private Context context;
    private final String tableName = "CONFIG";
    private Repositorio repositorio;

    public ConfigDAO(Context context) {
        this.context = context;
        this.repositorio = (Repositorio) ((Activity) context).getApplication();
    }

    public boolean salvar(Config config) {

        boolean result;
        SQLiteDatabase dbSQLite;
        ContentValues values = new ContentValues();

        // An id of 0 marks a config that has never been saved, so it is inserted; any other id
        // updates the row with that id.
        if (config.getId() == 0) {

            values.put("IP", config.getIp());
            values.put("PORTA", config.getPorta());
            values.put("ID_MESA", config.getMesaConferente());

            dbSQLite = repositorio.getConexao().getWritableDatabase();
            try {
                result = false;
                // insert gives -1 on failure, so only a positive row id makes the result true; the
                // new id is not copied back onto config, so saving the same object again inserts
                // another row.
                if (dbSQLite.insert(tableName, null, values) > 0) {
                    result = true;
                }
            } finally {
                dbSQLite.close();
            }
            return result;
        }

        values.put("IP", config.getIp());
        values.put("PORTA", config.getPorta());
        values.put("ID_MESA", config.getMesaConferente());
        // Reaches the same Repositorio as the repositorio field, via the Activity's application.
        dbSQLite = ((Repositorio) ((Activity) context).getApplication()).getConexao().getWritableDatabase();

        try {
            result = false;
            // True only if at least one row matched the id; updating an id with no row, such as 4
            // when only row 1 exists, returns false and inserts nothing.
            if (dbSQLite.update(tableName, values, "id = ?", new String[]{String.valueOf(config.getId())}) > 0) {
                result = true;
            }
        } finally {
            dbSQLite.close();
        }
        return result;
    }

    public Config getConfig() {

        Config config = new Config();

        StringBuffer sql = new StringBuffer();
        sql.append("Select id, ip, porta, id_mesa from ").append(tableName);

        SQLiteDatabase dbSQLite = repositorio.getConexao().getReadableDatabase();

        Cursor cursor = dbSQLite.rawQuery(sql.toString(), null);

        try {
            // Only the first row is read. If the table is empty, the fresh Config is returned with
            // nothing loaded from the table, so its id stays whatever Config starts with, and a
            // later salvar treats it as new when that id is 0.
            if (cursor.moveToFirst()) {
                config.setId(cursor.getInt(0));
                config.setIp(cursor.getString(1));
                config.setPorta(cursor.getInt(2));
                config.setMesaConferente(cursor.getInt(3));
            }
        } finally {
            cursor.close();
            dbSQLite.close();
        }
        return config;
    }
}
