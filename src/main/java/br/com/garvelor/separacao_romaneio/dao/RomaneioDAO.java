/*
 * Persists and loads Romaneio records in the ROMANEIOS SQLite table. The constructor fetches the
 * connection once from the Repositorio application and keeps it for reuse. Each method opens a
 * database, performs one operation, and closes it in finally. The three read methods build a
 * Romaneio from the row and then fill its detail lines and carts through DetalheRomaneioDAO and
 * CarrinhoRomaneioDAO, keyed by ID_ROMANEIO. Write failures are caught and their message kept for
 * getError, which callers should read after a false result.
 */
package br.com.garvelor.separacao_romaneio.dao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.garvelor.separacao_romaneio.beans.Romaneio;
import br.com.garvelor.separacao_romaneio.database.ConSQLite;
import br.com.garvelor.separacao_romaneio.util.Repositorio;
import br.com.garvelor.separacao_romaneio.util.Util;

import java.util.ArrayList;
import java.util.List;

public class RomaneioDAO {

    private final String TABLE_NAME = "ROMANEIOS";
    private Context context;
    private Repositorio repositorio;
    private ConSQLite conexaoSQLite;
    /**
     * Message of the last caught exception. It stays set until another failure overwrites it.
     */
    private String error;

    /**
     * The context must be an Activity whose Application is a Repositorio, or the casts throw
     * ClassCastException.
     */
    public RomaneioDAO(Context context) {
        this.context = context;
        repositorio = (Repositorio) ((Activity) context).getApplication();
        conexaoSQLite = repositorio.getConexao();
    }


    /**
     * Deletes every row whose ID_ROMANEIO equals the argument. Exceptions are swallowed and only
     * recorded in error, and nothing is returned, so callers must check getError to learn of a
     * failure.
     */
    public void deleteById(int idRomaneio) {

        SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();

        try {

            dbSQLite.delete(TABLE_NAME, "id_romaneio = ?", new String[]{String.valueOf(idRomaneio)});

        } catch (Exception ex) {
            error = ex.getMessage();
        } finally {
            dbSQLite.close();
        }
    }

    /**
     * Sets FINALIZADO on the row matched by primary key ID. Reads recognise only "S", so any other
     * text counts as not finished. Returns true only when at least one row changed.
     */
    public boolean updatFinalizado(String finalizado, int id) {

        ContentValues dados = new ContentValues();

        dados.put("FINALIZADO", finalizado);

        SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();

        try {

            return dbSQLite.update(TABLE_NAME, dados, "id = ?", new String[]{String.valueOf(id)}) > 0;

        } catch (Exception ex) {
            error = ex.getMessage();
            return false;
        } finally {
            dbSQLite.close();
        }
    }

    /**
     * Matches on ID_ROMANEIO rather than ID, so every row for that romaneio receives the value.
     */
    public boolean updatTransmitido(String transmitido, int idRomaneio) {

        ContentValues dados = new ContentValues();

        dados.put("TRANSMITIDO", transmitido);

        SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();

        try {

            return dbSQLite.update(TABLE_NAME, dados, "id_romaneio = ?", new String[]{String.valueOf(idRomaneio)}) > 0;

        } catch (Exception ex) {
            error = ex.getMessage();
            return false;
        } finally {
            dbSQLite.close();
        }
    }


    /**
     * Despite the parameter name, the lookup is by ID_ROMANEIO, the same as getByIdRomaneio. The
     * difference is the "Aguarde" loading dialog, which stays up for the whole lookup and is
     * dismissed in finally, so the context must be able to show a dialog.
     */
    public Romaneio getById(int id) {

        AlertDialog alert = Util.loading(context, "Aguarde");
        alert.show();

        DetalheRomaneioDAO detalheRomaneioDAO = new DetalheRomaneioDAO(context);
        CarrinhoRomaneioDAO carrinhoRomaneioDAO = new CarrinhoRomaneioDAO(context);

        Romaneio romaneio = new Romaneio();

        StringBuffer str = new StringBuffer();
        str.append("Select ID, DT_INI_SEPARACAO, HORA_INI_SEPARACAO, PRIORIDADE, FINALIZADO, ID_ROMANEIO, ID_SEPARADOR, TRANSMITIDO ");
        str.append("from " + TABLE_NAME + " where id_romaneio = ? ");

        SQLiteDatabase dbSQLite = conexaoSQLite.getReadableDatabase();

        Cursor cursor = dbSQLite.rawQuery(str.toString(),
                new String[]{
                        String.valueOf(id)
                });

        try {

            if (cursor.moveToFirst()) {

                // When no row matches, this line is skipped and the empty Romaneio created earlier
                // is returned.
                romaneio = new Romaneio();

                String data = cursor.getString(1);

                romaneio.setId(cursor.getInt(0));
                // The date column is parsed by Util.strToDateDB with "-" as the separator, and the
                // time column by Util.strToTime.
                romaneio.setDtInicioSeparacao(Util.strToDateDB(data, "-"));
                romaneio.setHoraInicioSeparacao(Util.strToTime(cursor.getString(2)));
                romaneio.setPrioridade(cursor.getString(3));
                romaneio.setFinalizado("S".equals(cursor.getString(4)));
                romaneio.setIdRomaneio(cursor.getInt(5));
                romaneio.setIdSeparador(cursor.getInt(6));
                romaneio.setTransmitido("S".equals(cursor.getString(7)));

                // Details and carts each take one extra query, keyed by ID_ROMANEIO and not by the
                // primary key.
                romaneio.setDetalhe(detalheRomaneioDAO.getDetalhes(romaneio.getIdRomaneio()));
                romaneio.setCarrinhos(carrinhoRomaneioDAO.getByRomaneio(romaneio.getIdRomaneio()));
            }
        } finally {
            cursor.close();
            dbSQLite.close();
            alert.dismiss();
        }
        return romaneio;
    }

    /**
     * Uses the same row mapping as getById but shows no dialog. Returns an unfilled Romaneio when
     * nothing matches.
     */
    public Romaneio getByIdRomaneio(int idRomaneio) {


        CarrinhoRomaneioDAO carrinhoRomaneioDAO = new CarrinhoRomaneioDAO(context);
        DetalheRomaneioDAO detalheRomaneioDAO = new DetalheRomaneioDAO(context);

        Romaneio romaneio = new Romaneio();

        StringBuffer str = new StringBuffer();
        str.append("Select ID, DT_INI_SEPARACAO, HORA_INI_SEPARACAO, PRIORIDADE, FINALIZADO, ID_ROMANEIO, ID_SEPARADOR, TRANSMITIDO ");
        str.append("from " + TABLE_NAME + " where id_romaneio = ? ");

        SQLiteDatabase dbSQLite = conexaoSQLite.getReadableDatabase();

        Cursor cursor = dbSQLite.rawQuery(str.toString(),
                new String[]{
                        String.valueOf(idRomaneio)
                });

        try {

            if (cursor.moveToFirst()) {

                romaneio = new Romaneio();

                String data = cursor.getString(1);

                romaneio.setId(cursor.getInt(0));
                romaneio.setDtInicioSeparacao(Util.strToDateDB(data, "-"));
                romaneio.setHoraInicioSeparacao(Util.strToTime(cursor.getString(2)));
                romaneio.setPrioridade(cursor.getString(3));
                romaneio.setFinalizado("S".equals(cursor.getString(4)));
                romaneio.setIdRomaneio(cursor.getInt(5));
                romaneio.setIdSeparador(cursor.getInt(6));
                romaneio.setTransmitido("S".equals(cursor.getString(7)));

                romaneio.setDetalhe(detalheRomaneioDAO.getDetalhes(romaneio.getIdRomaneio()));
                romaneio.setCarrinhos(carrinhoRomaneioDAO.getByRomaneio(romaneio.getIdRomaneio()));
            }
        } finally {
            cursor.close();
            dbSQLite.close();
        }
        return romaneio;
    }

    /**
     * Lists the not-yet-transmitted romaneios of the separador currently selected in Repositorio,
     * ordered by ID_ROMANEIO. getSeparadorSelecionado must return non-null, since getId is called
     * on it directly.
     */
    public List<Romaneio> getAll() {

        CarrinhoRomaneioDAO carrinhoRomaneioDAO = new CarrinhoRomaneioDAO(context);
        DetalheRomaneioDAO detalheRomaneioDAO = new DetalheRomaneioDAO(context);

        List<Romaneio> romaneios = new ArrayList<>();

        StringBuffer str = new StringBuffer();
        str.append("Select ID, DT_INI_SEPARACAO, HORA_INI_SEPARACAO, PRIORIDADE, FINALIZADO, ID_ROMANEIO, ID_SEPARADOR, TRANSMITIDO ");
        // coalesce turns a NULL TRANSMITIDO into 'N'. Without it, never-marked rows would be
        // dropped by the <> comparison instead of listed as pending.
        str.append("from " + TABLE_NAME + " where ID_SEPARADOR = ? and coalesce(TRANSMITIDO,'N') <> 'S' ORDER BY ID_ROMANEIO ");

        SQLiteDatabase dbSQLite = conexaoSQLite.getReadableDatabase();

        Cursor cursor = dbSQLite.rawQuery(str.toString(),
                new String[]{
                        String.valueOf(repositorio.getSeparadorSelecionado().getId())
                });

        try {

            while (cursor.moveToNext()) {

                Romaneio romaneio = new Romaneio();

                String data = cursor.getString(1);

                romaneio.setId(cursor.getInt(0));
                romaneio.setDtInicioSeparacao(Util.strToDateDB(data, "-"));
                romaneio.setHoraInicioSeparacao(Util.strToTime(cursor.getString(2)));
                romaneio.setPrioridade(cursor.getString(3));
                romaneio.setFinalizado("S".equals(cursor.getString(4)));
                romaneio.setIdRomaneio(cursor.getInt(5));
                romaneio.setIdSeparador(cursor.getInt(6));
                romaneio.setTransmitido("S".equals(cursor.getString(7)));

                // Each row triggers two more queries, so the cost grows with the number of pending
                // romaneios.
                romaneio.setDetalhe(detalheRomaneioDAO.getDetalhes(romaneio.getIdRomaneio()));
                romaneio.setCarrinhos(carrinhoRomaneioDAO.getByRomaneio(romaneio.getIdRomaneio()));

                romaneios.add(romaneio);

            }
        } finally {
            cursor.close();
            dbSQLite.close();
        }

        return romaneios;
    }

    /**
     * Removes every row in the table. Exceptions propagate after the database is closed.
     */
    public void deleteAll() {
        SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();
        try {
            dbSQLite.delete(TABLE_NAME, null, null);
        } finally {
            dbSQLite.close();
        }
    }

    /**
     * Returns true when at least one row has this ID_ROMANEIO. An empty cursor falls through to
     * false.
     */
    public boolean isExisteRomaneio(int idRomaneio) {

        SQLiteDatabase dbSQLite = conexaoSQLite.getReadableDatabase();

        Cursor cursor = dbSQLite.rawQuery("Select count(*) as qtd from " + TABLE_NAME + " where ID_ROMANEIO = ?", new String[]{String.valueOf(idRomaneio)});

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
     * Inserts when the id is 0 and otherwise updates by ID. An insert failure (-1) or an update
     * that touches no row both give false, and an exception stores its message in error.
     */
    public boolean salvar(Romaneio romaneio) {

        ContentValues dados = new ContentValues();
        boolean result = true;

        SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();

        // This runs outside the try, so any exception from Util.dateToStr reaches the caller
        // instead of being stored in error.
        String dtIni = Util.dateToStr(romaneio.getDtInicioSeparacao());

        try {

            if (romaneio.getId() == 0) {

                dados.put("DT_INI_SEPARACAO", dtIni);
                dados.put("HORA_INI_SEPARACAO", Util.timeToStr(romaneio.getHoraInicioSeparacao()));
                dados.put("PRIORIDADE", romaneio.getPrioridade());
                dados.put("ID_ROMANEIO", romaneio.getIdRomaneio());
                dados.put("ID_SEPARADOR", romaneio.getIdSeparador());
                dados.put("FINALIZADO", !romaneio.isFinalizado() ? "N" : "S");
                // A new row always starts as not transmitted, which keeps it visible to getAll.
                dados.put("TRANSMITIDO", "N");

                result = dbSQLite.insert(TABLE_NAME, null, dados) > 0;

            } else

            {

                // The update omits ID_SEPARADOR and TRANSMITIDO, so those columns keep their
                // stored values.
                dados.put("DT_INI_SEPARACAO", Util.dateToStr(romaneio.getDtInicioSeparacao()));
                dados.put("HORA_INI_SEPARACAO", Util.timeToStr(romaneio.getHoraInicioSeparacao()));
                dados.put("PRIORIDADE", romaneio.getPrioridade());
                dados.put("ID_ROMANEIO", romaneio.getIdRomaneio());
                dados.put("FINALIZADO", !romaneio.isFinalizado() ? "N" : "S");

                result = dbSQLite.update(TABLE_NAME, dados, "id = ?", new String[]{String.valueOf(romaneio.getId())}) > 0;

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
     * Returns the message from the last failure in deleteById, the two update methods or salvar.
     * It is null until a failure occurs and is not reset by later successes.
     */
    public String getError() {
        return error;
    }

}
