/*
 * Manages the MOTIVOS_FALTA table of id and description pairs. salvar inserts one entry with its
 * given id, deleteAll empties the table, and getAll returns every entry sorted by description
 * behind a placeholder.
 */
package br.com.garvelor.separacao_romaneio.dao;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.garvelor.separacao_romaneio.beans.MotivoFalta;
import br.com.garvelor.separacao_romaneio.util.Repositorio;

import java.util.ArrayList;
import java.util.List;

public class MotivoFaltaDAO {
    private Context contexto;
    private String error;
    private Repositorio repositorio;

    public MotivoFaltaDAO(Context contexto){
        this.contexto = contexto;
        repositorio = (Repositorio)((Activity)contexto).getApplication();
    }

    /**
     * The id comes from the bean and is not generated. The return value of insert is not checked.
     */
    public void salvar(MotivoFalta motivoFalta){
        ContentValues values = new ContentValues();
        values.put("id", motivoFalta.getId());
        values.put("descricao", motivoFalta.getDescricao());

        SQLiteDatabase dbSQLite = ((Repositorio)((Activity)this.contexto).getApplication()).getConexao().getWritableDatabase();

        try{
            dbSQLite.insert("MOTIVOS_FALTA", null, values);
        }finally {
            if(dbSQLite != null)
                dbSQLite.close();
        }
    }

    /**
     * The list always has at least one element. The placeholder at index 0 keeps the bean's
     * default id and has no row behind it, so stored entries start at index 1, ordered by
     * DESCRICAO.
     */
    public List<MotivoFalta> getAll(){
        List<MotivoFalta> motivosList = new ArrayList<MotivoFalta>();
        SQLiteDatabase dbSQLite = ((Repositorio)((Activity)this.contexto).getApplication()).getConexao().getWritableDatabase();

        try{
            StringBuffer sql = new StringBuffer();
            sql.append("Select ID, DESCRICAO from MOTIVOS_FALTA order by DESCRICAO ");

            Cursor cursor = dbSQLite.rawQuery(sql.toString(), null);

            //Logo inicia a lista com um valor padrão
            MotivoFalta motivoFalta = new MotivoFalta();
            motivoFalta.setDescricao("Selecione um motivo");
            motivosList.add(motivoFalta);

            while (cursor.moveToNext()){
                motivoFalta = new MotivoFalta();
                motivoFalta.setId(cursor.getInt(0));
                motivoFalta.setDescricao(cursor.getString(1));

                motivosList.add(motivoFalta);
            }
            cursor.close();
        }finally {
            if(dbSQLite != null)
                dbSQLite.close();
        }

        return motivosList;
    }

    /**
     * Removes every entry. Any exception thrown by the delete is caught and ignored.
     */
    public void deleteAll(){
        SQLiteDatabase dbSQLite = ((Repositorio)((Activity)this.contexto).getApplication()).getConexao().getWritableDatabase();

        try{
            dbSQLite.delete("MOTIVOS_FALTA", null, null);
        }catch (Exception ex){
        }finally {
            if(dbSQLite != null)
                dbSQLite.close();
        }
    }
}
