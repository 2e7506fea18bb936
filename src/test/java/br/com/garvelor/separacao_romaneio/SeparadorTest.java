/*
 * Robolectric tests of the separador's flow as JOAO SILVA. Login stores the pending romaneios
 * locally, and pull-to-refresh fetches newly released ones. Starting, pausing and restarting
 * change the status both on the server and in the list. The local list covers separating every
 * item, entering carts and sending to conference. Most tests begin with entrarComoSeparador,
 * change the server through alterarServidor and check the screens, the DAOs and romaneioServidor.
 * separarTudo, botoes and teclar drive the local list's first row, its buttons and the cart
 * keypad.
 */
package br.com.garvelor.separacao_romaneio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import br.com.garvelor.separacao_romaneio.activitys.DetalheRomaneioSeparadorActivity;
import br.com.garvelor.separacao_romaneio.activitys.HomeSeparadorActivity;
import br.com.garvelor.separacao_romaneio.activitys.ListaRomaneiosSeparadorActivity;
import br.com.garvelor.separacao_romaneio.activitys.LoginActivity;
import br.com.garvelor.separacao_romaneio.beans.Carrinho;
import br.com.garvelor.separacao_romaneio.dao.CarrinhoRomaneioDAO;
import br.com.garvelor.separacao_romaneio.dao.ObservacaoDAO;
import br.com.garvelor.separacao_romaneio.dao.RomaneioDAO;
import br.com.garvelor.separacao_romaneio.viewHolders.RomaneioListViewHolder;

/** The separador's jobs: login and pending list, start, pause/restart, local list, carts and sending. */
public class SeparadorTest extends AppTeste {

    @Test
    public void loginDeSeparadorGuardaRomaneiosEListaPendentes() {
        HomeSeparadorActivity home = entrarComoSeparador();
        ListView lista = home.findViewById(R.id.listViewRomaneiosPendentes);
        // After login two romaneios are pending. Romaneio 1002 is already in separation by JOAO
        // SILVA with high priority, and 1001 is released with medium priority.
        assertEquals(2, lista.getCount());
        assertEquals("Romaneio-> 1002", texto(linha(lista, 0), R.id.txvIdRomaneio));
        assertEquals("Em separação (JOAO SILVA)", texto(linha(lista, 0), R.id.txvStatus));
        assertEquals("Alta", texto(linha(lista, 0), R.id.txvPrioridade));
        assertEquals("Liberado", texto(linha(lista, 1), R.id.txvStatus));
        assertEquals("Média", texto(linha(lista, 1), R.id.txvPrioridade));
        // Login also stores 1002's three detail lines and its observation on the device, while
        // 1003 is not stored.
        assertEquals(3, new RomaneioDAO(home).getByIdRomaneio(1002).getDetalhe().size());
        assertEquals("AMARRAR EM FEIXE", new ObservacaoDAO(home).getByIdRomaneio(1002).get(0).getObservacao());
        assertFalse(new RomaneioDAO(home).isExisteRomaneio(1003));

        // Releasing 1003 on the server and pulling to refresh adds it as the third row, with low
        // priority. The wait covers the refresh finishing after the gesture.
        alterarServidor(1003, "status", "L");
        puxarParaAtualizar(home.findViewById(R.id.swipeRefreshRomaneios));
        esperar(() -> lista.getCount() == 3);
        assertEquals("Romaneio-> 1003", texto(linha(lista, 2), R.id.txvIdRomaneio));
        assertEquals("Baixa", texto(linha(lista, 2), R.id.txvPrioridade));
    }

    @Test
    public void romaneioFechadoNoServidorSaiDoAparelhoNoLogin() {
        HomeSeparadorActivity home = entrarComoSeparador();
        assertTrue(new RomaneioDAO(home).isExisteRomaneio(1002));
        // Closing 1002 on the server takes effect at the next login, which removes it from the
        // device.
        alterarServidor(1002, "status", "C");
        clicar(home, R.id.menuCloseApp);
        entrar(proxima(LoginActivity.class), "JOAO SILVA", "1111");
        home = proxima(HomeSeparadorActivity.class);
        assertFalse(new RomaneioDAO(home).isExisteRomaneio(1002));
    }

    @Test
    public void iniciarSeparacaoAbreTelaDeSeparacaoComOsItens() {
        HomeSeparadorActivity home = entrarComoSeparador();
        ListView lista = home.findViewById(R.id.listViewRomaneiosPendentes);
        // Pressing row 1, romaneio 1001, asks for confirmation before the separation starts.
        pressionarLinha(lista, 1);
        clicarSim(esperarDialogo("Confirma iniciar separação do Romaneio [1001] ? "));
        DetalheRomaneioSeparadorActivity tela = proxima(DetalheRomaneioSeparadorActivity.class);

        // Starting sets the server's status to S with separador id 1, updates the row, stores
        // three items and opens the separation screen on them.
        assertEquals("S", romaneioServidor(1001).get("status").getAsString());
        assertEquals(1, romaneioServidor(1001).get("idSeparador").getAsInt());
        assertEquals("Em separação (JOAO SILVA)", texto(linha(lista, 1), R.id.txvStatus));
        assertEquals(3, new RomaneioDAO(home).getByIdRomaneio(1001).getDetalhe().size());
        assertEquals("Romaneio: 1001", texto(tela.getWindow().getDecorView(), R.id.txvTitulo));
        assertEquals("Separador: JOAO SILVA", texto(tela.getWindow().getDecorView(), R.id.txvSubTitulo));
        ListView itens = tela.findViewById(R.id.listViewDetalheRomaneio);
        assertEquals(3, itens.getCount());
        // Item rows show the description, the street and the numbered observation. The
        // layoutPulmao block is visible on the second row.
        assertEquals("PARAFUSO SEXTAVADO 1/4", texto(linha(itens, 0), R.id.txvDescProd));
        assertEquals("FERRAGENS", texto(linha(itens, 0), R.id.txvRua));
        assertEquals("Obs: 2 - CONFERIR A COR: AZUL", texto(linha(itens, 1), R.id.txvObsDetalhe1));
        assertEquals(View.VISIBLE, linha(itens, 1).findViewById(R.id.layoutPulmao).getVisibility());
        assertEquals("Itens: 3", texto(tela.getWindow().getDecorView(), R.id.txvTotItens));
    }

    @Test
    public void romaneioJaIniciadoPorOutroSaiDaLista() {
        HomeSeparadorActivity home = entrarComoSeparador();
        ListView lista = home.findViewById(R.id.listViewRomaneiosPendentes);
        // Setting 1001 to S on the server makes it look already started. The start is refused, the
        // row leaves the list and the local copy is deleted.
        alterarServidor(1001, "status", "S");
        pressionarLinha(lista, 1);
        clicarSim(esperarDialogo("Confirma iniciar separação do Romaneio [1001] ? "));
        esperarDialogo("Romaneio 1001 já iniciado a separação");
        assertEquals(1, lista.getCount());
        assertFalse(new RomaneioDAO(home).isExisteRomaneio(1001));
    }

    @Test
    public void paralisarEReiniciarMudamStatusNoServidorENaLista() {
        HomeSeparadorActivity home = entrarComoSeparador();
        ListView lista = home.findViewById(R.id.listViewRomaneiosPendentes);
        pressionarLinha(lista, 0);
        // For a romaneio in separation, the dialog's button reads Paralisar. Clicking it sets P on
        // the server and shows Pausado in the row.
        Button botao = ShadowDialog.getLatestDialog().findViewById(R.id.btnParalisaIniciaSeparacao);
        assertEquals("Paralisar separação", botao.getText().toString());
        clicar(botao);
        // The wait is on the row text because the status change lands after the click.
        esperar(() -> "Pausado (JOAO SILVA)".equals(texto(linha(lista, 0), R.id.txvStatus)));
        assertEquals("P", romaneioServidor(1002).get("status").getAsString());

        pressionarLinha(lista, 0);
        // Pressed again, the same button reads Reiniciar and returns the status to S.
        botao = ShadowDialog.getLatestDialog().findViewById(R.id.btnParalisaIniciaSeparacao);
        assertEquals("Reiniciar separação", botao.getText().toString());
        clicar(botao);
        esperar(() -> "Em separação (JOAO SILVA)".equals(texto(linha(lista, 0), R.id.txvStatus)));
        assertEquals("S", romaneioServidor(1002).get("status").getAsString());
    }

    @Test
    public void paralisacaoRecusadaMostraMensagemDoServidor() {
        HomeSeparadorActivity home = entrarComoSeparador();
        ListView lista = home.findViewById(R.id.listViewRomaneiosPendentes);
        // When the server has closed 1002, the pause is refused with the server's message and the
        // row keeps its old status.
        alterarServidor(1002, "status", "C");
        pressionarLinha(lista, 0);
        clicar(ShadowDialog.getLatestDialog().findViewById(R.id.btnParalisaIniciaSeparacao));
        esperarDialogo("Romaneio 1002 não está em separação (status C)");
        assertEquals("Em separação (JOAO SILVA)", texto(linha(lista, 0), R.id.txvStatus));
    }

    @Test
    public void listaLocalAbreSeparacaoEMarcaRomaneioFinalizado() {
        entrarComoSeparador();
        ListaRomaneiosSeparadorActivity lista = Robolectric.buildActivity(ListaRomaneiosSeparadorActivity.class).setup().get();
        ListView romaneios = lista.findViewById(R.id.listViewRomaneiosList);
        // The local list shows only 1002, the romaneio in separation, and not the released 1001.
        assertEquals(1, romaneios.getCount());
        assertEquals("Romaneio: 1002", texto(linha(romaneios, 0), R.id.txvRomaneio));

        DetalheRomaneioSeparadorActivity tela = separarTudo(lista);
        // After every item is separated, the result intent reports 100 percent, the romaneio is
        // marked finished and its row turns green.
        assertEquals(100.0, shadowOf(tela).getResultIntent().getDoubleExtra("percentual", 0), 0.001);
        assertTrue(new RomaneioDAO(lista).getByIdRomaneio(1002).isFinalizado());
        assertEquals(lista.getResources().getColor(R.color.green), corDeFundo(linha(romaneios, 0)));
    }

    @Test
    public void listaLocalVaziaMostraAvisoEAtualizaPeloServidor() {
        // With 1002 released instead, the list is hidden and the empty notice shows. After the
        // server moves it back to S, a refresh brings the row back.
        alterarServidor(1002, "status", "L");
        entrarComoSeparador();
        ListaRomaneiosSeparadorActivity lista = Robolectric.buildActivity(ListaRomaneiosSeparadorActivity.class).setup().get();
        ListView romaneios = lista.findViewById(R.id.listViewRomaneiosList);
        assertEquals(View.VISIBLE, lista.findViewById(R.id.emptyRegister).getVisibility());
        assertEquals(View.GONE, romaneios.getVisibility());

        alterarServidor(1002, "status", "S");
        puxarParaAtualizar(lista.findViewById(R.id.swipeRefreshRomaneios));
        esperar(() -> romaneios.getVisibility() == View.VISIBLE && romaneios.getCount() == 1);
        assertEquals(View.GONE, lista.findViewById(R.id.emptyRegister).getVisibility());
        assertEquals("Romaneio: 1002", texto(linha(romaneios, 0), R.id.txvRomaneio));
    }

    @Test
    public void carrinhosAdicionaRecusaInvalidoERepetidoERemove() {
        entrarComoSeparador();
        ListaRomaneiosSeparadorActivity lista = Robolectric.buildActivity(ListaRomaneiosSeparadorActivity.class).setup().get();
        clicar(botoes(lista).btnAddCarrinhos);
        Dialog dialogo = ShadowDialog.getLatestDialog();
        ListView carrinhos = dialogo.findViewById(R.id.listViewCarts);

        // An empty entry and a 0 are both refused as cart numbers. Resetting the toasts makes the
        // second wait look for a new toast, not the first one.
        clicar(dialogo.findViewById(R.id.btnCalcEnter));
        esperarToast("Número do carrinho inválido");
        ShadowToast.reset();
        teclar(dialogo, R.id.btnCalc0, R.id.btnCalcEnter);
        esperarToast("Número do carrinho inválido");
        // Del clears the 0, then 15 is added and the field empties. Typing 15 again is refused as
        // a repeat.
        teclar(dialogo, R.id.btnCalcDel, R.id.btnCalc1, R.id.btnCalc5, R.id.btnCalcEnter);
        assertEquals(1, carrinhos.getCount());
        assertEquals("", texto(dialogo.getWindow().getDecorView(), R.id.txtAddCart));
        teclar(dialogo, R.id.btnCalc1, R.id.btnCalc5, R.id.btnCalcEnter);
        esperarToast("Número do carrinho já lançado.");
        // Two Dels clear the refused 15 before 7 is added as the second cart.
        teclar(dialogo, R.id.btnCalcDel, R.id.btnCalcDel, R.id.btnCalc7, R.id.btnCalcEnter);
        assertEquals(2, carrinhos.getCount());
        assertEquals("15", texto(linha(carrinhos, 0), R.id.txvNumeroCarrinho));

        // Removing row 0, cart 15, leaves one row, and only cart 7 is stored for romaneio 1002.
        clicar(linha(carrinhos, 0).findViewById(R.id.btnRemoveCart));
        assertEquals(1, carrinhos.getCount());
        List<Carrinho> gravados = new CarrinhoRomaneioDAO(lista).getByRomaneio(1002);
        assertEquals(1, gravados.size());
        assertEquals(7, gravados.get(0).getNumero());
    }

    @Test
    public void enviarSeparacaoPassaRomaneioParaConferencia() {
        entrarComoSeparador();
        ListaRomaneiosSeparadorActivity lista = Robolectric.buildActivity(ListaRomaneiosSeparadorActivity.class).setup().get();
        ListView romaneios = lista.findViewById(R.id.listViewRomaneiosList);
        // Sending is refused first because the romaneio is not finished, then because it has no
        // carts. Cart 3 is then entered and confirmed with the dialog's positive button.
        clicar(botoes(lista).btnEnviarRomaneio);
        esperarToast("Romaneio ainda não finalizado.");
        separarTudo(lista);
        clicar(botoes(lista).btnEnviarRomaneio);
        esperarToast("Favor informar os números dos carrinhos para este romaneio.");
        clicar(botoes(lista).btnAddCarrinhos);
        AlertDialog carrinhos = (AlertDialog) ShadowDialog.getLatestDialog();
        teclar(carrinhos, R.id.btnCalc3, R.id.btnCalcEnter);
        clicar(carrinhos.getButton(AlertDialog.BUTTON_POSITIVE));

        clicar(botoes(lista).btnEnviarRomaneio);
        // A confirmed send closes 1002 on the server with carts [3] and every item at E. It is
        // marked transmitted locally and the list empties.
        clicarSim(esperarDialogo("Confirma o envio dos dados?"));
        esperarToast("Dados enviados com sucesso");
        JsonObject rm = romaneioServidor(1002);
        assertEquals("C", rm.get("status").getAsString());
        assertEquals("[3]", rm.get("carrinhos").toString());
        for (JsonElement item : rm.getAsJsonArray("itens")) {
            assertEquals("E", item.getAsJsonObject().get("status").getAsString());
        }
        assertTrue(new RomaneioDAO(lista).getByIdRomaneio(1002).isTransmitido());
        assertEquals(0, romaneios.getCount());
        assertEquals(View.VISIBLE, lista.findViewById(R.id.emptyRegister).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    private HomeSeparadorActivity entrarComoSeparador() {
        entrar(configurarEAbrirLogin(), "JOAO SILVA", "1111");
        HomeSeparadorActivity home = proxima(HomeSeparadorActivity.class);
        ListView lista = home.findViewById(R.id.listViewRomaneiosPendentes);
        // The wait lasts until the pending list has an adapter and at least one row, since the
        // list fills only after login.
        esperar(() -> lista.getAdapter() != null && lista.getCount() > 0);
        return home;
    }

    /** Taps the first local romaneio, marks every item found, confirms and hands the result back to the list. */
    private DetalheRomaneioSeparadorActivity separarTudo(ListaRomaneiosSeparadorActivity lista) {
        tocarLinha(lista.findViewById(R.id.listViewRomaneiosList), 0);
        DetalheRomaneioSeparadorActivity tela = proxima(DetalheRomaneioSeparadorActivity.class);
        ListView itens = tela.findViewById(R.id.listViewDetalheRomaneio);
        for (int i = 0; i < itens.getCount(); i++) {
            tocarLinha(itens, i);
            clicar(ShadowDialog.getLatestDialog().findViewById(R.id.btnEncontrado));
        }
        clicar(tela, R.id.buttonConfirmarRomaneio);
        clicarSim(esperarDialogo("Confirma finalizar romaneio?"));
        devolver(lista, tela);
        return tela;
    }

    /**
     * The first row's tag is its RomaneioListViewHolder, which gives access to the cart and send
     * buttons.
     */
    private RomaneioListViewHolder botoes(ListaRomaneiosSeparadorActivity lista) {
        return (RomaneioListViewHolder) linha(lista.findViewById(R.id.listViewRomaneiosList), 0).getTag();
    }

    private void teclar(Dialog dialogo, int... botoes) {
        // Clicks the dialog's keypad buttons in the given order, as if typing on it.
        for (int botao : botoes) clicar(dialogo.findViewById(botao));
    }
}
