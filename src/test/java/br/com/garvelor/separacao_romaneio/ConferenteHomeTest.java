/*
 * Drives the conferente's home screen under Robolectric against the DataSnap server that AppTeste
 * starts for each test, changing that server's data between steps with alterarServidor. The tests
 * cover what the list shows after login and how a refresh drops romaneios whose status changed on
 * the server. They also cover the menus back to login, and what opening a romaneio stores locally
 * and on the server. Further tests check the priority and ownership rules for opening, sending a
 * fully checked romaneio, server errors, and priority changes reaching the local table.
 */
package br.com.garvelor.separacao_romaneio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;

import org.junit.Test;

import br.com.garvelor.separacao_romaneio.activitys.ConferenteHomeActivity;
import br.com.garvelor.separacao_romaneio.activitys.LoginActivity;
import br.com.garvelor.separacao_romaneio.activitys.PedidosRomaneioConferenteActivity;
import br.com.garvelor.separacao_romaneio.dao.CarrinhoConferenteDAO;
import br.com.garvelor.separacao_romaneio.dao.ItemPedidoDAO;
import br.com.garvelor.separacao_romaneio.dao.PedidoDAO;
import br.com.garvelor.separacao_romaneio.dao.RomaneioConferenteDAO;
import br.com.garvelor.separacao_romaneio.enuns.PrioridadeRomaneio;
import br.com.garvelor.separacao_romaneio.enuns.SituacaoDetalheRomaneio;
import br.com.garvelor.separacao_romaneio.util.Util;
import br.com.garvelor.separacao_romaneio.viewHolders.RomaneioListViewHolder;

/** Conferente's jobs 1, 2 and 8: login and the romaneios list, opening a romaneio, sending it. */
public class ConferenteHomeTest extends ConferenteTeste {

    private ListView romaneios(ConferenteHomeActivity home) {
        return home.findViewById(R.id.listViewRomaneiosList);
    }

    /**
     * Background of the row at posicao; the cast needs the row to carry a plain color drawable.
     */
    private int corDaLinha(ConferenteHomeActivity home, int posicao) {
        return ((ColorDrawable) linha(romaneios(home), posicao).getBackground()).getColor();
    }

    /**
     * From the server's initial data: two romaneios, 1004 at Alta on a white row and 1005 at
     * Média, and the carts of 1004 come back in the order 11, 12.
     */
    @Test
    public void loginConferenteListaRomaneiosEmConferencia() {
        ConferenteHomeActivity home = entrarComoConferente();
        ListView lista = romaneios(home);
        assertEquals("Conferente MARIA OLIVEIRA", texto(home.getWindow().getDecorView(), R.id.txvTitulo));
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals("Romaneio: 1004", texto(linha(lista, 0), R.id.txvRomaneio));
        assertEquals("Separador: JOAO SILVA", texto(linha(lista, 0), R.id.txvDtInicioSeparacao));
        assertEquals("Prioridade: Alta", texto(linha(lista, 0), R.id.txvPrioridade));
        assertEquals(Color.WHITE, corDaLinha(home, 0));
        assertEquals("Romaneio: 1005", texto(linha(lista, 1), R.id.txvRomaneio));
        assertEquals("Prioridade: Média", texto(linha(lista, 1), R.id.txvPrioridade));
        assertEquals(2, new RomaneioConferenteDAO(home).getAll().size());
        CarrinhoConferenteDAO carrinhos = new CarrinhoConferenteDAO(home);
        assertEquals(11, carrinhos.getByRomaneio(1004).get(0).getNumero());
        assertEquals(12, carrinhos.getByRomaneio(1004).get(1).getNumero());
    }

    @Test
    public void atualizarTiraRomaneiosFinalizadosEMostraListaVazia() {
        ConferenteHomeActivity home = entrarComoConferente();
        // 1004 gets status F and 1005 priority 1; after the refresh only 1005 is listed, shown as
        // Baixa, and 1004 is gone from the local table too.
        alterarServidor(1004, "status", "F");
        alterarServidor(1005, "prioridade", 1);
        puxarParaAtualizar(home.findViewById(R.id.swipeRefreshRomaneios));
        esperar(() -> romaneios(home).getAdapter().getCount() == 1);
        assertEquals("Prioridade: Baixa", texto(linha(romaneios(home), 0), R.id.txvPrioridade));
        assertFalse(new RomaneioConferenteDAO(home).isExisteRomaneio(1004));

        // With 1005 at status L nothing is left: the list is hidden, the empty view is shown and
        // the local table is emptied.
        alterarServidor(1005, "status", "L");
        puxarParaAtualizar(home.findViewById(R.id.swipeRefreshRomaneios));
        esperar(() -> home.findViewById(R.id.emptyRegister).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, romaneios(home).getVisibility());
        assertTrue(new RomaneioConferenteDAO(home).getAll().isEmpty());
    }

    @Test
    public void menusVoltamAoLogin() {
        ConferenteHomeActivity home = entrarComoConferente();
        // Both the close menu and the Sair button go back to login and finish the home screen they
        // leave.
        clicar(home, R.id.menuCloseApp);
        LoginActivity login = proxima(LoginActivity.class);
        assertTrue(home.isFinishing());

        entrar(login, "MARIA OLIVEIRA", "3333");
        ConferenteHomeActivity outra = proxima(ConferenteHomeActivity.class);
        clicar(outra, R.id.buttonSair);
        proxima(LoginActivity.class);
        assertTrue(outra.isFinishing());
    }

    @Test
    public void abrirRomaneioGuardaPedidosEAbreListaDePedidos() {
        ConferenteHomeActivity home = entrarComoConferente();
        // Opening row 0 passes 1004 to the orders screen and keeps it as the current romaneio. It
        // also stores its 3 orders with their items, the second item of order 90041 being short by
        // 4, and records conferente 3 on the server.
        PedidosRomaneioConferenteActivity pedidos = abrirRomaneio(home, 0);
        assertEquals(1004, pedidos.getIntent().getIntExtra("idRomaneio", 0));
        assertEquals(1004, Util.GetIntLocalStorage(home, Util.KEY_ROMANEIO_ATUAL));
        assertEquals(3, new PedidoDAO(home).getByIdRomaneio(1004).size());
        assertEquals(SituacaoDetalheRomaneio.FALTA, new ItemPedidoDAO(home).getByIdPedido(90041).get(1).getStatusSeparacao());
        assertEquals(4, new ItemPedidoDAO(home).getByIdPedido(90041).get(1).getQtdFalta());
        assertEquals(3, romaneioServidor(1004).get("idConferente").getAsInt());
    }

    @Test
    public void regrasAoAbrirRomaneio() {
        ConferenteHomeActivity home = entrarComoConferente();
        // 1005 is Média while 1004 is Alta, so opening 1005 is refused.
        tocarLinha(romaneios(home), 1);
        esperarToast("Existe romaneio com prioridade mais alta, favor verificar");

        PedidosRomaneioConferenteActivity pedidos = abrirRomaneio(home, 0);
        clicar(pedidos, R.id.menuToBack);
        devolver(home, pedidos);
        // After returning, the row of 1004 turns color_ne, and 1005 is now refused because 1004 is
        // already in conference.
        assertEquals(home.getColor(R.color.color_ne), corDaLinha(home, 0));
        tocarLinha(romaneios(home), 1);
        esperarToast("Já existe romaneio em conferência 1004");
    }

    @Test
    public void romaneioDeOutroConferenteSaiDaLista() {
        // At priority 3, 1005 is not stopped by the priority check, so its tap reaches the
        // ownership check; the row order is read from the screen instead of assumed.
        alterarServidor(1005, "prioridade", 3);
        ConferenteHomeActivity home = entrarComoConferente();
        int posicao = texto(linha(romaneios(home), 0), R.id.txvRomaneio).equals("Romaneio: 1005") ? 0 : 1;
        tocarLinha(romaneios(home), posicao);
        // Already started by another user, so 1005 leaves the list and the local table, and no
        // romaneio is kept as current.
        esperarToast("Romaneio já iniciado a separação por: ANA COSTA");
        assertEquals(1, romaneios(home).getAdapter().getCount());
        assertFalse(new RomaneioConferenteDAO(home).isExisteRomaneio(1005));
        assertEquals(0, Util.GetIntLocalStorage(home, Util.KEY_ROMANEIO_ATUAL));
    }

    @Test
    public void enviarRomaneioConferidoFechaNoServidor() {
        ConferenteHomeActivity home = entrarComoConferente();
        // Sending before the romaneio is checked is refused.
        clicar(((RomaneioListViewHolder) linha(romaneios(home), 0).getTag()).btnEnviarRomaneio);
        esperarToast("Romaneio não finalizado.");
        configurarMesa(home, "2");

        PedidosRomaneioConferenteActivity pedidos = abrirRomaneio(home, 0);
        // Checks and sends each of the three orders 90041 to 90043, waiting until each is marked
        // sent locally; after the last one the orders screen finishes without a tap.
        for (int i = 0; i < 3; i++) {
            conferirPedido(pedidos, i);
            enviarPedido(pedidos, i);
            int idPedido = 90041 + i;
            esperar(() -> new PedidoDAO(home).getByIdPedido(idPedido).isEnviado());
        }
        esperar(pedidos::isFinishing);
        devolver(home, pedidos);
        // Back home, the romaneio is finalized locally and its row turns green, and tapping it now
        // only asks for it to be sent.
        assertTrue(new RomaneioConferenteDAO(home).getByIdRomaneio(1004).isFinalizado());
        assertEquals(home.getColor(R.color.green), corDaLinha(home, 0));
        tocarLinha(romaneios(home), 0);
        esperarDialogo("Romaneio já finalizado favor enviar.");

        // The confirmed send closes 1004 on the server with status F. It also deletes the
        // romaneio, its orders and its items locally, clears the current-romaneio key and leaves
        // 1005 as the only row.
        clicar(((RomaneioListViewHolder) linha(romaneios(home), 0).getTag()).btnEnviarRomaneio);
        clicarSim(esperarDialogo("Confirmar o envio do Romaneio 1004?"));
        esperarToast("Romaneio enviado com sucesso.");
        esperar(() -> romaneios(home).getAdapter().getCount() == 1);
        assertEquals("F", romaneioServidor(1004).get("status").getAsString());
        assertFalse(new RomaneioConferenteDAO(home).isExisteRomaneio(1004));
        assertFalse(new PedidoDAO(home).isExistePedidoPorRomaneio(1004));
        assertTrue(new ItemPedidoDAO(home).getByIdPedido(90041).isEmpty());
        assertEquals(0, Util.GetIntLocalStorage(home, Util.KEY_ROMANEIO_ATUAL));
        assertEquals("Romaneio: 1005", texto(linha(romaneios(home), 0), R.id.txvRomaneio));
    }

    @Test
    public void erroDoServidorNaListaNaoApagaRomaneiosNemPrendeATela() {
        ConferenteHomeActivity home = entrarComoConferente();
        // a cart that is not a number makes the stand-in answer RomaneioConferenteList with its error
        synchronized (servidor.getDados()) {
            romaneioServidor(1004).getAsJsonArray("carrinhos").add("x");
        }
        // The expected toast is the server's error message exactly as sent.
        String erro = "Erro no stand-in: java.lang.NumberFormatException: For input string: \"x\"";
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipeRefreshRomaneios);
        puxarParaAtualizar(swipe);
        esperarToast(erro);
        // After the failed refresh no loading dialog is left, the swipe spinner stops and both
        // local romaneios are kept.
        assertSemCarregando();
        assertFalse(swipe.isRefreshing());
        assertEquals(2, new RomaneioConferenteDAO(home).getAll().size());

        clicar(home, R.id.menuCloseApp);
        entrar(proxima(LoginActivity.class), "MARIA OLIVEIRA", "3333");
        // The same error at login shows the toast and starts no screen.
        esperarToast(erro);
        assertSemCarregando();
        assertNull(shadowOf(repositorio()).getNextStartedActivity());
    }

    @Test
    public void romaneioEmConferenciaReabreMesmoComOutroMaisPrioritario() {
        // With 1004 lowered to priority 1, the first row for ANA COSTA is 1005, which she opens.
        alterarServidor(1004, "prioridade", 1);
        entrar(configurarEAbrirLogin(), "ANA COSTA", "4444");
        ConferenteHomeActivity home = proxima(ConferenteHomeActivity.class);
        PedidosRomaneioConferenteActivity pedidos = abrirRomaneio(home, 0);
        assertEquals(1005, pedidos.getIntent().getIntExtra("idRomaneio", 0));
        clicar(pedidos, R.id.menuToBack);
        devolver(home, pedidos);

        // Raising 1004 back to 3 puts 1005 at row 1, yet 1005 still opens because it is the
        // romaneio already in conference.
        alterarServidor(1004, "prioridade", 3);
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipeRefreshRomaneios);
        puxarParaAtualizar(swipe);
        esperar(() -> !swipe.isRefreshing());
        assertEquals("Romaneio: 1005", texto(linha(romaneios(home), 1), R.id.txvRomaneio));
        assertEquals(1005, abrirRomaneio(home, 1).getIntent().getIntExtra("idRomaneio", 0));
    }

    @Test
    public void prioridadeMudadaNoServidorChegaAoRomaneioLocal() {
        // Two extra romaneios, 2 and 3, added with priorities 2 and 3.
        novoRomaneioEmConferencia(2, 2);
        novoRomaneioEmConferencia(3, 3);
        ConferenteHomeActivity home = entrarComoConferente();
        RomaneioConferenteDAO dao = new RomaneioConferenteDAO(home);

        // A pull-to-refresh carries priority 1 into the local row as BAIXA.
        alterarServidor(3, "prioridade", 1);
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipeRefreshRomaneios);
        puxarParaAtualizar(swipe);
        esperar(() -> !swipe.isRefreshing());
        assertEquals(PrioridadeRomaneio.BAIXA, dao.getByIdRomaneio(3).getPrioridade());

        // A new login also carries the change into the local row, with no refresh.
        alterarServidor(2, "prioridade", 1);
        clicar(home, R.id.menuCloseApp);
        entrar(proxima(LoginActivity.class), "MARIA OLIVEIRA", "3333");
        proxima(ConferenteHomeActivity.class);
        assertEquals(PrioridadeRomaneio.BAIXA, dao.getByIdRomaneio(2).getPrioridade());
    }

    /**
     * Appends a romaneio with status C and separator 1 to the server data, holding the same lock
     * that the AppTeste helpers take on that data.
     */
    private void novoRomaneioEmConferencia(int id, int prioridade) {
        JsonObject rm = new JsonObject();
        rm.addProperty("id", id);
        rm.addProperty("status", "C");
        rm.addProperty("prioridade", prioridade);
        rm.addProperty("idSeparador", 1);
        synchronized (servidor.getDados()) {
            servidor.getDados().getAsJsonArray("romaneios").add(rm);
        }
    }
}
