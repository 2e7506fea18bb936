/*
 * Exercises the separador's picking screen end to end under Robolectric. Each test logs in as JOAO
 * SILVA, opens romaneio 1002 and drives its three rows through taps, long presses and dialogs. It
 * then checks both the row colours and totals on screen and what DetalheRomaneioDAO stored. The
 * private helpers at the end open the screen from the home list, fetch the dialog a tap just
 * opened, read totals from the window and pick a suggestion in the section fields.
 */
package br.com.garvelor.separacao_romaneio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import br.com.garvelor.separacao_romaneio.activitys.DetalheRomaneioSeparadorActivity;
import br.com.garvelor.separacao_romaneio.activitys.HomeSeparadorActivity;
import br.com.garvelor.separacao_romaneio.activitys.ListaRomaneiosSeparadorActivity;
import br.com.garvelor.separacao_romaneio.beans.DetalheRomaneio;
import br.com.garvelor.separacao_romaneio.beans.MotivoFalta;
import br.com.garvelor.separacao_romaneio.dao.DetalheRomaneioDAO;
import br.com.garvelor.separacao_romaneio.dao.RomaneioDAO;
import br.com.garvelor.separacao_romaneio.enuns.SituacaoDetalheRomaneio;

/** The separador's picking screen, opened on romaneio 1002 (PORCA 1/4, DISJUNTOR 20A, TUBO PVC 25MM 6M). */
public class DetalheRomaneioSeparadorTest extends AppTeste {

    @Test
    public void marcarEncontradoNaoEncontradoEFalta() {
        DetalheRomaneioSeparadorActivity tela = abrirSeparacaoPelaHome();
        ListView itens = tela.findViewById(R.id.listViewDetalheRomaneio);
        // Confirming before any item is handled is refused with a toast naming the first pending
        // product, and the screen stays open.
        clicar(tela, R.id.buttonConfirmarRomaneio);
        esperarToast("Produto PORCA 1/4 não separado");
        assertFalse(tela.isFinishing());

        // A tap opens the row's options dialog. btnEncontrado turns row 0 green and adds it to the
        // Separados total, and btnNE gives row 1 the N/E colour and total.
        clicar(opcoes(itens, 0), R.id.btnEncontrado);
        assertEquals(tela.getResources().getColor(R.color.green), corDeFundo(linha(itens, 0)));
        assertEquals("Separados: 1", total(tela, R.id.txvTotSeparados));
        clicar(opcoes(itens, 1), R.id.btnNE);
        assertEquals(tela.getResources().getColor(R.color.color_ne), corDeFundo(linha(itens, 1)));
        assertEquals("N/E: 1", total(tela, R.id.txvTotNaoEncontrados));

        Dialog falta = opcoes(itens, 2);
        // The shortage dialog starts with the row's full quantity, 6. Each attempt below edits
        // that keypad value: deleting leaves it empty, 0 is refused like empty, 9 exceeds 6, and
        // only 2 passes the quantity checks.
        assertEquals("6", texto(falta.getWindow().getDecorView(), R.id.txtQtdFalta));
        clicar(falta, R.id.btnCalcDel, R.id.btnFalta);
        esperarToast("Favor informar a quantidade de falta");
        // The next expected toast repeats the previous text, so the recorded toasts are cleared to
        // make that check depend on the second attempt.
        ShadowToast.reset();
        clicar(falta, R.id.btnCalc0, R.id.btnFalta);
        esperarToast("Favor informar a quantidade de falta");
        clicar(falta, R.id.btnCalcDel, R.id.btnCalc9, R.id.btnFalta);
        esperarToast("Quantidade informada maior que a quantidade do romaneio.");
        clicar(falta, R.id.btnCalcDel, R.id.btnCalc2, R.id.btnFalta);
        esperarToast("Favor selecionar o motivo de não encontrar o produto");
        Spinner motivos = falta.findViewById(R.id.cbMotivoFalta);
        // Spinner index 3 is SEM ESTOQUE, and the row is stored below with motivo id 1, so the
        // stored id is not the spinner position.
        motivos.setSelection(3);
        assertEquals("SEM ESTOQUE", ((MotivoFalta) motivos.getSelectedItem()).getDescricao());
        clicar(falta, R.id.btnFalta);
        assertFalse(falta.isShowing());
        assertEquals(tela.getResources().getColor(R.color.color_falta), corDeFundo(linha(itens, 2)));
        assertEquals("Faltas: 1", total(tela, R.id.txvTotFaltas));
        // With each of the three rows in some final state all three count as resolved, giving 3 of
        // 3 and 100%.
        assertEquals("Resolvidos: 3", total(tela, R.id.txvResolvidos));
        assertEquals("100%", total(tela, R.id.txvPercentual));

        // The DAO returns the rows in the same order as the list. The found row is stored
        // RESOLVIDO, the N/E row NAO_LOCALIZADO, and the shortage keeps quantity 2 and its motivo.
        List<DetalheRomaneio> gravados = new DetalheRomaneioDAO(tela).getDetalhes(1002);
        assertEquals(SituacaoDetalheRomaneio.RESOLVIDO, gravados.get(0).getSituacaoDetalheRomaneio());
        assertEquals(SituacaoDetalheRomaneio.NAO_LOCALIZADO, gravados.get(1).getSituacaoDetalheRomaneio());
        assertEquals(SituacaoDetalheRomaneio.FALTA, gravados.get(2).getSituacaoDetalheRomaneio());
        assertEquals(2, gravados.get(2).getQtdFalta());
        assertEquals("SEM ESTOQUE", gravados.get(2).getMotivoFalta());
        assertEquals(1, gravados.get(2).getIdMotivoFalta());
    }

    @Test
    public void mudarSecaoMoveItemEMarcaLocalizacao() {
        DetalheRomaneioSeparadorActivity tela = abrirSeparacaoPelaHome();
        ListView itens = tela.findViewById(R.id.listViewDetalheRomaneio);
        // A long press, unlike a tap, opens the section dialog. Saving is refused until a section
        // and then a subsection are chosen.
        pressionarLinha(itens, 0);
        Dialog modal = ShadowDialog.getLatestDialog();
        clicar(modal, R.id.btnSaveSecao);
        esperarToast("Favor selecionar uma seção");
        escolher(modal, R.id.txtSecao, "HIDRAULICA");
        clicar(modal, R.id.btnSaveSecao);
        esperarToast("Favor selecionar uma SubSeção");
        escolher(modal, R.id.txtSubSecao, "A1");
        clicar(modal, R.id.btnSaveSecao);
        assertFalse(modal.isShowing());

        // After the move, PORCA 1/4 goes from row 0 to row 1 and shows its new section and
        // subsection, while row 2, which got no new location, hides txvRua.
        assertEquals("DISJUNTOR 20A", texto(linha(itens, 0), R.id.txvDescProd));
        assertEquals("PORCA 1/4", texto(linha(itens, 1), R.id.txvDescProd));
        assertEquals("HIDRAULICA", texto(linha(itens, 1), R.id.txvRua));
        assertEquals("Seção: A1", texto(linha(itens, 1), R.id.txvSubSecao));
        assertEquals(View.GONE, linha(itens, 2).findViewById(R.id.txvRua).getVisibility());
        // Moving the item also counts it as separated.
        assertEquals("Separados: 1", total(tela, R.id.txvTotSeparados));

        // The stored order changes too: PORCA 1/4 (product 502) is now at index 1, with section 3,
        // subsection 1, the update-location flag set and state RESOLVIDO.
        DetalheRomaneio porca = new DetalheRomaneioDAO(tela).getDetalhes(1002).get(1);
        assertEquals(502, porca.getIdProd());
        assertEquals(3, porca.getIdSecao());
        assertEquals(1, porca.getIdSubSecao());
        assertTrue(porca.isUpdateLocalizacao());
        assertEquals(SituacaoDetalheRomaneio.RESOLVIDO, porca.getSituacaoDetalheRomaneio());
    }

    @Test
    public void voltarComItensPendentesDevolvePercentualSemFinalizar() {
        entrarComoSeparador();
        // The list screen is built directly, so the picking screen's result goes back to it rather
        // than to the home.
        ListaRomaneiosSeparadorActivity lista = Robolectric.buildActivity(ListaRomaneiosSeparadorActivity.class).setup().get();
        tocarLinha(lista.findViewById(R.id.listViewRomaneiosList), 0);
        DetalheRomaneioSeparadorActivity tela = proxima(DetalheRomaneioSeparadorActivity.class);
        clicar(opcoes(tela.findViewById(R.id.listViewDetalheRomaneio), 0), R.id.btnEncontrado);
        // Leaving with two of three rows pending finishes with RESULT_OK and a percentual extra of
        // 1 of 3, that is 100.0 / 3 ≈ 33.33, checked to within 0.001, while the romaneio stays not
        // finalized.
        clicar(tela, R.id.menuToBack);

        assertTrue(tela.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        assertEquals(100.0 / 3, shadowOf(tela).getResultIntent().getDoubleExtra("percentual", 0), 0.001);
        devolver(lista, tela);
        assertFalse(new RomaneioDAO(lista).getByIdRomaneio(1002).isFinalizado());
    }

    // ------------------------------------------------------------------ helpers

    private ListView entrarComoSeparador() {
        entrar(configurarEAbrirLogin(), "JOAO SILVA", "1111");
        ListView lista = proxima(HomeSeparadorActivity.class).findViewById(R.id.listViewRomaneiosPendentes);
        // The romaneio list fills after the home opens, so this waits for an adapter with at least
        // one row, since a tap before that would find no row.
        esperar(() -> lista.getAdapter() != null && lista.getCount() > 0);
        return lista;
    }

    /** Login as JOAO SILVA and a tap on his romaneio in separation (1002, the first row). */
    private DetalheRomaneioSeparadorActivity abrirSeparacaoPelaHome() {
        tocarLinha(entrarComoSeparador(), 0);
        return proxima(DetalheRomaneioSeparadorActivity.class);
    }

    private Dialog opcoes(ListView itens, int posicao) {
        // The tap shows a dialog, and the most recently shown dialog is taken as that row's
        // options.
        tocarLinha(itens, posicao);
        return ShadowDialog.getLatestDialog();
    }

    private void clicar(Dialog dialogo, int... botoes) {
        // Ids are clicked in the given order, so (btnCalcDel, btnCalc2, btnFalta) edits the keypad
        // value and then submits it.
        for (int botao : botoes) clicar(dialogo.findViewById(botao));
    }

    private String total(Activity tela, int id) {
        // Totals are looked up by id in the whole decor view, outside the list.
        return texto(tela.getWindow().getDecorView(), id);
    }

    /** Types the text in the AutoCompleteTextView and taps the suggestion it offers. */
    private void escolher(Dialog modal, int id, String valor) {
        AutoCompleteTextView campo = modal.findViewById(id);
        // Focus and the typed text start the field's filtering. The wait lasts until the filter
        // leaves exactly one suggestion, which is the one picked.
        campo.requestFocus();
        campo.setText(valor);
        esperar(() -> campo.getAdapter().getCount() == 1);
        // The dropdown is opened by hand when filtering did not show it. The main looper is then
        // idled so the popup's list exists before it is read.
        if (!campo.isPopupShowing()) campo.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        ListView sugestoes = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // Clicks the first suggestion through the popup's own ListView, then idles again so the
        // selection handlers run before the caller saves.
        sugestoes.performItemClick(linha(sugestoes, 0), 0, sugestoes.getItemIdAtPosition(0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
