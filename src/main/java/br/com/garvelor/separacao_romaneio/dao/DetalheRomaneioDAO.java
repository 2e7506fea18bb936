/*
 * Reads and writes ROMANEIO_DETALHE rows, each keyed by the pair ID and CODPROD. getDetalhes turns
 * the rows for one ID into DetalheRomaneio beans and attaches their observations through
 * ObservacaoDAO, while salvar inserts beans and the update methods change status, missing
 * quantity, reason, location and the EXIBIR_SECAO flag. EXIBIR_SECAO marks the rows that head a
 * section: recalculaExibirSecao sets it so only the first row of a section in index order has "S",
 * and isExibirSecao reports whether any other row in that section already has it. Every method
 * opens a database from the shared connection and closes it in a finally block.
 */
package br.com.garvelor.separacao_romaneio.dao;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.garvelor.separacao_romaneio.beans.DetalheRomaneio;
import br.com.garvelor.separacao_romaneio.database.ConSQLite;
import br.com.garvelor.separacao_romaneio.enuns.SituacaoDetalheRomaneio;
import br.com.garvelor.separacao_romaneio.util.Repositorio;

import java.util.ArrayList;
import java.util.List;

public class DetalheRomaneioDAO {
    /**
     * Used by the update, insert and delete calls; the raw SQL queries write the table name inline
     * instead.
     */
    private final String TABLE_NAME = "ROMANEIO_DETALHE";
    private Context context;
    private ConSQLite conexaoSQLite;
    private ObservacaoDAO observacaoDAO;
    private String error;

    /**
     * The Context must be an Activity whose Application is a Repositorio, or the casts throw
     * ClassCastException. The connection is fetched once here and reused by every method.
     */
    public DetalheRomaneioDAO(Context context){
        this.context = context;
        this.conexaoSQLite = ((Repositorio)((Activity)this.context).getApplication()).getConexao();
        this.observacaoDAO = new ObservacaoDAO(context);
    }

    /**
     * Rebuilds the section flag for one ID and section. Rows are read in INDICE_SECAO,
     * INDICE_SUB_SECAO order, so the lowest-index row becomes the visible head. Example: three
     * products with sub-section indices 1, 2 and 3 end up as "S", "N", "N".
     */
    public void recalculaExibirSecao(int idRomaneio, int idSecao){
        StringBuffer sql = new StringBuffer();
        sql.append(" Select ID, CODPROD, SECAO, SUBSECAO, DESC_SECAO, DESC_SUBSECAO, STATUS, QTD_FALTA, ");
        sql.append("EXIBIR_SECAO, QTD, DESC_PROD, INDICE_SECAO, INDICE_SUB_SECAO, OBSERVACAO, MOTIVO_FALTA, PULMAO ");
        sql.append("from ROMANEIO_DETALHE where id = ? and SECAO = ? ORDER BY INDICE_SECAO, INDICE_SUB_SECAO ");

        SQLiteDatabase dbSQLite = conexaoSQLite.getReadableDatabase();

        Cursor cursor = dbSQLite.rawQuery(sql.toString(), new String[] {String.valueOf(idRomaneio), String.valueOf(idSecao)});
        int indice = 0;

        try{
            while(cursor.moveToNext()){
                // Only the first row read gets "S". Every later row is reset to "N", including any
                // that held "S" before.
                String exibirSecao = indice == 0 ? "S" : "N";

                // Columns 0 and 1 are ID and CODPROD, so each update targets exactly the row just
                // read.
                updateExibir(cursor.getInt(0), cursor.getInt(1), exibirSecao);

                indice += 1;
            }
        }finally {
            if(cursor != null)
                cursor.close();
            if(dbSQLite != null)
                dbSQLite.close();
        }
    }

    /**
     * Sets EXIBIR_SECAO for a single product row. It opens and closes its own writable database
     * for each call.
     */
    public void updateExibir(int idRomaneio, int idProd, String exibirSecao){
        ContentValues values = new ContentValues();
        values.put("exibir_secao", exibirSecao);

        SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();
        try{
            dbSQLite.update(TABLE_NAME, values, "id = ? and CODPROD = ?", new String[] {String.valueOf(idRomaneio), String.valueOf(idProd)});
        }finally {
            if(dbSQLite != null)
                dbSQLite.close();
        }

    }

    /**
     * Turns the enum into the one-letter code that getDetalhes decodes: RESOLVIDO is "E",
     * NAO_RESOLVIDO is an empty string, FALTA is "F" and NAO_LOCALIZADO is "N". Returns true
     * whenever the update does not throw, even if no row matched the keys.
     */
    public boolean updateStatus(SituacaoDetalheRomaneio situacaoDetalheRomaneio, int idRomaneio, int idProd){
        ContentValues values = new ContentValues();
        switch (situacaoDetalheRomaneio){
            case RESOLVIDO:
                values.put("STATUS", "E");
                break;
            case NAO_RESOLVIDO:
                values.put("STATUS", "");
                break;
            case FALTA:
                values.put("STATUS", "F");
                break;
            case NAO_LOCALIZADO:
                values.put("STATUS", "N");
                break;
        }
        SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();
        try{
            dbSQLite.update(TABLE_NAME, values, "id = ? and CODPROD = ?", new String[] {String.valueOf(idRomaneio), String.valueOf(idProd)});
        }finally {
            if(dbSQLite != null)
                dbSQLite.close();
        }
        return true;
    }

    /**
     * Writes only MOTIVO_FALTA. QTD_FALTA and ID_MOTIVO_FALTA keep their values; updateQtdFalta
     * writes all three.
     */
    public boolean updateMotivoFalta(String motivoFalta, int idRomaneio, int idProd){
        ContentValues values = new ContentValues();
        values.put("MOTIVO_FALTA", motivoFalta);

        SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();

        try{
            dbSQLite.update(TABLE_NAME, values, "id = ? and CODPROD = ?", new String[] {String.valueOf(idRomaneio), String.valueOf(idProd)});
        }finally {
            if(dbSQLite != null)
                dbSQLite.close();
        }

        return true;
    }

    /**
     * Copies the section and subsection ids, descriptions and indices from the bean. It also
     * forces STATUS to "E" and UPDATE_LOCALIZACAO to "S", so a later getDetalhes reports the row
     * as RESOLVIDO with updateLocalizacao true. EXIBIR_SECAO is not touched here.
     */
    public void update(DetalheRomaneio detalheRomaneio){
        ContentValues values = new ContentValues();

        values.put("SECAO", detalheRomaneio.getIdSecao());
        values.put("SUBSECAO", detalheRomaneio.getIdSubSecao());
        values.put("DESC_SECAO", detalheRomaneio.getSecao());
        values.put("DESC_SUBSECAO", detalheRomaneio.getSubSecao());
        values.put("INDICE_SECAO", detalheRomaneio.getIndiceSecao());
        values.put("INDICE_SUB_SECAO", detalheRomaneio.getIndiceSubSecao());
        values.put("STATUS", "E");
        values.put("UPDATE_LOCALIZACAO", "S");

        SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();

        try{
            dbSQLite.update(TABLE_NAME, values, "id = ? and CODPROD = ?", new String[] {
                    String.valueOf(detalheRomaneio.getIdRomaneio()),
                    String.valueOf(detalheRomaneio.getIdProd())
            });
        }finally {
            if(dbSQLite != null)
                dbSQLite.close();
        }

    }

    /**
     * motivoFalta must not be null because it is trimmed before storing. STATUS is left unchanged,
     * so the missing quantity is recorded apart from the status set through updateStatus.
     */
    public boolean updateQtdFalta(int qtdFalta, int idRomaneio, int idProd, String motivoFalta, int idMotivoFalta){
        ContentValues values = new ContentValues();
        values.put("QTD_FALTA", String.valueOf(qtdFalta));
        values.put("MOTIVO_FALTA", motivoFalta.trim());
        values.put("ID_MOTIVO_FALTA", idMotivoFalta);

        SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();
        try{
            dbSQLite.update(TABLE_NAME, values, "id = ? and CODPROD = ?",  new String[] {String.valueOf(idRomaneio), String.valueOf(idProd)});
        }finally {
            if(dbSQLite != null)
                dbSQLite.close();
        }

        return true;
    }

    /**
     * Counts the rows of the same ID and section that have EXIBIR_SECAO "S", leaving out idProd
     * itself. Example: if product 10 is the only flagged row, asking for product 10 counts 0 and
     * returns true, while asking for product 11 counts 1 and returns false.
     */
    public boolean isExibirSecao(int idRomaneio, int idSecao, int idProd){
        StringBuffer sql = new StringBuffer();
        sql.append("Select count(*) as qtd ");
        sql.append("from romaneio_detalhe where id = ? ");
        sql.append("and exibir_secao = 'S' ");
        sql.append("and secao = ? ");
        sql.append("and codprod <> ?");

        SQLiteDatabase dbSQLite = conexaoSQLite.getReadableDatabase();

        Cursor cursor = dbSQLite.rawQuery(sql.toString(), new String[] {
                String.valueOf(idRomaneio),
                String.valueOf(idSecao),
                String.valueOf(idProd)
        });

        try{
            if(cursor.moveToFirst()){
                // count(*) yields one row. The method answers true only when no other row is
                // flagged.
                return cursor.getInt(0) < 1 ? true : false;
            }
        }finally {
            if(cursor != null)
                cursor.close();
            if(dbSQLite != null)
                dbSQLite.close();
        }

        return false;
    }

    /**
     * Returns the rows for one ID in index order, or an empty list when there are none. Each bean
     * also carries the observations returned by ObservacaoDAO for its ID and CODPROD.
     */
    public List<DetalheRomaneio> getDetalhes(int idRomaneio){
        List<DetalheRomaneio> detalheRomaneioList = new ArrayList<DetalheRomaneio>();
        StringBuffer sql = new StringBuffer();
        sql.append(" Select ID, CODPROD, SECAO, SUBSECAO, DESC_SECAO, DESC_SUBSECAO, STATUS, QTD_FALTA, EXIBIR_SECAO, ");
        sql.append("QTD, DESC_PROD, INDICE_SECAO, INDICE_SUB_SECAO, OBSERVACAO, UPDATE_LOCALIZACAO, MOTIVO_FALTA, PULMAO, ID_MOTIVO_FALTA ");
        sql.append("from ROMANEIO_DETALHE where id = ? ORDER BY INDICE_SECAO, INDICE_SUB_SECAO ");

        SQLiteDatabase dbSQLite = conexaoSQLite.getReadableDatabase();

        Cursor cursor = dbSQLite.rawQuery(sql.toString(), new String[] {String.valueOf(idRomaneio)});

        try{
            while(cursor.moveToNext()){
                DetalheRomaneio detalheRomaneio = new DetalheRomaneio();

                detalheRomaneio.setIdRomaneio(cursor.getInt(0));
                detalheRomaneio.setIdProd(cursor.getInt(1));
                detalheRomaneio.setIdSecao(cursor.getInt(2));
                detalheRomaneio.setIdSubSecao(cursor.getInt(3));
                detalheRomaneio.setSecao(cursor.getString(4));
                detalheRomaneio.setSubSecao(cursor.getString(5));
                // The cursor indices follow the SELECT list, not the order of the setter calls.
                // Index 8 is EXIBIR_SECAO, and any value other than "S", NULL included, becomes
                // false.
                detalheRomaneio.setExibirSecao("S".equals(cursor.getString(8)));

                // Column 6 is STATUS. Any value other than "E", "N" or "F", such as an empty
                // string or NULL, becomes NAO_RESOLVIDO.
                if("E".equals(cursor.getString(6))) detalheRomaneio.setSituacaoDetalheRomaneio(SituacaoDetalheRomaneio.RESOLVIDO);
                else if("N".equals(cursor.getString(6))) detalheRomaneio.setSituacaoDetalheRomaneio(SituacaoDetalheRomaneio.NAO_LOCALIZADO);
                else if("F".equals(cursor.getString(6))) detalheRomaneio.setSituacaoDetalheRomaneio(SituacaoDetalheRomaneio.FALTA);
                else detalheRomaneio.setSituacaoDetalheRomaneio(SituacaoDetalheRomaneio.NAO_RESOLVIDO);

                detalheRomaneio.setQtdFalta(cursor.getInt(7));
                detalheRomaneio.setQtd(cursor.getInt(9));
                detalheRomaneio.setDescProd(cursor.getString(10));
                detalheRomaneio.setIndiceSecao(cursor.getInt(11));
                detalheRomaneio.setIndiceSubSecao(cursor.getInt(12));
                detalheRomaneio.setObservacao(cursor.getString(13));
                detalheRomaneio.setUpdateLocalizacao("S".equals(cursor.getString(14)) ? true : false);
                detalheRomaneio.setMotivoFalta(cursor.getString(15));
                detalheRomaneio.setPulmao(cursor.getString(16));
                detalheRomaneio.setIdMotivoFalta(cursor.getInt(17));

                // ObservacaoDAO is called once for each row read, with that row's keys.
                detalheRomaneio.setObservacoes(this.observacaoDAO.getByProdRomaneio(detalheRomaneio.getIdRomaneio(), detalheRomaneio.getIdProd()));

                detalheRomaneioList.add(detalheRomaneio);
            }
        }finally {
            if(cursor != null)
                cursor.close();
            if(dbSQLite != null)
                dbSQLite.close();
        }

        return detalheRomaneioList;
    }

    /**
     * Deletes every row of every ID, not just one list.
     */
    public void deleteAll(){
        SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();

        try{
            dbSQLite.delete(TABLE_NAME, null, null);
        }finally {
            if(dbSQLite != null)
                dbSQLite.close();
        }
    }

    /**
     * Inserts one bean, writing its flags as "S" or "N" and its status with the same codes as
     * updateStatus. The bean's situation must not be null, because the enum switch would throw.
     */
    public boolean salvar(DetalheRomaneio detalheRomaneio){
        boolean resultado = false;

        ContentValues values = new ContentValues();
        values.put("ID", detalheRomaneio.getIdRomaneio());
        values.put("CODPROD", detalheRomaneio.getIdProd());
        values.put("INDICE_SECAO", detalheRomaneio.getIndiceSecao());
        values.put("INDICE_SUB_SECAO", detalheRomaneio.getIndiceSubSecao());
        values.put("SECAO", detalheRomaneio.getIdSecao());
        values.put("DESC_SECAO", detalheRomaneio.getSecao());
        values.put("SUBSECAO", detalheRomaneio.getIdSubSecao());
        values.put("DESC_SUBSECAO", detalheRomaneio.getSubSecao());
        values.put("OBSERVACAO", detalheRomaneio.getObservacao());
        values.put("DESC_PROD", detalheRomaneio.getDescProd());
        values.put("EXIBIR_SECAO", detalheRomaneio.isExibirSecao() ? "S" : "N");
        values.put("QTD", detalheRomaneio.getQtd());
        values.put("UPDATE_LOCALIZACAO", detalheRomaneio.isUpdateLocalizacao() ? "S" : "N");
        values.put("PULMAO", detalheRomaneio.getPulmao());

        switch (detalheRomaneio.getSituacaoDetalheRomaneio()){
            case RESOLVIDO:
                values.put("STATUS", "E");
                break;
            case NAO_RESOLVIDO:
                values.put("STATUS", "");
                break;
            case FALTA:
                values.put("STATUS", "F");
                // QTD_FALTA is written only for FALTA. For any other status the column keeps its
                // table default.
                values.put("QTD_FALTA", detalheRomaneio.getQtdFalta());
                break;
            case NAO_LOCALIZADO:
                values.put("STATUS", "N");
                break;
        }

        SQLiteDatabase dbSQLite = conexaoSQLite.getWritableDatabase();

        try{
            // insert returns the new row id, or -1 on failure, so success means a positive id.
            resultado = dbSQLite.insert(TABLE_NAME, null, values) > 0;
        }finally {
            if(dbSQLite != null)
                dbSQLite.close();
        }

        return resultado;
    }
}
