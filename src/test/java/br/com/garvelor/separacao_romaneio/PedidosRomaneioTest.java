/*
 * Robolectric tests of the conferente's order list for romaneio 1004. They cover the header and
 * row texts, opening an order's items, entering a volume and printing a label, sending a checked
 * order, and the rules that block a send. Tests start from entrarComoConferente and abrirRomaneio,
 * reach rows through linhaPedido and their buttons through the row's view holder. They check both
 * the local PedidoDAO records and what the fake server stored.
 */
package br.com.garvelor.separacao_romaneio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import br.com.garvelor.separacao_romaneio.activitys.ConferenteHomeActivity;
import br.com.garvelor.separacao_romaneio.activitys.ItensPedidoActivity;
import br.com.garvelor.separacao_romaneio.activitys.PedidosRomaneioConferenteActivity;
import br.com.garvelor.separacao_romaneio.dao.PedidoDAO;
import br.com.garvelor.separacao_romaneio.viewHolders.PedidoViewHolder;

/** Conferente's jobs 3, 6 and 7: the orders of the romaneio, volumes and label, sending an order. */
public class PedidosRomaneioTest extends ConferenteTeste {

    private View linhaPedido(PedidosRomaneioConferenteActivity pedidos, int posicao) {
        // Returns the row at posicao of the orders list, as its adapter builds it.
        return linha(pedidos.findViewById(R.id.listViewPedidos), posicao);
    }

    /** The row's buttons get ids at runtime: they are reached through the row's view holder. */
    private PedidoViewHolder botoes(PedidosRomaneioConferenteActivity pedidos, int posicao) {
        return (PedidoViewHolder) linhaPedido(pedidos, posicao).getTag();
    }

    private JsonObject pedidoServidor(int idPedido) {
        // Finds the order with this id in romaneio 1004 on the server. An unknown id fails the
        // test at once instead of returning null.
        for (var e : romaneioServidor(1004).getAsJsonArray("pedidos")) {
            if (e.getAsJsonObject().get("id_pedido").getAsInt() == idPedido) return e.getAsJsonObject();
        }
        throw new AssertionError("pedido " + idPedido);
    }

    @Test
    public void pedidosDoRomaneioMostramClienteECarrinhos() {
        ConferenteHomeActivity home = entrarComoConferente();
        PedidosRomaneioConferenteActivity pedidos = abrirRomaneio(home, 0);
        View tela = pedidos.getWindow().getDecorView();
        assertEquals("Listagem de pedidos romaneio: 1004", texto(tela, R.id.txvTitulo));
        // The subtitle lists the romaneio's carts, 11 and 12.
        assertEquals("Carrinhos: (11, 12)", texto(tela, R.id.txvSubTitulo));
        assertEquals(3, ((ListView) pedidos.findViewById(R.id.listViewPedidos)).getAdapter().getCount());
        // Row 1 is order 90042, and its texts check the adapter's labels and formats.
        View linha = linhaPedido(pedidos, 1);
        assertEquals("Pedido: 90042", texto(linha, R.id.txvNumPedido));
        assertEquals("Cliente: FERRAGENS BETA", texto(linha, R.id.txvNomeCliPedido));
        assertEquals("Cidade: BENTO GONCALVES - RS", texto(linha, R.id.txvCidCliPedido));
        assertEquals("Vendedor: LUCIA - (54) 99999-0002", texto(linha, R.id.txvVendedorPedido));
        assertEquals("Qtd itens: 11", texto(linha, R.id.txvQtdItensPedido));

        // The conference start date is null before abrirPedido and set after it. The items screen
        // gets both the order id and the romaneio id as extras.
        assertNull(new PedidoDAO(home).getByIdPedido(90042).getDtInicioConferencia());
        ItensPedidoActivity itens = abrirPedido(pedidos, 1);
        assertEquals(90042, itens.getIntent().getIntExtra("id_pedido", 0));
        assertEquals(1004, itens.getIntent().getIntExtra("id_romaneio", 0));
        assertNotNull(new PedidoDAO(home).getByIdPedido(90042).getDtInicioConferencia());
    }

    @Test
    public void volumeEEtiquetaDoPedido() {
        ConferenteHomeActivity home = entrarComoConferente();
        configurarMesa(home, "2");
        PedidosRomaneioConferenteActivity pedidos = abrirRomaneio(home, 0);
        // A label is refused while the order has no volume, before any dialog opens.
        clicar(botoes(pedidos, 0).btnEtiqueta);
        esperarToast("Volume não definido");

        clicar(botoes(pedidos, 0).btnVolume);
        Dialog volume = ShadowDialog.getLatestDialog();
        // The volume dialog rejects an empty field and a non-numeric "3x". It closes only after a
        // valid 3, which is saved on order 90041.
        clicar(volume.findViewById(R.id.btnAddVolume));
        esperarToast("Favor informar o volume do pedido");
        digitar(volume.getWindow().getDecorView(), R.id.txtAddVolume, "3x");
        clicar(volume.findViewById(R.id.btnAddVolume));
        esperarToast("Volume informado inválido.");
        digitar(volume.getWindow().getDecorView(), R.id.txtAddVolume, "3");
        clicar(volume.findViewById(R.id.btnAddVolume));
        assertFalse(volume.isShowing());
        assertEquals(3, new PedidoDAO(home).getByIdPedido(90041).getVolumes());

        clicar(botoes(pedidos, 0).btnEtiqueta);
        // The wait lasts until the local order is marked as labelled. The server then holds
        // exactly one label, with order 90041, 3 volumes and table 2 from configurarMesa.
        clicarSim(esperarDialogo("Confirma imprimir etiqueta?"));
        esperar(() -> new PedidoDAO(home).getByIdPedido(90041).isEtiqueta());
        JsonArray etiquetas = servidor.getDados().getAsJsonArray("etiquetas");
        assertEquals(1, etiquetas.size());
        assertEquals(90041, etiquetas.get(0).getAsJsonObject().get("idPedido").getAsInt());
        assertEquals(3, etiquetas.get(0).getAsJsonObject().get("volumes").getAsInt());
        assertEquals(2, etiquetas.get(0).getAsJsonObject().get("mesa").getAsInt());
    }

    @Test
    public void enviarPedidoGuardaConferenciaNoServidor() {
        ConferenteHomeActivity home = entrarComoConferente();
        configurarMesa(home, "2");
        PedidosRomaneioConferenteActivity pedidos = abrirRomaneio(home, 0);
        conferirPedido(pedidos, 2);
        // A fully checked order's row turns green before it is sent.
        assertEquals(pedidos.getColor(R.color.green), ((android.graphics.drawable.ColorDrawable) linhaPedido(pedidos, 2).getBackground()).getColor());
        enviarPedido(pedidos, 2);
        // Once the local order is marked sent, the server's conference record must hold conferente
        // 3, table 2 and its second item RESOLVIDO. The send button hides while the screen stays
        // open.
        esperar(() -> new PedidoDAO(home).getByIdPedido(90043).isEnviado());
        JsonObject conferencia = pedidoServidor(90043).getAsJsonObject("conferencia");
        assertEquals(3, conferencia.get("idConferente").getAsInt());
        assertEquals(2, conferencia.get("idMesa").getAsInt());
        assertEquals("RESOLVIDO", conferencia.getAsJsonArray("itens").get(1).getAsJsonObject().get("statusSeparacao").getAsString());
        assertEquals(View.GONE, botoes(pedidos, 2).btnEnviarPedido.getVisibility());
        assertFalse(pedidos.isFinishing());
    }

    @Test
    public void regrasDoEnvioDoPedido() {
        synchronized (servidor.getDados()) {
            // Blanking item 3's status on the server, under the lock, makes order 90043 arrive
            // with an item that is not resolved.
            romaneioServidor(1004).getAsJsonArray("itens").get(3).getAsJsonObject().addProperty("status", "");
        }
        ConferenteHomeActivity home = entrarComoConferente();
        PedidosRomaneioConferenteActivity pedidos = abrirRomaneio(home, 0);
        // Sending is refused in turn: first while the order is not finished, then for the
        // unresolved item, then for the missing table.
        clicar(botoes(pedidos, 2).btnEnviarPedido);
        esperarDialogo("Pedido não finalizado");

        conferirPedido(pedidos, 2);
        clicar(botoes(pedidos, 2).btnEnviarPedido);
        esperarDialogo("Este pedido possui itens não resolvidos, favor verificar");

        ItensPedidoActivity itens = abrirPedido(pedidos, 2);
        // Marking the first item found and going back clears the unresolved rule, so only the
        // missing table remains.
        pressionarLinha(itens.findViewById(R.id.listViewItensPedido), 0);
        clicar(ShadowDialog.getLatestDialog().findViewById(R.id.btnEncontrado));
        clicar(itens, R.id.menuToBack);
        devolver(pedidos, itens);
        clicar(botoes(pedidos, 2).btnEnviarPedido);
        esperarDialogo("Mesa não selecionada");

        // The table is set from the home screen, so the order list is left and opened again
        // afterwards.
        clicar(pedidos, R.id.menuToBack);
        devolver(home, pedidos);
        configurarMesa(home, "2");
        pedidos = abrirRomaneio(home, 0);
        // The server's romaneio now names conferente 4, so the send is refused with ANA COSTA's
        // name. The order stays finished but is not marked sent.
        alterarServidor(1004, "idConferente", 4);
        enviarPedido(pedidos, 2);
        esperarDialogoCom("Romaneio 1004 em conferência por ANA COSTA");
        assertFalse(new PedidoDAO(home).getByIdPedido(90043).isEnviado());
        assertTrue(new PedidoDAO(home).getByIdPedido(90043).isFinalizado());
    }
}
