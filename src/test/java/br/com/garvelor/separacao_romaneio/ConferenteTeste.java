package br.com.garvelor.separacao_romaneio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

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

    /** The row view the list shows at this position. */
    protected View linha(ListView lista, int posicao) {
        shadowOf(Looper.getMainLooper()).idle();
        int i = posicao - lista.getFirstVisiblePosition();
        if (i >= 0 && i < lista.getChildCount()) return lista.getChildAt(i);
        return lista.getAdapter().getView(posicao, null, lista);
    }

    protected void tocarLinha(ListView lista, int posicao) {
        lista.performItemClick(linha(lista, posicao), posicao, lista.getAdapter().getItemId(posicao));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void pressionarLinha(ListView lista, int posicao) {
        lista.getOnItemLongClickListener().onItemLongClick(lista, linha(lista, posicao), posicao, posicao);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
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

    /** The screen finished: its result goes back to the screen that started it for result. */
    protected void devolver(Activity chamador, Activity chamada) {
        assertTrue(chamada.isFinishing());
        shadowOf(chamador).receiveResult(chamada.getIntent(), shadowOf(chamada).getResultCode(), shadowOf(chamada).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Marks every item of the order as checked (tap), confirms the order and returns to the orders screen. */
    protected void conferirPedido(PedidosRomaneioConferenteActivity pedidos, int posicao) {
        ItensPedidoActivity itens = abrirPedido(pedidos, posicao);
        ListView lista = itens.findViewById(R.id.listViewItensPedido);
        for (int i = 0; i < lista.getAdapter().getCount(); i++) tocarLinha(lista, i);
        clicar(itens, R.id.btnConfirmarPedido);
        clicarSim(esperarDialogo("Confirma finalizar pedido?"));
        devolver(pedidos, itens);
    }

    /** btnEnviarPedido of the row, then Sim on "Confirma o envio do pedido". */
    protected void enviarPedido(PedidosRomaneioConferenteActivity pedidos, int posicao) {
        clicar(((PedidoViewHolder) linha(pedidos.findViewById(R.id.listViewPedidos), posicao).getTag()).btnEnviarPedido);
        clicarSim(esperarDialogo("Confirma o envio do pedido"));
    }

    protected void clicarSim(AlertDialog dialogo) {
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a shown dialog holding a TextView with this text (Util.ShowMessage and the app's own dialogs). */
    protected Dialog esperarDialogoCom(String texto) {
        Dialog[] achado = new Dialog[1];
        esperar(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && temTexto(dialog.getWindow().getDecorView(), texto)) {
                    achado[0] = dialog;
                    return true;
                }
            }
            return false;
        });
        return achado[0];
    }

    private static boolean temTexto(View view, String texto) {
        if (view instanceof TextView && texto.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (temTexto(((ViewGroup) view).getChildAt(i), texto)) return true;
            }
        }
        return false;
    }

    /**
     * Pull-to-refresh: the listener the app set on the SwipeRefreshLayout (the drag gesture ends in a view
     * animation that Robolectric does not run, so the listener the gesture calls is called here).
     */
    protected void puxarParaAtualizar(SwipeRefreshLayout swipe) {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Romaneio of the stand-in's live state. */
    protected JsonObject romaneioServidor(int id) {
        synchronized (servidor.getDados()) {
            for (var e : servidor.getDados().getAsJsonArray("romaneios")) {
                if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
            }
        }
        throw new AssertionError("romaneio " + id);
    }

    /** Changes one field of a romaneio in the stand-in's live state. */
    protected void alterarServidor(int idRomaneio, String campo, Object valor) {
        JsonObject rm = romaneioServidor(idRomaneio);
        synchronized (servidor.getDados()) {
            if (valor instanceof Number) rm.addProperty(campo, (Number) valor);
            else rm.addProperty(campo, String.valueOf(valor));
        }
    }
}
