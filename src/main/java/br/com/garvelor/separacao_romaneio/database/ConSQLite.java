/*
 * Owns the app's local SQLite database file as one shared helper. getInstance builds the helper
 * once; Android's SQLiteOpenHelper then calls onCreate on a fresh file, or onUpgrade when the
 * stored schema version is below DB_VERSION. onCreate builds every table through the private
 * createTb methods, each of which assembles and runs one CREATE TABLE IF NOT EXISTS statement.
 * onUpgrade replays a fixed list of ALTER TABLE and create calls, each guarded on its own, so an
 * older install ends up with the columns a fresh install gets. No foreign keys are declared, so
 * tables are linked only by shared id columns such as ID_ROMANEIO and ID_PEDIDO.
 */
package br.com.garvelor.separacao_romaneio.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ConSQLite extends SQLiteOpenHelper {


    /**
     * The single shared helper, which stays null until the first getInstance call.
     */
    private static ConSQLite conSQLite = null;
    private static Context context;
    private static final String DB_NAME   = "separacao.db"; //$NON-NLS-1$
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing install the next
     * time the database is opened. A fresh install gets this version straight from onCreate and
     * never runs onUpgrade, so any new column must appear both in its create method and as a
     * guarded ALTER in onUpgrade.
     */
    private static final int DB_VERSION = 16;

    /**
     * Builds the helper on the first call with that call's context. Later calls return the same
     * object whatever context they pass.
     */
    public static ConSQLite getInstance(Context contexto) {
        // Overwritten on every call, though the helper itself keeps the context it was built with
        // on the first call.
        context = contexto;

        if (conSQLite == null) {
            conSQLite = new ConSQLite(contexto, DB_NAME, null, DB_VERSION);
        }
        return conSQLite;
    }

    /**
     * Private so that instances come only through getInstance.
     */
    private ConSQLite(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase dbSQLite) {

        // Runs only on a brand-new database file. The order of these calls carries no dependency
        // because no table references another through a constraint.
        createTbConfig(dbSQLite);
        createTbRomaneio(dbSQLite);
        createTbDetRomaneio(dbSQLite);
        createTbCarrinhos(dbSQLite);
        createTbObsDetalheRomaneio(dbSQLite);
        createTbRomaneioConferente(dbSQLite);
        createTbCarrinhosConferente(dbSQLite);
        createTbPedidosRomaneio(dbSQLite);
        createTbItensPedido(dbSQLite);
        createTbMotivoFalta(dbSQLite);
        createTbSecoes(dbSQLite);
        createTbSubSecoes(dbSQLite);

    }

    @Override
    public void onUpgrade(SQLiteDatabase dbSQLite, int oldVersion, int newVersion) {
        // Each step sits in its own try so that an error, such as SQLite rejecting a column that
        // already exists, is only logged and the later steps still run. The steps ignore
        // oldVersion and newVersion, so every upgrade replays the whole list. For example,
        // upgrading a database whose PEDIDOS_ROMANEIO already has OBSERVACAO makes that step fail
        // and log, while the ENVIADO step and everything after it still run.
        try {
            // SQLite matches table names without regard to case, so itens_pedido here is the same
            // table as ITENS_PEDIDO. Existing rows get NULL in the new column because no default
            // is given.
            dbSQLite.execSQL("alter table itens_pedido add column ID_MOTIVO_FALTA INTEGER");
        } catch (Exception ex) {
            Log.e("_DBERROR_", ex.getMessage());
        }
        try {
            dbSQLite.execSQL("alter table itens_pedido add column OBS_CONFERENTE TEXT");
        } catch (Exception ex) {
            Log.e("_DBERROR_", ex.getMessage());
        }

        try {
            dbSQLite.execSQL("alter table PEDIDOS_ROMANEIO add column OBSERVACAO TEXT");
        } catch (Exception ex) {
            Log.e("_DBERROR_", ex.getMessage());
        }

        try {
            dbSQLite.execSQL("alter table PEDIDOS_ROMANEIO add column ENVIADO CHAR(1) ");
        } catch (Exception ex) {
            Log.e("_DBERROR_", ex.getMessage());
        }

        try {
            dbSQLite.execSQL("alter table PEDIDOS_ROMANEIO add column ETIQUETA CHAR(1) ");
        } catch (Exception ex) {
            Log.e("_DBERROR_", ex.getMessage());
        }
        try {
            dbSQLite.execSQL("alter table PEDIDOS_ROMANEIO add column ETIQUETA CHAR(1) ");
        } catch (Exception ex) {
            Log.e("_DBERROR_", ex.getMessage());
        }
        try {
            dbSQLite.execSQL("alter table ITENS_PEDIDO add column SECAO VARCHAR(100) ");
        } catch (Exception ex) {
            Log.e("_DBERROR_", ex.getMessage());
        }
        try {
            dbSQLite.execSQL("alter table ITENS_PEDIDO add column SUB_SECAO VARCHAR(20) ");
        } catch (Exception ex) {
            Log.e("_DBERROR_", ex.getMessage());
        }
        try {

            dbSQLite.execSQL("alter table ROMANEIO_DETALHE add column MOTIVO_FALTA Varchar(155) ");
        } catch (Exception ex) {
            Log.e("_DBERROR_", ex.getMessage());
        }
        try {
            dbSQLite.execSQL("alter table ROMANEIO_DETALHE add column PULMAO Char(1) ");
        } catch (Exception ex) {
            Log.e("_DBERROR_", ex.getMessage());
        }
        // Creates MOTIVOS_FALTA for databases that lack it. IF NOT EXISTS turns the call into a
        // no-op where the table is already there.
        try {

            createTbMotivoFalta(dbSQLite);

        } catch (Exception ex) {
            Log.e("_DBERROR_", ex.getMessage());
        }

        try {
            dbSQLite.execSQL("alter table ROMANEIO_DETALHE add column ID_MOTIVO_FALTA INTEGER ");
        } catch (Exception ex) {
            Log.e("_DBERROR_", ex.getMessage());
        }

        try {
            dbSQLite.execSQL("alter table PEDIDOS_ROMANEIO add column NOME_VENDEDOR VARCHAR(155) ");
        } catch (Exception ex) {
            Log.e("_DBERROR_", ex.getMessage());
        }

        try {
            dbSQLite.execSQL("alter table PEDIDOS_ROMANEIO add column FONE_VENDEDOR VARCHAR(40) ");
        } catch (Exception ex) {
            Log.e("_DBERROR_", ex.getMessage());
        }

        // Both creates share one try, so if SECOES fails, SUB_SECOES is skipped for this upgrade
        // and waits for the next one.
        try {
            createTbSecoes(dbSQLite);
            createTbSubSecoes(dbSQLite);
        } catch (Exception ex) {
            Log.e("_DBERROR_", ex.getMessage());
        }




    }

    /**
     * The trailing space on each fragment keeps tokens apart once the buffer is joined into one
     * statement. The square brackets quote the column names for SQLite.
     */
    private void createTbConfig(SQLiteDatabase dbSQLite) {
        final StringBuffer sql = new StringBuffer();

        sql.append("CREATE TABLE IF NOT EXISTS CONFIG "); //$NON-NLS-1$
        sql.append("( "); //$NON-NLS-1$
        sql.append("[ID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "); //$NON-NLS-1$
        sql.append("[IP] Varchar(40), "); //$NON-NLS-1$
        sql.append("[PORTA] Integer, [ID_MESA] INTEGER "); //$NON-NLS-1$

        sql.append(") "); //$NON-NLS-1$

        dbSQLite.execSQL(sql.toString());

    }

    /**
     * ID_ROMANEIO is a plain column, separate from the autoincrement ID, so the same ID_ROMANEIO
     * value can appear in more than one row. Nothing in the schema enforces uniqueness.
     */
    private void createTbRomaneioConferente(final SQLiteDatabase dbSQLite) {
        final StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE IF NOT EXISTS ROMANEIOS_CONFERENTE ");
        sql.append("( ");
        sql.append("[ID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
        sql.append("[ID_ROMANEIO] Integer, ");
        sql.append("[SEPARADOR] VARCHAR(155), ");
        sql.append("[PRIORIDADE] Char(1), ");
        sql.append("[QTD_ITENS] Integer, ");
        sql.append("[QTD_PEDIDOS] Integer, ");
        sql.append("[FINALIZADO] CHAR(1) ");

        sql.append(") "); //$NON-NLS-1$

        dbSQLite.execSQL(sql.toString());
    }

    private void createTbRomaneio(final SQLiteDatabase dbSQLite) {
        final StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE IF NOT EXISTS ROMANEIOS "); //$NON-NLS-1$
        sql.append("( "); //$NON-NLS-1$
        sql.append("[ID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "); //$NON-NLS-1$
        // SQLite gives a declared type of DATE NUMERIC affinity, and Varchar(20) TEXT affinity
        // without enforcing the length. These columns therefore accept whatever values callers
        // store.
        sql.append("[DT_INI_SEPARACAO] DATE, "); //$NON-NLS-1$
        sql.append("[HORA_INI_SEPARACAO] Varchar(20), "); //$NON-NLS-1$
        sql.append("[PRIORIDADE] Char(1), "); //$NON-NLS-1$
        sql.append("[FINALIZADO] Char(1), "); //$NON-NLS-1$
        sql.append("[ID_ROMANEIO] Integer, "); //$NON-NLS-1$
        sql.append("[ID_SEPARADOR] Integer, "); //$NON-NLS-1$
        sql.append("[TRANSMITIDO] CHAR(1) "); //$NON-NLS-1$

        sql.append(") "); //$NON-NLS-1$

        dbSQLite.execSQL(sql.toString());
    }

    /**
     * ROMANEIO_DETALHE declares no primary key. ID is NOT NULL but may repeat, and rows are told
     * apart only by SQLite's hidden rowid. Any insert must supply CODPROD, DESC_PROD and all six
     * section fields, or it fails on the NOT NULL constraints.
     */
    private void createTbDetRomaneio(final SQLiteDatabase dbSQLite) {
        final StringBuffer sql = new StringBuffer();

        sql.append("CREATE TABLE IF NOT EXISTS ROMANEIO_DETALHE( "); //$NON-NLS-1$
        sql.append("[ID] INTEGER NOT NULL, "); //$NON-NLS-1$
        sql.append("[CODPROD] INTEGER NOT NULL, "); //$NON-NLS-1$
        sql.append("[DESC_PROD] VARCHAR(155) NOT NULL, "); //$NON-NLS-1$
        sql.append("[SECAO] INTEGER NOT NULL, "); //$NON-NLS-1$
        sql.append("[SUBSECAO] INTEGER NOT NULL, "); //$NON-NLS-1$
        sql.append("[INDICE_SECAO] INTEGER NOT NULL, "); //$NON-NLS-1$
        sql.append("[INDICE_SUB_SECAO] INTEGER NOT NULL, "); //$NON-NLS-1$
        sql.append("[DESC_SECAO] Varchar(100) NOT NULL, "); //$NON-NLS-1$
        sql.append("[OBSERVACAO] Varchar(155), "); //$NON-NLS-1$
        sql.append("[DESC_SUBSECAO] Varchar(100) NOT NULL, "); //$NON-NLS-1$
        // MOTIVO_FALTA, PULMAO and ID_MOTIVO_FALTA are also added by onUpgrade. Keep both places
        // in step when changing them.
        sql.append("[MOTIVO_FALTA] Varchar(155), "); //$NON-NLS-1$
        sql.append("[PULMAO] Char(1), "); //$NON-NLS-1$
        sql.append("[STATUS] Char(1), "); //$NON-NLS-1$
        sql.append("[QTD] INTEGER, [QTD_FALTA] INTEGER, [EXIBIR_SECAO] CHAR(1), [update_localizacao] CHAR(1), "); //$NON-NLS-1$
        sql.append("[ID_MOTIVO_FALTA] INTEGER) "); //$NON-NLS-1$

        dbSQLite.execSQL(sql.toString());
    }

    /**
     * Same layout as CARRINHOS_CONFERENTE but a separate table, so rows written here are not seen
     * there.
     */
    private void createTbCarrinhos(final SQLiteDatabase dbSQLite) {
        final StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE IF NOT EXISTS CARRINHOS( "); //$NON-NLS-1$
        sql.append("[ID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "); //$NON-NLS-1$
        sql.append("[NUMERO] INTEGER NOT NULL, "); //$NON-NLS-1$
        sql.append("[ID_ROMANEIO] INTEGER NOT NULL "); //$NON-NLS-1$

        sql.append(") "); //$NON-NLS-1$

        dbSQLite.execSQL(sql.toString());
    }

    private void createTbCarrinhosConferente(final SQLiteDatabase dbSQLite) {
        final StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE IF NOT EXISTS CARRINHOS_CONFERENTE( "); //$NON-NLS-1$
        sql.append("[ID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "); //$NON-NLS-1$
        sql.append("[NUMERO] INTEGER NOT NULL, "); //$NON-NLS-1$
        sql.append("[ID_ROMANEIO] INTEGER NOT NULL "); //$NON-NLS-1$

        sql.append(") "); //$NON-NLS-1$

        dbSQLite.execSQL(sql.toString());
    }

    /**
     * The autoincrement ID is distinct from ID_SECAO, and both INDICE and ID_SECAO must be
     * supplied on insert.
     */
    private void createTbSecoes(final SQLiteDatabase dbSQLite) {
        final StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE IF NOT EXISTS SECOES( "); //$NON-NLS-1$
        sql.append("[ID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "); //$NON-NLS-1$
        sql.append("[DESCRICAO] VARCHAR(155) NOT NULL, "); //$NON-NLS-1$
        sql.append("[INDICE] INTEGER NOT NULL, "); //$NON-NLS-1$
        sql.append("[ID_SECAO] INTEGER NOT NULL "); //$NON-NLS-1$
        sql.append(") "); //$NON-NLS-1$
        dbSQLite.execSQL(sql.toString());
    }

    /**
     * Mirrors SECOES, with ID_SUBSECAO in place of ID_SECAO.
     */
    private void createTbSubSecoes(final SQLiteDatabase dbSQLite) {
        final StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE IF NOT EXISTS SUB_SECOES( "); //$NON-NLS-1$
        sql.append("[ID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "); //$NON-NLS-1$
        sql.append("[DESCRICAO] VARCHAR(155) NOT NULL, "); //$NON-NLS-1$
        sql.append("[INDICE] INTEGER NOT NULL, "); //$NON-NLS-1$
        sql.append("[ID_SUBSECAO] INTEGER NOT NULL "); //$NON-NLS-1$

        sql.append(") "); //$NON-NLS-1$
        dbSQLite.execSQL(sql.toString());
    }

    /**
     * Every column except ID is NOT NULL, so an insert without an OBSERVACAO value is rejected.
     */
    private void createTbObsDetalheRomaneio(final SQLiteDatabase dbSQLite) {
        final StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE IF NOT EXISTS OBS_ROMANEIO( "); //$NON-NLS-1$
        sql.append("[ID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "); //$NON-NLS-1$
        sql.append("[CODPROD] INTEGER NOT NULL, "); //$NON-NLS-1$
        sql.append("[ID_ROMANEIO] INTEGER NOT NULL, "); //$NON-NLS-1$
        sql.append("[QTD] INTEGER NOT NULL, "); //$NON-NLS-1$
        sql.append("[OBSERVACAO] VARCHAR(155) NOT NULL "); //$NON-NLS-1$

        sql.append(") "); //$NON-NLS-1$

        dbSQLite.execSQL(sql.toString());
    }

    /**
     * OBSERVACAO, ENVIADO, ETIQUETA, NOME_VENDEDOR and FONE_VENDEDOR are also added in onUpgrade
     * for older databases.
     */
    private void createTbPedidosRomaneio(final SQLiteDatabase dbSQLite) {
        final StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE IF NOT EXISTS PEDIDOS_ROMANEIO( "); //$NON-NLS-1$
        sql.append("[ID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "); //$NON-NLS-1$
        sql.append("[ID_PEDIDO] INTEGER NOT NULL, "); //$NON-NLS-1$
        sql.append("[ID_ROMANEIO] INTEGER NOT NULL, "); //$NON-NLS-1$
        sql.append("[QTD_PECAS] INTEGER NOT NULL, "); //$NON-NLS-1$
        sql.append("[NOME_CLIENTE] VARCHAR(155), "); //$NON-NLS-1$
        sql.append("[CIDADE] VARCHAR(155), "); //$NON-NLS-1$
        sql.append("[UF] CHAR(2), "); //$NON-NLS-1$
        sql.append("[FINALIZADO] CHAR(1), "); //$NON-NLS-1$
        sql.append("[ENVIADO] CHAR(1), "); //$NON-NLS-1$
        sql.append("[ETIQUETA] CHAR(1), "); //$NON-NLS-1$
        sql.append("[OBSERVACAO] TEXT, "); //$NON-NLS-1$
        sql.append("[VOLUMES] INTEGER, "); //$NON-NLS-1$
        // TIMESTAMPS is not a type SQLite knows. SQLite accepts any type name, and because this
        // one contains none of INT, CHAR, CLOB, TEXT, BLOB, REAL, FLOA or DOUB, the column gets
        // NUMERIC affinity.
        sql.append("[DT_INI_CONF] TIMESTAMPS, "); //$NON-NLS-1$
        sql.append("[NOME_VENDEDOR] VARCHAR(155), "); //$NON-NLS-1$
        sql.append("[FONE_VENDEDOR] VARCHAR(40) "); //$NON-NLS-1$
        sql.append(") "); //$NON-NLS-1$
        dbSQLite.execSQL(sql.toString());
    }

    /**
     * OBS_CONFERENTE, SECAO, SUB_SECAO and ID_MOTIVO_FALTA are also added in onUpgrade for older
     * databases.
     */
    private void createTbItensPedido(final SQLiteDatabase dbSQLite) {
        final StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE IF NOT EXISTS ITENS_PEDIDO( "); //$NON-NLS-1$
        sql.append("[ID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "); //$NON-NLS-1$
        sql.append("[ID_PEDIDO] INTEGER NOT NULL, "); //$NON-NLS-1$
        sql.append("[COD_PROD] INTEGER NOT NULL, "); //$NON-NLS-1$
        sql.append("[DESCRICAO] VARCHAR(155) NOT NULL, "); //$NON-NLS-1$
        sql.append("[OBSERVACAO] TEXT, "); //$NON-NLS-1$
        sql.append("[QTDE] INTEGER, "); //$NON-NLS-1$
        sql.append("[QTD_FALTA] INTEGER, "); //$NON-NLS-1$
        sql.append("[STATUS_SEPARACAO] CHAR(1), "); //$NON-NLS-1$
        sql.append("[ITEM_SEPARADO] CHAR(1), "); //$NON-NLS-1$
        sql.append("[OBS_CONFERENTE] TEXT, "); //$NON-NLS-1$
        sql.append("[NITEM] INTEGER, "); //$NON-NLS-1$
        // SECAO and SUB_SECAO here have TEXT affinity, unlike the INTEGER SECAO and SUBSECAO in
        // ROMANEIO_DETALHE.
        sql.append("[SECAO] VARCHAR(100), "); //$NON-NLS-1$
        sql.append("[SUB_SECAO] VARCHAR(20), "); //$NON-NLS-1$
        sql.append("[ID_MOTIVO_FALTA] INTEGER "); //$NON-NLS-1$
        sql.append(") "); //$NON-NLS-1$
        dbSQLite.execSQL(sql.toString());
    }

    private void createTbMotivoFalta(final SQLiteDatabase dbSQLite) {
        final StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE IF NOT EXISTS MOTIVOS_FALTA( "); //$NON-NLS-1$
        // INTEGER PRIMARY KEY without AUTOINCREMENT makes ID an alias for the rowid. An id given
        // on insert is kept as given; an omitted one gets one more than the current largest, so
        // the id of a deleted top row can be handed out again.
        sql.append("[ID] INTEGER NOT NULL PRIMARY KEY, "); //$NON-NLS-1$
        sql.append("[DESCRICAO] VARCHAR(155) "); //$NON-NLS-1$
        sql.append(") "); //$NON-NLS-1$
        dbSQLite.execSQL(sql.toString());
    }

}
