package br.com.garvelor.separacao_romaneio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.koushikdutta.ion.Ion;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import br.com.garvelor.separacao_romaneio.activitys.ConfigActivity;
import br.com.garvelor.separacao_romaneio.activitys.InitialScreenActivity;
import br.com.garvelor.separacao_romaneio.activitys.LoginActivity;
import br.com.garvelor.separacao_romaneio.beans.Separador;
import br.com.garvelor.separacao_romaneio.database.ConSQLite;
import br.com.garvelor.separacao_romaneio.util.Repositorio;
import datasnap.DataSnapServer;

/** Base of the tests: the DataSnap stand-in in-process, the app run from its launcher, and waiting for Ion. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTeste {

    protected DataSnapServer servidor;

    @Before
    public void iniciarServidor() throws Exception {
        // The static connection would otherwise carry the previous test's database into this one.
        esquecerConexao();
        // Port 0 is passed, and the port in use is read back with getPorta when the config is
        // typed.
        servidor = DataSnapServer.iniciar(Paths.get("stubs/datasnap-dados.json"), 0);
    }

    /** Drops the ConSQLite singleton: the next start opens the database file anew, as a new process would. */
    protected void esquecerConexao() throws ReflectiveOperationException {
        // The field is found by its name, so renaming conSQLite breaks every test.
        Field instancia = ConSQLite.class.getDeclaredField("conSQLite");
        instancia.setAccessible(true);
        instancia.set(null, null);
    }

    @After
    public void pararServidor() {
        servidor.parar();
    }

    protected Repositorio repositorio() {
        return (Repositorio) RuntimeEnvironment.getApplication();
    }

    /**
     * Idles the main looper until the condition holds (Ion posts its callbacks there). Each turn also wakes Ion's
     * selector thread: AndroidAsync can lose a wakeup and then sits in select() until a request times out.
     */
    protected void esperar(BooleanSupplier condicao) {
        // Twenty seconds in all, polled every 20 ms.
        long fim = System.currentTimeMillis() + 20000;
        while (true) {
            Ion.getDefault(repositorio()).getServer().post(() -> { });
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is tested before the deadline, so one that holds on the last turn
            // still passes.
            if (condicao.getAsBoolean()) return;
            assertTrue("tempo esgotado", System.currentTimeMillis() < fim);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the next activity the app starts, checks its class and builds it with that intent. */
    protected <T extends Activity> T proxima(Class<T> classe) {
        // A one-element array lets the lambda store the intent it found.
        Intent[] intent = new Intent[1];
        // getNextStartedActivity consumes the intent, so successive calls take the started
        // activities in order.
        esperar(() -> (intent[0] = shadowOf(repositorio()).getNextStartedActivity()) != null);
        assertEquals(classe.getName(), intent[0].getComponent().getClassName());
        return Robolectric.buildActivity(classe, intent[0]).setup().get();
    }

    protected void clicar(Activity activity, int id) {
        clicar(activity.findViewById(id));
    }

    protected void clicar(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void digitar(View raiz, int id, String texto) {
        ((EditText) raiz.findViewById(id)).setText(texto);
    }

    /** Waits for a toast of the app (ToastMessage) with this text, then forgets the toasts shown so far. */
    protected void esperarToast(String texto) {
        esperar(() -> {
            Toast toast = ShadowToast.getLatestToast();
            return toast != null && texto.equals(((TextView) toast.getView().findViewById(R.id.txvToastMessage)).getText().toString());
        });
        // Resetting keeps a later wait from matching this same toast again.
        ShadowToast.reset();
    }

    /** Waits for a shown dialog whose message (Util.MessageError/Info/Confirm) is this text; returns it. */
    protected AlertDialog esperarDialogo(String mensagem) {
        AlertDialog[] achado = new AlertDialog[1];
        esperar(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Dismissed dialogs stay in getShownDialogs, so only those still showing count.
                TextView texto = dialog.isShowing() ? dialog.findViewById(R.id.txvConfirmMessageText) : null;
                if (texto != null && mensagem.equals(texto.getText().toString())) {
                    achado[0] = (AlertDialog) dialog;
                    return true;
                }
            }
            return false;
        });
        return achado[0];
    }

    /** No loading dialog (Util.loading) is left showing. */
    protected void assertSemCarregando() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing() && dialog.findViewById(R.id.txvLoading) != null);
        }
    }

    /** First start with an empty database: the launcher opens ConfigActivity. */
    protected ConfigActivity abrirConfiguracaoInicial() {
        Robolectric.buildActivity(InitialScreenActivity.class).setup();
        return proxima(ConfigActivity.class);
    }

    /** First start, config typed and saved against the stand-in, Voltar: the app loads its data and opens login. */
    protected LoginActivity configurarEAbrirLogin() {
        ConfigActivity config = abrirConfiguracaoInicial();
        // The DataSnap server runs in this process, hence loopback.
        digitar(config.getWindow().getDecorView(), R.id.txtIpServer, "127.0.0.1");
        digitar(config.getWindow().getDecorView(), R.id.txtPorServer, String.valueOf(servidor.getPorta()));
        clicar(config, R.id.btnSalvarConfig);
        esperarToast("Dados salvos com sucesso");
        clicar(config, R.id.btnVoltarConfig);
        // Voltar starts InitialScreenActivity again, and that screen opens login; both intents
        // have to be taken in order.
        proxima(InitialScreenActivity.class);
        LoginActivity login = proxima(LoginActivity.class);
        assertNotNull(repositorio().getSeparadorList());
        return login;
    }

    /** Login screen: chooses the user by name, types the password and taps Entrar. */
    protected void entrar(LoginActivity login, String nome, String senha) {
        Spinner combo = login.findViewById(R.id.comboSeparador);
        // With no match the selection stays as it was; with duplicate names the last one wins.
        for (int i = 0; i < combo.getCount(); i++) {
            if (nome.equals(((Separador) combo.getItemAtPosition(i)).getNome())) {
                combo.setSelection(i);
            }
        }
        // Idling lets the selection listener run before the password is typed.
        shadowOf(Looper.getMainLooper()).idle();
        digitar(login.getWindow().getDecorView(), R.id.txtSenhaSeparador, senha);
        clicar(login, R.id.btnValidarLogin);
    }

    /** The row view the list shows at this position. */
    protected View linha(ListView lista, int posicao) {
        shadowOf(Looper.getMainLooper()).idle();
        // Visible rows are children offset by the first visible position. Rows off screen are
        // built fresh with no view to reuse.
        int i = posicao - lista.getFirstVisiblePosition();
        if (i >= 0 && i < lista.getChildCount()) return lista.getChildAt(i);
        return lista.getAdapter().getView(posicao, null, lista);
    }

    protected void tocarLinha(ListView lista, int posicao) {
        lista.performItemClick(linha(lista, posicao), posicao, lista.getAdapter().getItemId(posicao));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void pressionarLinha(ListView lista, int posicao) {
        // The listener is called directly, with the position passed as the id too.
        lista.getOnItemLongClickListener().onItemLongClick(lista, linha(lista, posicao), posicao, posicao);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    /** The screen finished: its result goes back to the screen that started it for result. */
    protected void devolver(Activity chamador, Activity chamada) {
        assertTrue(chamada.isFinishing());
        // Robolectric does not deliver the result itself; this hands it to the calling screen.
        shadowOf(chamador).receiveResult(chamada.getIntent(), shadowOf(chamada).getResultCode(), shadowOf(chamada).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void clicarSim(AlertDialog dialogo) {
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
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
        // The server thread reads and writes this same JSON, hence the lock.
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
            // Numbers stay numeric; anything else is stored as its string.
            if (valor instanceof Number) rm.addProperty(campo, (Number) valor);
            else rm.addProperty(campo, String.valueOf(valor));
        }
    }

    protected int corDeFundo(View linha) {
        return ((ColorDrawable) linha.getBackground()).getColor();
    }
}
