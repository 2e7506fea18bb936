/*
 * Reads and writes rows of the ROMANEIOS_CONFERENTE SQLite table and maps them to and from
 * RomaneioConferente beans. Every method gets the shared connection from the Repositorio
 * application object, opens a database for one operation, and closes it and any cursor in a
 * finally block, so no handle outlives a call. Priority is stored as text. Reads map "1", "2" and
 * "3" to BAIXA, MEDIA and ALTA, and isPrioridadeMaisAlta filters on those same codes.
 * getByIdRomaneio also loads the matching orders through PedidoDAO.
 */
package br.com.garvelor.separacao_romaneio.dao;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.garvelor.separacao_romaneio.beans.RomaneioConferente;
import br.com.garvelor.separacao_romaneio.enuns.PrioridadeRomaneio;
import br.com.garvelor.separacao_romaneio.util.Repositorio;

import java.util.ArrayList;
import java.util.List;

public class RomaneioConferenteDAO {

    private final String tableName = "ROMANEIOS_CONFERENTE";
    private Context context;
    private Repositorio repositorio;
    /**
     * Holds the message of the last exception caught by Salvar. A later successful call does not
     * clear it.
     */
    private String error;

    /**
     * The context must be an Activity whose Application is a Repositorio, or one of the casts
     * below throws ClassCastException.
     */
    public RomaneioConferenteDAO(Context context) {
        this.context = context;
        repositorio = (Repositorio) ((Activity) context).getApplication();
    }


    /**
     * Sets PRIORIDADE on every row of the given romaneio. It returns true whenever update
     * completes, even if no row matched. Exceptions are not caught; they propagate after the
     * finally block closes the database.
     */
    public boolean updatePrioridade(int idRomaneio, int prioridade) {

        ContentValues dados = new ContentValues();

        dados.put("PRIORIDADE", prioridade);

        SQLiteDatabase dbSQLite = repositorio.getConexao().getWritableDatabase();

        try {

            dbSQLite.update(tableName, dados, "id_romaneio = ?", new String[]{String.valueOf(idRomaneio)});

            return true;

        } finally {
            dbSQLite.close();
        }
    }


    /**
     * Inserts when the bean's id is 0 and otherwise updates the row with that ID. insert returns
     * -1 on failure and update returns the number of rows changed, so both become a boolean
     * through > 0. Any exception is caught, its message is stored in error, and the method returns
     * false.
     */
    public boolean Salvar(RomaneioConferente romaneioConferente) {

        ContentValues dados = new ContentValues();
        boolean result = true;

        SQLiteDatabase dbSQLite = repositorio.getConexao().getWritableDatabase();

        try {
            if (romaneioConferente.getId() == 0) {

                dados.put("ID_ROMANEIO", romaneioConferente.getIdRomaneio());
                dados.put("SEPARADOR", romaneioConferente.getSeparador());
                // PRIORIDADE receives the enum's getDescricao() value, while reads expect "1", "2"
                // or "3". Priority only round-trips if those descriptions match the codes.
                dados.put("PRIORIDADE", romaneioConferente.getPrioridade().getDescricao());
                dados.put("QTD_ITENS", romaneioConferente.getQtdItens());
                dados.put("QTD_PEDIDOS", romaneioConferente.getQtdPedidos());
                // FINALIZADO is stored as "S" or "N", and reads treat only "S" as finished.
                dados.put("FINALIZADO", !romaneioConferente.isFinalizado() ? "N" : "S");

                result = dbSQLite.insert(tableName, null, dados) > 0;

            } else {

                dados.put("ID_ROMANEIO", romaneioConferente.getIdRomaneio());
                dados.put("SEPARADOR", romaneioConferente.getSeparador());
                dados.put("PRIORIDADE", romaneioConferente.getPrioridade().getDescricao());
                dados.put("QTD_ITENS", romaneioConferente.getQtdItens());
                dados.put("QTD_PEDIDOS", romaneioConferente.getQtdPedidos());
                dados.put("FINALIZADO", !romaneioConferente.isFinalizado() ? "N" : "S");

                result = dbSQLite.update(tableName, dados, "id = ?", new String[]{String.valueOf(romaneioConferente.getId())}) > 0;

            }

        } catch (Exception ex) {
            error = ex.getMessage();
            return false;
        } finally {
            dbSQLite.close();
        }

        return result;
    }

    /**
     * Counts the rows for the romaneio and returns true when the count is above 0. moveToFirst
     * guards against an empty cursor, which falls through to false.
     */
    public boolean isExisteRomaneio(int idRomaneio) {
        SQLiteDatabase dbSQLite = repositorio.getConexao().getReadableDatabase();

        Cursor cursor = dbSQLite.rawQuery("Select count(*) as qtd from ROMANEIOS_CONFERENTE where id_romaneio = ?", new String[]{String.valueOf(idRomaneio)});

        try {

            if (cursor.moveToFirst()) {
                if (cursor.getInt(0) > 0)
                    return true;
            }
            return false;
        } finally {
            cursor.close();
            dbSQLite.close();
        }
    }

    /**
     * Returns true when another unfinished romaneio, not idRomaneio itself, has a higher priority
     * than the one given. ALTA returns false without querying. MEDIA looks for '3', and BAIXA
     * looks for '2' or '3'. Example: for BAIXA with one other open row at '2', the count is 1, so
     * the result is true.
     */
    public boolean isPrioridadeMaisAlta(PrioridadeRomaneio prioridade, int idRomaneio) {

        StringBuffer str = new StringBuffer();
        // The "1=1" prefix lets each priority filter be appended with a leading "and". Rows with a
        // NULL finalizado are also left out, because NULL <> 'S' is not true in SQL.
        str.append("Select count(*) as qtd from ROMANEIOS_CONFERENTE where 1=1 and finalizado <> 'S' and id_romaneio <> ? ");

        switch (prioridade) {
            case ALTA:
                return false;
            case MEDIA:
                str.append("and PRIORIDADE = '3' ");
                break;
            case BAIXA:
                str.append("and PRIORIDADE in ('2', '3') ");
                break;
            // Any other enum value adds no priority filter, so the result only says whether any
            // other unfinished romaneio exists.
            default:
                break;
        }

        SQLiteDatabase dbSQLite = repositorio.getConexao().getReadableDatabase();

        Cursor cursor = dbSQLite.rawQuery(str.toString(), new String[]{String.valueOf(idRomaneio)});

        try {

            if (cursor.moveToFirst()) {
                if (cursor.getInt(0) > 0)
                    return true;
            }
            return false;
        } finally {
            cursor.close();
            dbSQLite.close();
        }
    }

    public boolean deleteByIdRomaneio(int idRomaneio) {

        SQLiteDatabase dbSQLite = repositorio.getConexao().getWritableDatabase();

        try {

            return dbSQLite.delete(tableName, "id_romaneio = ?", new String[]{String.valueOf(idRomaneio)}) > 0;

        } finally {
            dbSQLite.close();
        }
    }


    /**
     * Returns every row mapped to a bean, or an empty list when the table is empty.
     */
    public List<RomaneioConferente> getAll() {

        List<RomaneioConferente> romaneios = new ArrayList<RomaneioConferente>();

        SQLiteDatabase dbSQLite = repositorio.getConexao().getReadableDatabase();

        StringBuffer query = new StringBuffer();

        query.append("Select ID, ID_ROMANEIO, SEPARADOR, PRIORIDADE, QTD_ITENS, QTD_PEDIDOS, FINALIZADO ");
        query.append("from ROMANEIOS_CONFERENTE");

        // PRIORIDADE is text, so descending order puts "3" before "2" before "1", with highest
        // priority first.
        query.append(" order by PRIORIDADE desc");

        Cursor cursor = dbSQLite.rawQuery(query.toString(), null);

        try {
            while (cursor.moveToNext()) {

                RomaneioConferente romaneioConferente = new RomaneioConferente();

                romaneioConferente.setId(cursor.getInt(0));
                romaneioConferente.setIdRomaneio(cursor.getInt(1));
                romaneioConferente.setSeparador(cursor.getString(2));
                // Codes other than 1 to 3 fall back to BAIXA. A NULL PRIORIDADE makes this string
                // switch throw NullPointerException, and the finally block still closes the cursor
                // and database.
                switch (cursor.getString(3)) {
                    case "1":
                        romaneioConferente.setPrioridade(PrioridadeRomaneio.BAIXA);
                        break;
                    case "2":
                        romaneioConferente.setPrioridade(PrioridadeRomaneio.MEDIA);
                        break;
                    case "3":
                        romaneioConferente.setPrioridade(PrioridadeRomaneio.ALTA);
                        break;
                    default:
                        romaneioConferente.setPrioridade(PrioridadeRomaneio.BAIXA);
                        break;
                }
                romaneioConferente.setQtdItens(cursor.getInt(4));
                romaneioConferente.setQtdPedidos(cursor.getInt(5));
                romaneioConferente.setFinalizado("S".equals(cursor.getString(6)));

                romaneios.add(romaneioConferente);

            }
        } finally {
            cursor.close();
            dbSQLite.close();
        }

        return romaneios;
    }


    /**
     * When no row matches, returns a freshly constructed bean instead of null, so callers must
     * detect absence from its fields. Only the first matching row is read.
     */
    public RomaneioConferente getByIdRomaneio(int idRomaneio) {

        RomaneioConferente romaneioConferente = new RomaneioConferente();
        PedidoDAO pedidoDAO = new PedidoDAO(context);

        SQLiteDatabase dbSQLite = repositorio.getConexao().getReadableDatabase();

        StringBuffer query = new StringBuffer();
        query.append("Select ID, ID_ROMANEIO, SEPARADOR, PRIORIDADE, QTD_ITENS, QTD_PEDIDOS, FINALIZADO from ROMANEIOS_CONFERENTE where id_romaneio = ? ");

        Cursor cursor = dbSQLite.rawQuery(query.toString(),
                new String[]{
                        String.valueOf(idRomaneio)
                });

        try {

            if (cursor.moveToFirst()) {
                romaneioConferente.setId(cursor.getInt(0));
                romaneioConferente.setIdRomaneio(cursor.getInt(1));
                romaneioConferente.setSeparador(cursor.getString(2));
                // Orders are fetched by idRomaneio through PedidoDAO while this cursor is still
                // open.
                romaneioConferente.setPedidos(pedidoDAO.getByIdRomaneio(romaneioConferente.getIdRomaneio()));
                switch (cursor.getString(3)) {
                    case "1":
                        romaneioConferente.setPrioridade(PrioridadeRomaneio.BAIXA);
                        break;
                    case "2":
                        romaneioConferente.setPrioridade(PrioridadeRomaneio.MEDIA);
                        break;
                    case "3":
                        romaneioConferente.setPrioridade(PrioridadeRomaneio.ALTA);
                        break;
                    // Unlike getAll, an unknown code leaves prioridade as the bean's constructor
                    // set it.
                    default:
                        break;
                }
                romaneioConferente.setQtdItens(cursor.getInt(4));
                romaneioConferente.setQtdPedidos(cursor.getInt(5));
                romaneioConferente.setFinalizado("S".equals(cursor.getString(6)));
            }
        } finally {
            cursor.close();
            dbSQLite.close();
        }
        return romaneioConferente;
    }
}
