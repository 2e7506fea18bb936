/*
 * Checks the local database directly. One test saves sections and subsections on a fresh install
 * and again after the database is reopened as version 15 without those tables. The other checks
 * two RomaneioConferenteDAO answers on the data loaded at conferente login.
 */
package br.com.garvelor.separacao_romaneio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;

import br.com.garvelor.separacao_romaneio.activitys.ConferenteHomeActivity;
import br.com.garvelor.separacao_romaneio.beans.Secao;
import br.com.garvelor.separacao_romaneio.beans.SubSecao;
import br.com.garvelor.separacao_romaneio.dao.RomaneioConferenteDAO;
import br.com.garvelor.separacao_romaneio.dao.SecaoDAO;
import br.com.garvelor.separacao_romaneio.dao.SubSecaoDAO;
import br.com.garvelor.separacao_romaneio.database.ConSQLite;
import br.com.garvelor.separacao_romaneio.enuns.PrioridadeRomaneio;

/** The local database's own rules: its tables on a new and an upgraded install, and the DAOs' answers. */
public class BancoLocalTest extends ConferenteTeste {

    @Test
    public void secoesGravamNaInstalacaoNovaENaAtualizada() throws Exception {
        // Fresh database, created by the first launch.
        gravarSecao(abrirConfiguracaoInicial());

        // the previous version's database had no SECOES nor SUB_SECOES
        SQLiteDatabase banco = repositorio().getConexao().getWritableDatabase();
        // Version 15 and a closed, forgotten connection make the next launch reopen the file as an
        // older database instead of reusing the open one.
        banco.execSQL("drop table SECOES");
        banco.execSQL("drop table SUB_SECOES");
        banco.setVersion(15);
        banco.close();
        esquecerConexao();
        gravarSecao(abrirConfiguracaoInicial());
    }

    /**
     * Saves section 3 and subsection 7, asserting that each Salvar reports success, then reads
     * both back in one query.
     */
    private void gravarSecao(Activity activity) {
        Secao secao = new Secao();
        secao.setIdSecao(3);
        secao.setDescricao("FERRAGENS");
        secao.setIndice(1);
        assertTrue(new SecaoDAO(activity).Salvar(secao));
        SubSecao subSecao = new SubSecao();
        subSecao.setIdSubSecao(7);
        subSecao.setDescricao("A1");
        subSecao.setIndice(2);
        assertTrue(new SubSecaoDAO(activity).Salvar(subSecao));

        // Cross join of the two tables; with one row in each, its first row pairs the section id 3
        // with the subsection id 7 just saved.
        try (Cursor cursor = ConSQLite.getInstance(activity).getReadableDatabase()
                .rawQuery("Select s.ID_SECAO, u.ID_SUBSECAO from SECOES s, SUB_SECOES u", null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(3, cursor.getInt(0));
            assertEquals(7, cursor.getInt(1));
        }
    }

    @Test
    public void romaneioConferenteNadaSuperaAltaEExclusaoDizSeApagou() {
        ConferenteHomeActivity home = entrarComoConferente();
        RomaneioConferenteDAO dao = new RomaneioConferenteDAO(home);
        // Romaneio 1004 is loaded at priority Alta, and asked with ALTA the DAO finds nothing
        // higher.
        assertFalse(dao.isPrioridadeMaisAlta(PrioridadeRomaneio.ALTA, 1004));
        // Deleting reports whether a row went: true the first time, false once 1005 is already
        // gone.
        assertTrue(dao.deleteByIdRomaneio(1005));
        assertFalse(dao.deleteByIdRomaneio(1005));
    }
}
