/*
 * Persists and reads PEDIDOS_ROMANEIO rows as Pedido objects, storing boolean flags as "S"/"N"
 * text. Each method takes the connection helper from the Activity's Repositorio application, opens
 * its own database handle and closes it before returning. The two readers also fill each order's
 * item list through ItemPedidoDAO, calling it once per order found. The write methods turn
 * exceptions into a false result and keep the message in the error field;
 * gravaDataInicioConferencia drops them. salvar inserts or updates depending on the local ID.
 */
package br.com.garvelor.separacao_romaneio.dao;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.garvelor.separacao_romaneio.beans.Pedido;
import br.com.garvelor.separacao_romaneio.database.ConSQLite;
import br.com.garvelor.separacao_romaneio.util.Repositorio;
import br.com.garvelor.separacao_romaneio.util.Util;

import java.util.ArrayList;
import java.util.List;

public class PedidoDAO {
    private Context contexto;
    private Repositorio repositorio;
    private final String tableName = "PEDIDOS_ROMANEIO";
    private ItemPedidoDAO itemPedidoDAO;

    /**
     * Holds the message of the last exception caught by delete, deleteByIdRomaneio or salvar. It
     * is never cleared after a success, so it can still hold an older message.
     */
    private String error;

    /**
     * The context must be an Activity whose Application is a Repositorio. The same context is
     * passed on to the ItemPedidoDAO used when items are loaded.
     */
    public PedidoDAO(Context contexto) {
        this.contexto = contexto;
        itemPedidoDAO = new ItemPedidoDAO(contexto);
        this.repositorio = (Repositorio) ((Activity) contexto).getApplication();
    }

    /**
     * Counts the romaneio's orders whose ENVIADO is not 'S'. In SQL, NULL <> 'S' is not true, so
     * rows with a null ENVIADO are not counted: with ENVIADO values S, N and NULL the result is 1.
     */
    public int getQtdNaoFinalizado(int idRomaneio) {
        //conexao
        ConSQLite conexao = ((Repositorio) ((Activity) contexto).getApplication()).getConexao();
        SQLiteDatabase dbSQLite = conexao.getReadableDatabase();

        // Buscando
        String sql = "Select count(*) as qtd from PEDIDOS_ROMANEIO where ENVIADO <> 'S' and id_romaneio = ? ";
        Cursor cursor = dbSQLite.rawQuery(sql, new String[]{String.valueOf(idRomaneio)});

        try {
            // count(*) always returns exactly one row, so the fallback 0 is reached only if that
            // row is missing.
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
            return 0;
        } finally {
            // fechando cursor e banco de dados
            cursor.close();
            dbSQLite.close();

        }
    }

    /**
     * True as soon as at least one order row refers to the romaneio.
     */
    public boolean isExistePedidoPorRomaneio(int idRomaneio) {
        //conexao
        ConSQLite conexao = ((Repositorio) ((Activity) contexto).getApplication()).getConexao();
        SQLiteDatabase dbSQLite = conexao.getReadableDatabase();

        // Buscando
        String sql = "Select count(*) as qtd from PEDIDOS_ROMANEIO where id_romaneio = ?";
        Cursor cursor = dbSQLite.rawQuery(sql, new String[]{String.valueOf(idRomaneio)});

        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(0) > 0;
            }
            return false;

        } finally {
            // fechando cursor e banco de dados
            cursor.close();
            dbSQLite.close();

        }
    }

    /**
     * Matches the id_pedido column, not the ID column that salvar uses to decide between update
     * and insert.
     */
    public boolean isExistePedido(int idPedido) {
        //conexao
        ConSQLite conexao = ((Repositorio) ((Activity) contexto).getApplication()).getConexao();
        SQLiteDatabase dbSQLite = conexao.getReadableDatabase();

        // Buscando
        String sql = "Select count(*) as qtd from PEDIDOS_ROMANEIO where id_pedido = ?";
        Cursor cursor = dbSQLite.rawQuery(sql, new String[]{String.valueOf(idPedido)});

        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(0) > 0;
            }
            return false;

        } finally {
            // fechando cursor e banco de dados
            cursor.close();
            dbSQLite.close();

        }
    }


    /**
     * Removes every row with this id_pedido and returns true if at least one was removed. The
     * inner finally closes the handle before the outer catch records the error message.
     */
    public boolean delete(int idPedido) {
        ConSQLite conexao = ((Repositorio) ((Activity) contexto).getApplication()).getConexao();
        SQLiteDatabase dbSQLite = conexao.getWritableDatabase();
        boolean deletado;

        try {
            try {
                String where = "id_pedido = ?";
                String[] params = new String[]{String.valueOf(idPedido)};
                deletado = (dbSQLite.delete(tableName, where, params) > 0);
            } finally {
                dbSQLite.close();
            }
        } catch (Exception e) {
            error = e.getMessage();
            deletado = false;
        }
        return deletado;
    }

    /**
     * Removes all orders of the romaneio. It returns false both on error and when the romaneio had
     * no orders, and error is only set in the first case.
     */
    public boolean deleteByIdRomaneio(int idRomaneio) {
        ConSQLite conexao = ((Repositorio) ((Activity) contexto).getApplication()).getConexao();
        SQLiteDatabase dbSQLite = conexao.getWritableDatabase();
        boolean deletado;

        try {
            try {
                String where = "id_romaneio = ?";
                String[] params = new String[]{String.valueOf(idRomaneio)};
                deletado = (dbSQLite.delete(tableName, where, params) > 0);
            } finally {
                dbSQLite.close();
            }
        } catch (Exception e) {
            error = e.getMessage();
            deletado = false;
        }
        return deletado;
    }

    /**
     * Writes the start-of-check date exactly as the text passed in. The getBy methods later parse
     * it with Util.strToTimeStamp, so it must be in the format that method reads. Nothing is
     * returned and exceptions are ignored, so the caller cannot tell whether a row was changed.
     */
    public void gravaDataInicioConferencia(int idPedido, String dtInicioConferencia) {
        ConSQLite conexao = ((Repositorio) ((Activity) contexto).getApplication()).getConexao();
        SQLiteDatabase dbSQLite = conexao.getWritableDatabase();

        try {
            try {
                ContentValues valoresPedido = new ContentValues();
                // populando o contentvalues a ser updatado
                valoresPedido.put("DT_INI_CONF", dtInicioConferencia);

                //chave do registro a ser alterado
                String where = "id_pedido = ?";
                String[] whereArgs = new String[]{String.valueOf(idPedido)};

                //comando de atualização
                dbSQLite.update(tableName, valoresPedido, where, whereArgs);
            } finally {
                dbSQLite.close();
            }
        } catch (Exception ignore) {
        }
    }


    public boolean salvar(Pedido pedido) {
        ContentValues valores = new ContentValues();

        // ID is left out of the values, so insert lets SQLite assign it and update never changes
        // it.
        valores.put("ID_PEDIDO", pedido.getIdPedido());
        valores.put("ID_ROMANEIO", pedido.getIdRomaneio());
        valores.put("QTD_PECAS", pedido.getQtdPecas());
        valores.put("NOME_CLIENTE", pedido.getNomeCliente());
        valores.put("CIDADE", pedido.getCidade());
        valores.put("VOLUMES", pedido.getVolumes());
        // Flags are written as "S" or "N" and read back by comparing with "S".
        valores.put("FINALIZADO", pedido.isFinalizado() ? "S" : "N");
        valores.put("UF", pedido.getUf());
        valores.put("ETIQUETA", pedido.isEtiqueta() ? "S" : "N");
        valores.put("ENVIADO", pedido.isEnviado() ? "S" : "N");
        valores.put("NOME_VENDEDOR", pedido.getNomeVendedor());
        valores.put("FONE_VENDEDOR", pedido.getFoneVendedor());
        // OBSERVACAO is only sent when it is not empty. On update, an empty observation therefore
        // keeps the stored text: a row holding "frágil" still holds it after saving a Pedido whose
        // observacao is "".
        if (pedido.getObservacao() != null && !"".equals(pedido.getObservacao())) {
            valores.put("OBSERVACAO", pedido.getObservacao());
        }

        //conexao
        ConSQLite conexao = ((Repositorio) ((Activity) contexto).getApplication()).getConexao();
        SQLiteDatabase bancoDados = conexao.getWritableDatabase();

        boolean sucesso;

        try {
            try {
                // verificar se está salvando novo... ou alterando
                if (pedido.getId() == 0) {
                    // An id of 0 means a new record. insert returns -1 on failure, so only a
                    // positive id counts as success.
                    long id = bancoDados.insert(tableName, null, valores);
                    sucesso = (id > 0);
                } else {
                    // alterando
                    String where = "id = ?";
                    String[] params = new String[]{String.valueOf(pedido.getId())};
                    // A nonzero local id updates that row. If no row has this ID, the result is
                    // false and nothing is inserted.
                    sucesso = (bancoDados.update(tableName, valores, where, params) > 0);
                }
            } finally {
                //fechando o banco de dados.
                bancoDados.close();
            }
        } catch (Exception e) {
            error = e.getMessage();
            sucesso = false;
        }
        return sucesso;
    }

    /**
     * Returns the romaneio's orders in cursor order, each with its item list loaded. The list is
     * empty when the romaneio has no orders.
     */
    public List<Pedido> getByIdRomaneio(int idRomaneio) {
        List<Pedido> pedidosList = new ArrayList<>();
        StringBuffer sql = new StringBuffer();
        sql.append("Select ID, ID_PEDIDO, ID_ROMANEIO, QTD_PECAS, NOME_CLIENTE, CIDADE, UF, FINALIZADO, VOLUMES, DT_INI_CONF, OBSERVACAO, ENVIADO, ETIQUETA, NOME_VENDEDOR, FONE_VENDEDOR from PEDIDOS_ROMANEIO ");
        sql.append("where id_romaneio = ?");

        //conexao
        ConSQLite conexao = ((Repositorio) ((Activity) contexto).getApplication()).getConexao();
        SQLiteDatabase dbSQLite = conexao.getReadableDatabase();

        // Buscando
        Cursor cursor = dbSQLite.rawQuery(sql.toString(), new String[]{String.valueOf(idRomaneio)});

        try {
            while (cursor.moveToNext()) {
                Pedido pedido = new Pedido();
                // Indexes 0 to 14 follow the select list; a change to the query must be matched
                // here.
                pedido.setId(cursor.getInt(0));
                pedido.setIdPedido(cursor.getInt(1));
                pedido.setIdRomaneio(cursor.getInt(2));
                pedido.setQtdPecas(cursor.getInt(3));
                pedido.setNomeCliente(cursor.getString(4));
                pedido.setCidade(cursor.getString(5));
                pedido.setUf(cursor.getString(6));
                // Any FINALIZADO value other than "S", including null, maps to false.
                pedido.setFinalizado("S".equals(cursor.getString(7)));
                pedido.setVolumes(cursor.getInt(8));
                // A null or empty DT_INI_CONF leaves the date unset instead of parsing it.
                if (cursor.getString(9) != null && !"".equals(cursor.getString(9))) {
                    pedido.setDtInicioConferencia(Util.strToTimeStamp(cursor.getString(9)));
                }
                // Nullable columns are normalised: observacao and the seller fields become "", and
                // enviado and etiqueta become false. NOME_CLIENTE, CIDADE and UF are copied as
                // read, so they can still be null.
                if (cursor.getString(10) != null && !"".equals(cursor.getString(10))) {
                    pedido.setObservacao(cursor.getString(10));
                } else {
                    pedido.setObservacao("");
                }
                if (cursor.getString(11) != null) {
                    pedido.setEnviado("S".equals(cursor.getString(11)));
                } else {
                    pedido.setEnviado(false);
                }
                if (cursor.getString(12) != null) {
                    pedido.setEtiqueta("S".equals(cursor.getString(12)));
                } else {
                    pedido.setEtiqueta(false);
                }
                if (cursor.getString(13) != null) {
                    pedido.setNomeVendedor(cursor.getString(13));
                } else {
                    pedido.setNomeVendedor("");
                }
                if (cursor.getString(14) != null) {
                    pedido.setFoneVendedor(cursor.getString(14));
                } else {
                    pedido.setFoneVendedor("");
                }
                // Items are fetched by id_pedido while this cursor is still open, one
                // ItemPedidoDAO call per order.
                pedido.setItensPedidoList(itemPedidoDAO.getByIdPedido(pedido.getIdPedido()));
                pedidosList.add(pedido);
            }

        } finally {
            cursor.close();
            dbSQLite.close();
        }
        return pedidosList;
    }

    /**
     * When no row matches, the result is a Pedido from the no-arg constructor, not null. If
     * several rows share the id_pedido, only the first is used.
     */
    public Pedido getByIdPedido(int idPedido) {
        Pedido pedido = new Pedido();
        StringBuffer sql = new StringBuffer();
        sql.append("Select ID, ID_PEDIDO, ID_ROMANEIO, QTD_PECAS, NOME_CLIENTE, CIDADE, UF, FINALIZADO, ");
        sql.append("VOLUMES, DT_INI_CONF, OBSERVACAO, ENVIADO, ETIQUETA, NOME_VENDEDOR, FONE_VENDEDOR from PEDIDOS_ROMANEIO ");
        sql.append("where id_pedido = ?");
        //conexao
        ConSQLite conexao = ((Repositorio) ((Activity) contexto).getApplication()).getConexao();
        SQLiteDatabase dbSQLite = conexao.getReadableDatabase();

        // Buscando
        Cursor cursor = dbSQLite.rawQuery(sql.toString(), new String[]{String.valueOf(idPedido)});

        try {
            if (cursor.moveToFirst()) {
                pedido.setId(cursor.getInt(0));
                pedido.setIdPedido(cursor.getInt(1));
                pedido.setIdRomaneio(cursor.getInt(2));
                pedido.setQtdPecas(cursor.getInt(3));
                pedido.setNomeCliente(cursor.getString(4));
                pedido.setCidade(cursor.getString(5));
                pedido.setUf(cursor.getString(6));
                pedido.setFinalizado("S".equals(cursor.getString(7)));
                pedido.setVolumes(cursor.getInt(8));
                if (cursor.getString(9) != null && !"".equals(cursor.getString(9))) {
                    pedido.setDtInicioConferencia(Util.strToTimeStamp(cursor.getString(9)));
                }
                if (cursor.getString(10) != null && !"".equals(cursor.getString(10))) {
                    pedido.setObservacao(cursor.getString(10));
                } else {
                    pedido.setObservacao("");
                }
                if (cursor.getString(11) != null) {
                    pedido.setEnviado("S".equals(cursor.getString(11)));
                } else {
                    pedido.setEnviado(false);
                }
                if (cursor.getString(12) != null) {
                    pedido.setEtiqueta("S".equals(cursor.getString(12)));
                } else {
                    pedido.setEtiqueta(false);
                }
                if (cursor.getString(13) != null) {
                    pedido.setNomeVendedor(cursor.getString(13));
                } else {
                    pedido.setNomeVendedor("");
                }
                if (cursor.getString(14) != null) {
                    pedido.setFoneVendedor(cursor.getString(14));
                } else {
                    pedido.setFoneVendedor("");
                }

                // The item list is loaded only when a row was found; otherwise the empty Pedido is
                // returned without items.
                pedido.setItensPedidoList(itemPedidoDAO.getByIdPedido(pedido.getIdPedido()));
            }

        } finally {
            // fechando cursor e banco de dados
            cursor.close();
            dbSQLite.close();

        }
        return pedido;
    }

}
