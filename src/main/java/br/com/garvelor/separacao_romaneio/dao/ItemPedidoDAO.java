/*
 * Stores ITENS_PEDIDO rows grouped by ID_PEDIDO, with ID as each row's own key. salvar inserts an
 * item when its id is 0 and otherwise updates the row with that id. getByIdPedido rebuilds
 * ItemPedido beans and decodes STATUS_SEPARACAO with the same one-letter codes used for detail
 * rows. qtdItensNaoResolvidos counts the items still at the empty status, delete removes every
 * item of a pedido, and updateObsConferente changes one item's OBS_CONFERENTE. Each method
 * resolves the connection through the Activity's Repositorio application.
 */
package br.com.garvelor.separacao_romaneio.dao;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.garvelor.separacao_romaneio.beans.ItemPedido;
import br.com.garvelor.separacao_romaneio.enuns.SituacaoDetalheRomaneio;
import br.com.garvelor.separacao_romaneio.util.Repositorio;

import java.util.ArrayList;
import java.util.List;

public class ItemPedidoDAO {
    private Context contexto;
    private final String tableName = "ITENS_PEDIDO";
    private Repositorio repositorio;
    /**
     * Holds the message of the last exception caught by delete or salvar. A later success does not
     * clear it.
     */
    private String error;

    /**
     * The Context must be an Activity whose Application is a Repositorio, or the cast throws
     * ClassCastException.
     */
    public ItemPedidoDAO(Context contexto){
        this.contexto = contexto;
        this.repositorio = (Repositorio)((Activity)contexto).getApplication();
    }

    /**
     * Finds the row by pedido and NITEM rather than by ID. The values are bound as parameters, and
     * execSQL reports no row count, so a missing item gives no signal.
     */
    public void updateObsConferente(int idPedido, int nitem, String obsConferente){
        SQLiteDatabase dbSQLite = ((Repositorio)((Activity)this.contexto).getApplication()).getConexao().getWritableDatabase();

        try{
            StringBuffer sql = new StringBuffer();
            sql.append("UPDATE ITENS_PEDIDO set OBS_CONFERENTE = ? ");
            sql.append("where id_pedido = ? and nitem = ?           ");

            dbSQLite.execSQL(sql.toString(), new String[]{obsConferente, String.valueOf(idPedido), String.valueOf(nitem)});
        }finally {
            if(dbSQLite != null)
                dbSQLite.close();
        }

    }

    /**
     * Returns true when at least one item was deleted. A thrown exception is stored in error, and
     * the method then returns false.
     */
    public boolean delete(int idPedido){
        boolean resultado = false;

        SQLiteDatabase dbSQLite = ((Repositorio)((Activity)this.contexto).getApplication()).getConexao().getWritableDatabase();

        try{
            resultado = dbSQLite.delete(tableName, "id_pedido = ?", new String[] {
                    String.valueOf(idPedido)
            })>0;

        }catch (Exception ex){
            this.error = ex.getMessage();
        }finally {
            if(dbSQLite != null)
                dbSQLite.close();
        }

        return resultado;
    }

    /**
     * Counts only items whose STATUS_SEPARACAO equals the empty string. NULL is not counted,
     * because NULL = '' is not true in SQL. Example: statuses "E", "", "F", "" give 2. Returns 0
     * when the pedido has no items.
     */
    public int qtdItensNaoResolvidos(int idPedido){
        int qtd = 0;

        StringBuffer sql = new StringBuffer();
        sql.append(" Select count(*) as qtd  ");
        sql.append(" from itens_pedido where id_pedido = ?  ");
        sql.append(" and STATUS_SEPARACAO = ''  ");

        SQLiteDatabase dbSQLite = ((Repositorio)((Activity) this.contexto).getApplication()).getConexao().getReadableDatabase();

        Cursor cursor = dbSQLite.rawQuery(sql.toString(), new String[]{
                String.valueOf(idPedido)
        });

        if(cursor.moveToFirst()){
            qtd = cursor.getInt(0);
        }

        cursor.close();

        return qtd;
    }

    /**
     * Returns every item of a pedido in the order the database gives, which is unspecified because
     * there is no ORDER BY.
     */
    public List<ItemPedido> getByIdPedido(int idPedido){
        List<ItemPedido> itens = new ArrayList<ItemPedido>();
        SQLiteDatabase dbSQLite = ((Repositorio)((Activity) this.contexto).getApplication()).getConexao().getReadableDatabase();

        StringBuffer sql = new StringBuffer();
        sql.append("Select ID, ID_PEDIDO, COD_PROD, DESCRICAO, OBSERVACAO, QTDE, QTD_FALTA,                   ");
        sql.append("STATUS_SEPARACAO, ITEM_SEPARADO, NITEM, OBS_CONFERENTE, SECAO, SUB_SECAO, ID_MOTIVO_FALTA ");
        sql.append("from itens_pedido where id_pedido = ?                                                     ");

        Cursor cursor = dbSQLite.rawQuery(sql.toString(), new String[] {
                String.valueOf(idPedido)
        });

        try{
            while (cursor.moveToNext()){
                ItemPedido itemPedido = new ItemPedido();
                itemPedido.setId(cursor.getInt(0));
                itemPedido.setIdPedido(cursor.getInt(1));
                itemPedido.setCodProd(cursor.getInt(2));
                itemPedido.setDescProd(cursor.getString(3));
                itemPedido.setObservacao(cursor.getString(4));
                itemPedido.setQtde(cursor.getInt(5));
                itemPedido.setQtdFalta(cursor.getInt(6));
                itemPedido.setNitem(cursor.getInt(9));
                itemPedido.setObsConferente(cursor.getString(10));
                // Index 8 is ITEM_SEPARADO, read out of sequence. Only "S" becomes true.
                itemPedido.setItemSeparado("S".equals(cursor.getString(8)));

                // Index 7 is STATUS_SEPARACAO. A value outside the four codes matches no case and
                // leaves the bean's status as it was built.
                switch (cursor.getString(7)){
                    case "N":
                        itemPedido.setStatusSeparacao(SituacaoDetalheRomaneio.NAO_LOCALIZADO);
                        break;
                    case "E":
                        itemPedido.setStatusSeparacao(SituacaoDetalheRomaneio.RESOLVIDO);
                        break;
                    case "F":
                        itemPedido.setStatusSeparacao(SituacaoDetalheRomaneio.FALTA);
                        break;
                    case "":
                        itemPedido.setStatusSeparacao(SituacaoDetalheRomaneio.NAO_RESOLVIDO);
                        break;
                }

                itemPedido.setSecao(cursor.getString(11));
                itemPedido.setSubSecao(cursor.getString(12));
                itemPedido.setIdMotivoFalta(cursor.getInt(13));

                itens.add(itemPedido);
            }
        }finally {
            if(dbSQLite != null)
                dbSQLite.close();

            if(cursor != null)
                cursor.close();
        }

        return itens;
    }

    /**
     * Saves one item. It inserts when the id is 0 and updates the row with that id otherwise.
     */
    public boolean salvar(ItemPedido itemPedido){
        boolean resultado = false;
        SQLiteDatabase dbSQLite = ((Repositorio)((Activity)this.contexto).getApplication()).getConexao().getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("ID_PEDIDO", itemPedido.getIdPedido());
        values.put("COD_PROD", itemPedido.getCodProd());
        values.put("DESCRICAO", itemPedido.getDescProd());
        values.put("OBSERVACAO", itemPedido.getObservacao());
        values.put("QTDE", itemPedido.getQtde());
        values.put("QTD_FALTA", itemPedido.getQtdFalta());
        values.put("NITEM", itemPedido.getNitem());
        values.put("OBS_CONFERENTE", itemPedido.getObsConferente());
        values.put("ITEM_SEPARADO", itemPedido.isItemSeparado() ? "S" : "N");
        values.put("SECAO", itemPedido.getSecao());
        values.put("SUB_SECAO", itemPedido.getSubSecao());
        values.put("ID_MOTIVO_FALTA", itemPedido.getIdMotivoFalta());

        // Writes the codes that getByIdPedido reads back. The bean's status must not be null,
        // because the enum switch would throw.
        switch (itemPedido.getStatusSeparacao()){
            case RESOLVIDO:
                values.put("STATUS_SEPARACAO", "E");
                break;
            case FALTA:
                values.put("STATUS_SEPARACAO", "F");
                break;
            case NAO_LOCALIZADO:
                values.put("STATUS_SEPARACAO", "N");
                break;
            case NAO_RESOLVIDO:
                values.put("STATUS_SEPARACAO", "");
                break;
        }

        try{
            // When the id is 0, success means a positive new row id. Otherwise success means at
            // least one updated row. Any exception sets error and leaves the result false.
            resultado = itemPedido.getId() == 0 ? dbSQLite.insert(tableName, null, values) > 0 :
                    dbSQLite.update(tableName, values, "id = ?",  new String[] {
                            String.valueOf(itemPedido.getId())
                    }) > 0;

        }catch(Exception ex){
            this.error = ex.getMessage();
        }finally {
            if(dbSQLite != null)
                dbSQLite.close();
        }

        return resultado;
    }
}
