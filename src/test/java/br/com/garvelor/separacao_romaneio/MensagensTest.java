/*
 * Checks that two dialogs open at once are independent. Pressing Ok on the older one closes only
 * it, first for dialogs shown by ShowMessage and then for those shown by MessageInfo.
 */
package br.com.garvelor.separacao_romaneio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import br.com.garvelor.separacao_romaneio.activitys.ConfigActivity;
import br.com.garvelor.separacao_romaneio.enuns.ToastType;
import br.com.garvelor.separacao_romaneio.util.Util;

/** Util's message dialogs: with two open, the Ok of each closes its own. */
public class MensagensTest extends AppTeste {

    @Test
    public void okDeCadaMensagemFechaSoASuaJanela() {
        ConfigActivity tela = abrirConfiguracaoInicial();
        Util.ShowMessage(tela, "Atenção", "primeira", ToastType.DANGER);
        // Each dialog is captured right after it is shown, because getLatestDialog returns only
        // the newest.
        Dialog primeira = ShadowDialog.getLatestDialog();
        Util.ShowMessage(tela, "Atenção", "segunda", ToastType.INFO);
        Dialog segunda = ShadowDialog.getLatestDialog();
        clicar(primeira.findViewById(R.id.btnOk));
        assertFalse(primeira.isShowing());
        assertTrue(segunda.isShowing());

        // The same check for MessageInfo, whose dialogs are found by their message text.
        Util.MessageInfo(tela, "Atenção", "terceira", null);
        AlertDialog terceira = esperarDialogo("terceira");
        Util.MessageInfo(tela, "Atenção", "quarta", null);
        AlertDialog quarta = esperarDialogo("quarta");
        clicarSim(terceira);
        assertFalse(terceira.isShowing());
        assertTrue(quarta.isShowing());
    }
}
