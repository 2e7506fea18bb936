/*
 * Manages carts linked to a romaneio in the Carrinhos table: inserting one, deleting by row id or
 * by romaneio, and listing a romaneio's carts as Carrinho or CarrinhoAux. The connection helper
 * comes from the application object. Every method gets a writable database and closes it in
 * finally, so each call stands alone and nothing is cached between calls.
 */
package br.com.garvelor.separacao_romaneio.dao;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.garvelor.separacao_romaneio.beans.Carrinho;
import br.com.garvelor.separacao_romaneio.beans.CarrinhoAux;
import br.com.garvelor.separacao_romaneio.database.ConSQLite;
import br.com.garvelor.separacao_romaneio.util.Repositorio;

import java.util.ArrayList;
import java.util.List;

public class CarrinhoRomaneioDAO {

    private Context context;
    private ConSQLite conSQLite;
    private final String TABLE_NAME = "Carrinhos";

    /**
     * Works only when the context is an Activity whose Application is a Repositorio; otherwise the
     * cast throws.
     */
    public CarrinhoRomaneioDAO(Context context) {
        this.context = context;
        conSQLite = ((Repositorio) ((Activity) context).getApplication()).getConexao();
    }

    public void deletar(int id) {
        SQLiteDatabase dbSQLite = conSQLite.getWritableDatabase();
        try {
            // Removes at most the one row with this primary key; an unknown id deletes nothing and
            // reports nothing.
            dbSQLite.delete(TABLE_NAME, "id = ?", new String[]{String.valueOf(id)});
        } finally {
            dbSQLite.close();
        }
    }

    public void deleteByIdRomaneio(int id) {
        SQLiteDatabase dbSQLite = conSQLite.getWritableDatabase();
        try {
            // Removes every cart of the given romaneio, not a single cart; the parameter is a
            // romaneio id despite its name.
            dbSQLite.delete(TABLE_NAME, "id_romaneio = ?", new String[]{String.valueOf(id)});
        } finally {
            dbSQLite.close();
        }
    }


    public boolean salvar(Carrinho carrinho) {

        SQLiteDatabase dbSQLite = conSQLite.getWritableDatabase();

        ContentValues values = new ContentValues();

        try {
            values.put("ID_ROMANEIO", carrinho.getIdRomaneio());
            values.put("NUMERO", carrinho.getNumero());

            // The row id returned by insert is written back onto the caller's cart, cast from long
            // to int. On failure insert returns -1, so the cart's id becomes -1 and the method
            // returns false.
            carrinho.setId((int) dbSQLite.insert(TABLE_NAME, null, values));
            return carrinho.getId() > 0;
        } finally {
            dbSQLite.close();
        }
    }

    public List<Carrinho> getByRomaneio(int idRomaneio) {

        List<Carrinho> carrinhoList = new ArrayList<Carrinho>();
        SQLiteDatabase dbSQLite = conSQLite.getWritableDatabase();

        StringBuffer sql = new StringBuffer();
        // Columns are read by position, so the select order ID, ID_ROMANEIO, NUMERO must match
        // indexes 0, 1 and 2 below.
        sql.append("Select ID, ID_ROMANEIO, NUMERO from ")
                .append(TABLE_NAME)
                .append(" where ID_ROMANEIO = ?");

        Cursor cursor = dbSQLite.rawQuery(sql.toString(), new String[]{String.valueOf(idRomaneio)});

        try {
            while (cursor.moveToNext()) {

                Carrinho carrinho = new Carrinho();
                carrinho.setId(cursor.getInt(0));
                carrinho.setIdRomaneio(cursor.getInt(1));
                carrinho.setNumero(cursor.getInt(2));
                carrinhoList.add(carrinho);
            }
        } finally {
            cursor.close();
            dbSQLite.close();
        }
        return carrinhoList;
    }


    /**
     * Runs the same query as getByRomaneio but fills CarrinhoAux objects.
     */
    public List<CarrinhoAux> getByRomaneioAux(int idRomaneio) {

        List<CarrinhoAux> carrinhoList = new ArrayList<CarrinhoAux>();
        SQLiteDatabase dbSQLite = conSQLite.getWritableDatabase();

        StringBuffer sql = new StringBuffer();
        sql.append("Select ID, ID_ROMANEIO, NUMERO from ")
                .append(TABLE_NAME)
                .append(" where ID_ROMANEIO = ?");

        Cursor cursor = dbSQLite.rawQuery(sql.toString(), new String[]{String.valueOf(idRomaneio)});

        try {
            while (cursor.moveToNext()) {

                CarrinhoAux carrinho = new CarrinhoAux();
                // Only the romaneio id and cart number are copied; column 0, the row id, is
                // selected but left unset on the CarrinhoAux.
                carrinho.setIdRomaneio(cursor.getInt(1));
                carrinho.setNumero(cursor.getInt(2));
                carrinhoList.add(carrinho);
            }
        } finally {
            cursor.close();
            dbSQLite.close();
        }
        return carrinhoList;
    }

}
