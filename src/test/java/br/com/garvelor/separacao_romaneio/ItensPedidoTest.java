/*
 * Tests the conferente's order screen for order 90041, the first order of the first romaneio,
 * reached through the ConferenteTeste login helpers. Item rows are driven by taps and long presses
 * and checked against ItemPedidoDAO, PedidoDAO and the row colours. The occurrence dialog is
 * checked against the JSON the test server holds under ocorrencias. The field pedidos keeps the
 * orders screen, so results can be handed back to it with devolver and other orders reopened.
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
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import br.com.garvelor.separacao_romaneio.activitys.ConferenteHomeActivity;
import br.com.garvelor.separacao_romaneio.activitys.ItensPedidoActivity;
import br.com.garvelor.separacao_romaneio.activitys.PedidosRomaneioConferenteActivity;
import br.com.garvelor.separacao_romaneio.beans.ItemPedido;
import br.com.garvelor.separacao_romaneio.dao.ItemPedidoDAO;
import br.com.garvelor.separacao_romaneio.dao.PedidoDAO;
import br.com.garvelor.separacao_romaneio.enuns.SituacaoDetalheRomaneio;
import br.com.garvelor.separacao_romaneio.viewHolders.ItensPedidoViewHolder;

/** Conferente's jobs 4 and 5: the items of an order (options, notes, confirm) and its occurrences. */
public class ItensPedidoTest extends ConferenteTeste {

    /**
     * Set only by abrirItens, so each test calls that before any step that uses the orders screen.
     */
    private PedidosRomaneioConferenteActivity pedidos;

    /** Login, romaneio 1004, the order at this position of its list. */
    private ItensPedidoActivity abrirItens(int posicao) {
        ConferenteHomeActivity home = entrarComoConferente();
        pedidos = abrirRomaneio(home, 0);
        return abrirPedido(pedidos, posicao);
    }

    private ListView lista(ItensPedidoActivity itens) {
        return itens.findViewById(R.id.listViewItensPedido);
    }

    private ItensPedidoViewHolder linhaItem(ItensPedidoActivity itens, int posicao) {
        // The row's tag is its ItensPedidoViewHolder, which exposes the status text, note text and
        // note icon read below.
        return (ItensPedidoViewHolder) linha(lista(itens), posicao).getTag();
    }

    private ItemPedido itemGravado(Activity activity, int idPedido, int posicao) {
        // Reads the stored items again on each call, so assertions see what the screen wrote, and
        // the position follows the DAO's order.
        return new ItemPedidoDAO(activity).getByIdPedido(idPedido).get(posicao);
    }

    /** Long press on the item: the options dialog. */
    private Dialog opcoes(ItensPedidoActivity itens, int posicao) {
        // A long press, unlike a tap, opens the options dialog, taken here as the most recently
        // shown dialog.
        pressionarLinha(lista(itens), posicao);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void opcoesDoItemEConfirmarFinalizaPedido() {
        ItensPedidoActivity itens = abrirItens(0);
        assertEquals("Pedido: 90041", texto(itens.getWindow().getDecorView(), R.id.txvTitulo));
        // Before any change, row 1 shows a pending shortage of 4 and row 2 is marked not located.
        assertEquals("Faltam (4 itens)", linhaItem(itens, 1).txvStatusItem.getText().toString());
        assertEquals("Não localizado", linhaItem(itens, 2).txvStatusItem.getText().toString());

        // Each row gets a different outcome: found, N/E, and a shortage that keeps the dialog's
        // preset quantity, stored as 1.
        clicar(opcoes(itens, 0).findViewById(R.id.btnEncontrado));
        clicar(opcoes(itens, 1).findViewById(R.id.btnNE));
        Dialog falta = opcoes(itens, 2);
        ((Spinner) falta.findViewById(R.id.cbMotivoFalta)).setSelection(3);
        // Idling the main looper delivers the spinner's selection before btnFalta reads it.
        shadowOf(Looper.getMainLooper()).idle();
        clicar(falta.findViewById(R.id.btnFalta));
        assertFalse(falta.isShowing());
        // Spinner index 3 is stored as motivo id 1. The shortage item also counts as separated,
        // and its status reads Falta (1 item).
        assertEquals(SituacaoDetalheRomaneio.RESOLVIDO, itemGravado(itens, 90041, 0).getStatusSeparacao());
        assertEquals(SituacaoDetalheRomaneio.NAO_LOCALIZADO, itemGravado(itens, 90041, 1).getStatusSeparacao());
        ItemPedido fio = itemGravado(itens, 90041, 2);
        assertEquals(SituacaoDetalheRomaneio.FALTA, fio.getStatusSeparacao());
        assertEquals(1, fio.getQtdFalta());
        assertEquals(1, fio.getIdMotivoFalta());
        assertTrue(fio.isItemSeparado());
        assertEquals("Falta (1 item)", linhaItem(itens, 2).txvStatusItem.getText().toString());

        // With every row handled, the confirmation appears and Sim finalizes the order. Once the
        // result is returned, its row on the orders screen is green.
        clicar(itens, R.id.btnConfirmarPedido);
        clicarSim(esperarDialogo("Confirma finalizar pedido?"));
        assertTrue(new PedidoDAO(itens).getByIdPedido(90041).isFinalizado());
        devolver(pedidos, itens);
        assertEquals(pedidos.getColor(R.color.green),
                ((android.graphics.drawable.ColorDrawable) linha(pedidos.findViewById(R.id.listViewPedidos), 0).getBackground()).getColor());
    }

    @Test
    public void regrasDaFaltaDoItem() {
        ItensPedidoActivity itens = abrirItens(0);
        Dialog falta = opcoes(itens, 1);
        // Row 1's preset is 6. Empty and 0 are refused as missing, 7 exceeds 6, and 2 passes the
        // quantity checks only to be stopped by the missing motivo.
        assertEquals("6", texto(falta.getWindow().getDecorView(), R.id.txtQtdFalta));
        clicar(falta.findViewById(R.id.btnCalcDel));
        clicar(falta.findViewById(R.id.btnFalta));
        esperarToast("Favor informar a quantidade de falta");
        clicar(falta.findViewById(R.id.btnCalc7));
        clicar(falta.findViewById(R.id.btnFalta));
        esperarToast("Quantidade informada maior que a quantidade do romaneio.");
        clicar(falta.findViewById(R.id.btnCalcDel));
        clicar(falta.findViewById(R.id.btnCalc0));
        clicar(falta.findViewById(R.id.btnFalta));
        esperarToast("Favor informar a quantidade de falta");
        clicar(falta.findViewById(R.id.btnCalcDel));
        clicar(falta.findViewById(R.id.btnCalc2));
        clicar(falta.findViewById(R.id.btnFalta));
        esperarToast("Favor selecionar o motivo de não encontrar o produto");
        assertTrue(falta.isShowing());
        // The refused attempt leaves the stored shortage at its earlier 4, and the dialog stays
        // open for a motivo.
        assertEquals(4, itemGravado(itens, 90041, 1).getQtdFalta());

        ((Spinner) falta.findViewById(R.id.cbMotivoFalta)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing index 2 then saves quantity 2 with motivo id 2 and closes the dialog.
        clicar(falta.findViewById(R.id.btnFalta));
        assertFalse(falta.isShowing());
        assertEquals(2, itemGravado(itens, 90041, 1).getQtdFalta());
        assertEquals(2, itemGravado(itens, 90041, 1).getIdMotivoFalta());
    }

    @Test
    public void confirmarRecusaItemNaoSeparadoEVoltar() {
        ItensPedidoActivity itens = abrirItens(0);
        clicar(itens, R.id.btnConfirmarPedido);
        // Confirm names the first product not yet separated. A tap on row 0 sets its separated
        // flag and a second tap clears it, so a tap toggles the flag.
        esperarToast("Produto PARAFUSO SEXTAVADO 1/4 não separado");
        tocarLinha(lista(itens), 0);
        assertTrue(itemGravado(itens, 90041, 0).isItemSeparado());
        clicar(itens, R.id.btnConfirmarPedido);
        esperarToast("Produto PORCA 1/4 não separado");
        tocarLinha(lista(itens), 0);
        assertFalse(itemGravado(itens, 90041, 0).isItemSeparado());

        // Going back with items still pending returns RESULT_OK to the orders screen.
        clicar(itens, R.id.menuToBack);
        assertEquals(Activity.RESULT_OK, shadowOf(itens).getResultCode());
        devolver(pedidos, itens);

        // A finalized order becomes unfinalized again once one item is toggled and the screen is
        // left.
        conferirPedido(pedidos, 0);
        assertTrue(new PedidoDAO(pedidos).getByIdPedido(90041).isFinalizado());
        ItensPedidoActivity reaberto = abrirPedido(pedidos, 0);
        tocarLinha(lista(reaberto), 0);
        clicar(reaberto, R.id.menuToBack);
        assertFalse(new PedidoDAO(pedidos).getByIdPedido(90041).isFinalizado());
        devolver(pedidos, reaberto);
    }

    @Test
    public void observacoesDoItemEDoPedido() {
        ItensPedidoActivity itens = abrirItens(0);
        // The note icon opens a dialog. Saving stores the note and shows it on the row, reopening
        // shows the stored text, and Cancel leaves it unchanged.
        clicar(linhaItem(itens, 0).iconMessage);
        Dialog nota = ShadowDialog.getLatestDialog();
        digitar(nota.getWindow().getDecorView(), R.id.txtObsItemConferente, "CONFERIDO");
        clicar(nota.findViewById(R.id.btnObsItemConferenteSave));
        assertFalse(nota.isShowing());
        assertEquals("CONFERIDO", itemGravado(itens, 90041, 0).getObsConferente());
        assertEquals("CONFERIDO", linhaItem(itens, 0).txvObsConferente.getText().toString());

        clicar(linhaItem(itens, 0).iconMessage);
        nota = ShadowDialog.getLatestDialog();
        assertEquals("CONFERIDO", texto(nota.getWindow().getDecorView(), R.id.txtObsItemConferente));
        digitar(nota.getWindow().getDecorView(), R.id.txtObsItemConferente, "OUTRA");
        clicar(nota.findViewById(R.id.btnObsItemConferenteCancel));
        assertFalse(nota.isShowing());
        assertEquals("CONFERIDO", itemGravado(itens, 90041, 0).getObsConferente());

        // Order 0 has menuObsPedido hidden, while order 1 shows its order note through that menu.
        assertEquals(View.GONE, itens.findViewById(R.id.menuObsPedido).getVisibility());
        clicar(itens, R.id.menuToBack);
        devolver(pedidos, itens);
        ItensPedidoActivity outro = abrirPedido(pedidos, 1);
        clicar(outro, R.id.menuObsPedido);
        assertEquals("NOTA FISCAL JUNTO", texto(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txvObsPedido));
    }

    /** The row's delete button (its id is the row position, set at runtime). */
    private View botaoExcluir(View linha) {
        // Depth-first search that returns the view itself or the first ImageButton under it, or
        // null when there is none. The button is found by type because its id changes with the
        // row.
        if (linha instanceof ImageButton) return linha;
        if (linha instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) linha).getChildCount(); i++) {
                View botao = botaoExcluir(((ViewGroup) linha).getChildAt(i));
                if (botao != null) return botao;
            }
        }
        return null;
    }

    private JsonArray ocorrenciasServidor() {
        // Read from the server's data on each call, so its size reflects every post and delete
        // made so far.
        return servidor.getDados().getAsJsonArray("ocorrencias");
    }

    @Test
    public void ocorrenciaLancadaListadaEExcluida() {
        ItensPedidoActivity itens = abrirItens(0);
        clicar(itens, R.id.btnAddOcorrencia);
        Dialog modal = esperarDialogoCom("Lançar ocorrência");
        // Two taps on btnSomar give quantity 2. The server already holds one occurrence, so the
        // new one is entry 1.
        clicar(modal.findViewById(R.id.radioPegouQtdErrada));
        clicar(modal.findViewById(R.id.btnSomar));
        clicar(modal.findViewById(R.id.btnSomar));
        clicar(modal.findViewById(R.id.btnSalvar));
        esperarDialogo("Dados enviados com sucesso");
        assertEquals(2, ocorrenciasServidor().size());
        JsonObject nova = ocorrenciasServidor().get(1).getAsJsonObject();
        assertEquals(90041, nova.get("idPedido").getAsInt());
        assertEquals(3, nova.get("codigoOcorrencia").getAsInt());
        assertEquals(2, nova.get("qtde").getAsInt());
        // idConferente 3 is the conferente logged in by entrarComoConferente.
        assertEquals(3, nova.get("idConferente").getAsInt());

        // After closing and reopening, the dialog lists the new occurrence with the separator's
        // name, its description and its quantity.
        clicar(modal.findViewById(R.id.btnFechar));
        clicar(itens, R.id.btnAddOcorrencia);
        Dialog reaberto = esperarDialogoCom("Lançar ocorrência");
        ListView lista = reaberto.findViewById(R.id.listViewOcorrencias);
        assertEquals(View.VISIBLE, lista.getVisibility());
        View linha = linha(lista, 0);
        assertEquals("JOAO SILVA", texto(linha, R.id.txvNomeSeparador));
        assertEquals("Ocorrência: Pegou quantidade errada", texto(linha, R.id.txvOcorrencia));
        assertEquals("Quantidade: 2", texto(linha, R.id.txvQuantidade));

        // Deleting the row empties the dialog's list and removes the entry on the server, which is
        // left with its single original occurrence.
        clicar(botaoExcluir(linha));
        esperar(() -> lista.getAdapter().getCount() == 0);
        assertEquals(1, ocorrenciasServidor().size());
    }

    @Test
    public void regrasDaOcorrencia() {
        ItensPedidoActivity itens = abrirItens(0);
        clicar(itens, R.id.btnAddOcorrencia);
        Dialog modal = esperarDialogoCom("Lançar ocorrência");
        // With nothing listed the empty-state container shows. Saving needs an occurrence and then
        // a quantity, and both refusals post nothing to the server.
        assertEquals(View.VISIBLE, modal.findViewById(R.id.containerNoRegister).getVisibility());
        clicar(modal.findViewById(R.id.btnSalvar));
        esperarDialogo("Favor selecionar uma ocorrência");
        clicar(modal.findViewById(R.id.radioNaoPegouProduto));
        clicar(modal.findViewById(R.id.btnSalvar));
        esperarDialogo("Favor informar a quantidade da ocorrência");
        assertEquals(1, ocorrenciasServidor().size());
    }
}
