package br.com.garvelor.separacao_romaneio;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import br.com.garvelor.separacao_romaneio.activitys.ConferenteHomeActivity;
import br.com.garvelor.separacao_romaneio.activitys.ConfigActivity;
import br.com.garvelor.separacao_romaneio.activitys.ItensPedidoActivity;
import br.com.garvelor.separacao_romaneio.activitys.PedidosRomaneioConferenteActivity;
import br.com.garvelor.separacao_romaneio.viewHolders.PedidoViewHolder;

/** The conferente's screens, driven from login: helpers shared by the conferente's tests. */
public abstract class ConferenteTeste extends AppTeste {

    /** Launcher → config → login as MARIA OLIVEIRA (conferente 3) → ConferenteHomeActivity. */
    protected ConferenteHomeActivity entrarComoConferente() {
        entrar(configurarEAbrirLogin(), "MARIA OLIVEIRA", "3333");
        return proxima(ConferenteHomeActivity.class);
    }

    /** menuConfig of the home → ConfigActivity with the mesa field → Salvar → Voltar. */
    protected void configurarMesa(ConferenteHomeActivity home, String mesa) {
        clicar(home, R.id.menuConfig);
        ConfigActivity config = proxima(ConfigActivity.class);
        assertEquals(View.VISIBLE, config.findViewById(R.id.txtMesaConferente).getVisibility());
        digitar(config.getWindow().getDecorView(), R.id.txtMesaConferente, mesa);
        clicar(config, R.id.btnSalvarConfig);
        esperarToast("Dados salvos com sucesso");
        clicar(config, R.id.btnVoltarConfig);
        esperar(config::isFinishing);
    }

    /** Taps the romaneio row and waits for the orders screen. */
    protected PedidosRomaneioConferenteActivity abrirRomaneio(ConferenteHomeActivity home, int posicao) {
        tocarLinha(home.findViewById(R.id.listViewRomaneiosList), posicao);
        return proxima(PedidosRomaneioConferenteActivity.class);
    }

    protected ItensPedidoActivity abrirPedido(PedidosRomaneioConferenteActivity pedidos, int posicao) {
        tocarLinha(pedidos.findViewById(R.id.listViewPedidos), posicao);
        return proxima(ItensPedidoActivity.class);
    }

    /** Marks every item of the order as checked (tap), confirms the order and returns to the orders screen. */
    protected void conferirPedido(PedidosRomaneioConferenteActivity pedidos, int posicao) {
        ItensPedidoActivity itens = abrirPedido(pedidos, posicao);
        ListView lista = itens.findViewById(R.id.listViewItensPedido);
        // Tapping a row toggles its checked state, so this marks everything only when no item of
        // the order starts checked; an already checked item would be unchecked.
        for (int i = 0; i < lista.getAdapter().getCount(); i++) tocarLinha(lista, i);
        clicar(itens, R.id.btnConfirmarPedido);
        clicarSim(esperarDialogo("Confirma finalizar pedido?"));
        // Hands the items screen's result back to the orders screen, which is not driven by a real
        // activity stack.
        devolver(pedidos, itens);
    }

    /** btnEnviarPedido of the row, then Sim on "Confirma o envio do pedido". */
    protected void enviarPedido(PedidosRomaneioConferenteActivity pedidos, int posicao) {
        // The send button lives in the row's view holder, reached through the row's tag.
        clicar(((PedidoViewHolder) linha(pedidos.findViewById(R.id.listViewPedidos), posicao).getTag()).btnEnviarPedido);
        clicarSim(esperarDialogo("Confirma o envio do pedido"));
    }

    /** Waits for a shown dialog holding a TextView with this text (Util.ShowMessage and the app's own dialogs). */
    protected Dialog esperarDialogoCom(String texto) {
        // One-element array because the lambda cannot assign a local variable.
        Dialog[] achado = new Dialog[1];
        esperar(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // getShownDialogs keeps dialogs that were shown earlier and since dismissed, so
                // only one still showing counts.
                if (dialog.isShowing() && temTexto(dialog.getWindow().getDecorView(), texto)) {
                    achado[0] = dialog;
                    return true;
                }
            }
            return false;
        });
        return achado[0];
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given one; a partial match
     * does not count.
     */
    private static boolean temTexto(View view, String texto) {
        if (view instanceof TextView && texto.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (temTexto(((ViewGroup) view).getChildAt(i), texto)) return true;
            }
        }
        return false;
    }
}
