/*
 * Writes and reads cart numbers assigned to a romaneio in the CARRINHOS_CONFERENTE SQLite table.
 * It uses the connection helper held by the application object. Each method opens a writable
 * database and closes it in a finally block, so no handle stays open between calls.
 */
package br.com.garvelor.separacao_romaneio.dao;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.garvelor.separacao_romaneio.beans.Carrinho;
import br.com.garvelor.separacao_romaneio.database.ConSQLite;
import br.com.garvelor.separacao_romaneio.util.Repositorio;

import java.util.ArrayList;
import java.util.List;

public class CarrinhoConferenteDAO {

    private Context context;
    private ConSQLite conSQLite;
    private final String TABLE_NAME = "CARRINHOS_CONFERENTE";

    /**
     * The context must be an Activity whose Application is a Repositorio; any other context fails
     * here with a ClassCastException.
     */
    public CarrinhoConferenteDAO(Context context) {
        this.context = context;
        conSQLite = ((Repositorio) ((Activity) context).getApplication()).getConexao();
    }

    public boolean salvar(Carrinho carrinho) {

        SQLiteDatabase dbSQLite = conSQLite.getWritableDatabase();

        ContentValues values = new ContentValues();

        try {
            values.put("ID_ROMANEIO", carrinho.getIdRomaneio());
            values.put("NUMERO", carrinho.getNumero());

            // SQLiteDatabase.insert returns the new row id, or -1 on error, so only a positive id
            // counts as success; the id itself is not stored back on the cart.
            return dbSQLite.insert(TABLE_NAME, null, values) > 0;
        } finally {
            dbSQLite.close();
        }
    }

    public List<Carrinho> getByRomaneio(int idRomaneio) {

        List<Carrinho> carrinhoList = new ArrayList<Carrinho>();
        SQLiteDatabase dbSQLite = conSQLite.getWritableDatabase();

        StringBuffer sql = new StringBuffer();
        // DISTINCT merges rows with the same romaneio and number, so a cart inserted twice, such
        // as two rows for romaneio 7, cart 3, comes back as one Carrinho.
        sql.append("Select distinct ID_ROMANEIO, NUMERO from ")
                .append(TABLE_NAME)
                .append(" where ID_ROMANEIO = ?");

        Cursor cursor = dbSQLite.rawQuery(sql.toString(), new String[]{String.valueOf(idRomaneio)});

        try {
            while (cursor.moveToNext()) {

                Carrinho carrinho = new Carrinho();
                carrinho.setIdRomaneio(cursor.getInt(0));
                carrinho.setNumero(cursor.getInt(1));
                carrinhoList.add(carrinho);
            }
        } finally {
            // The cursor is closed before its database, and both are closed even if reading a row
            // throws.
            cursor.close();
            dbSQLite.close();
        }
        return carrinhoList;
    }
}
