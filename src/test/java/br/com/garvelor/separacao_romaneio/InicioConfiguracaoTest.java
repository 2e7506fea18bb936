/*
 * Covers first start and server setup. With no saved config the app opens ConfigActivity. Saving a
 * reachable server stores it and loads the reference lists, while an unreachable server shows a
 * Connection refused dialog and stores nothing. Further tests check that the mesa field appears
 * only for the conferente and that MainActivity lists the loaded separators.
 */
package br.com.garvelor.separacao_romaneio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.stream.Collectors;

import br.com.garvelor.separacao_romaneio.activitys.ConferenteHomeActivity;
import br.com.garvelor.separacao_romaneio.activitys.ConfigActivity;
import br.com.garvelor.separacao_romaneio.activitys.HomeSeparadorActivity;
import br.com.garvelor.separacao_romaneio.activitys.InitialScreenActivity;
import br.com.garvelor.separacao_romaneio.activitys.LoginActivity;
import br.com.garvelor.separacao_romaneio.activitys.MainActivity;
import br.com.garvelor.separacao_romaneio.beans.MotivoFalta;
import br.com.garvelor.separacao_romaneio.beans.Separador;
import br.com.garvelor.separacao_romaneio.dao.ConfigDAO;
import br.com.garvelor.separacao_romaneio.dao.MotivoFaltaDAO;

public class InicioConfiguracaoTest extends AppTeste {

    @Test
    public void primeiroInicioAbreConfiguracao() {
        ConfigActivity config = abrirConfiguracaoInicial();
        // The initialScreen flag marks this launch as the first start, and id 0 means no config
        // row has been saved.
        assertTrue(config.getIntent().getBooleanExtra("initialScreen", false));
        assertEquals(0, new ConfigDAO(config).getConfig().getId());
    }

    @Test
    public void configuraServidorECarregaLogin() {
        LoginActivity login = configurarEAbrirLogin();
        assertEquals("127.0.0.1", new ConfigDAO(login).getConfig().getIp());
        assertEquals(servidor.getPorta(), repositorio().getConfig().getPorta());

        // Each loaded list starts with a placeholder. The four motivos are three real ones plus
        // Selecione um motivo, and the five separators are four names plus Selecione um separador.
        List<MotivoFalta> motivos = new MotivoFaltaDAO(login).getAll();
        assertEquals(List.of("Selecione um motivo", "ENDERECO VAZIO", "PRODUTO AVARIADO", "SEM ESTOQUE"),
                motivos.stream().map(MotivoFalta::getDescricao).collect(Collectors.toList()));
        assertEquals(List.of("Selecione um separador", "JOAO SILVA", "PEDRO SOUZA", "MARIA OLIVEIRA", "ANA COSTA"),
                repositorio().getSeparadorList().stream().map(Separador::getNome).collect(Collectors.toList()));
        assertEquals(3, repositorio().getSecoesList().size());
        assertEquals(4, repositorio().getSubSecoesList().size());
    }

    @Test
    public void servidorQueNaoRespondeMostraErroENaoGuarda() {
        ConfigActivity config = abrirConfiguracaoInicial();
        // The server is stopped after the screen opens, so the save itself fails. Both Salvar and
        // Voltar then bring up the Connection refused dialog.
        servidor.parar();
        digitar(config.getWindow().getDecorView(), R.id.txtIpServer, "127.0.0.1");
        digitar(config.getWindow().getDecorView(), R.id.txtPorServer, String.valueOf(servidor.getPorta()));

        clicar(config, R.id.btnSalvarConfig);
        clicar(esperarDialogo("Connection refused").getButton(AlertDialog.BUTTON_POSITIVE));
        clicar(config, R.id.btnVoltarConfig);
        esperarDialogo("Connection refused");

        // Neither attempt stores a config or starts another activity.
        assertEquals(0, new ConfigDAO(config).getConfig().getId());
        assertNull(shadowOf(repositorio()).getNextStartedActivity());
    }

    @Test
    public void inicioComServidorForaDoArMostraErroEFecha() {
        configurarEAbrirLogin();
        servidor.parar();
        // With a saved config but the server down, the start screen reports the error and finishes
        // once the dialog is accepted.
        InitialScreenActivity inicio = Robolectric.buildActivity(InitialScreenActivity.class).setup().get();

        clicar(esperarDialogo("Connection refused").getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(inicio.isFinishing());
        assertNull(shadowOf(repositorio()).getNextStartedActivity());
    }

    @Test
    public void configDoMenuMostraMesaSoParaConferente() {
        entrar(configurarEAbrirLogin(), "JOAO SILVA", "1111");
        HomeSeparadorActivity home = proxima(HomeSeparadorActivity.class);
        clicar(home, R.id.menuConfig);
        ConfigActivity config = proxima(ConfigActivity.class);
        // For the separador the mesa field is hidden. menuCloseApp leads back to LoginActivity, so
        // the same run can log in as the conferente.
        assertEquals(View.GONE, config.findViewById(R.id.txtMesaConferente).getVisibility());
        clicar(config, R.id.btnVoltarConfig);
        esperar(config::isFinishing);

        clicar(home, R.id.menuCloseApp);
        entrar(proxima(LoginActivity.class), "MARIA OLIVEIRA", "3333");
        clicar(proxima(ConferenteHomeActivity.class), R.id.menuConfig);
        config = proxima(ConfigActivity.class);
        assertEquals(View.VISIBLE, config.findViewById(R.id.txtMesaConferente).getVisibility());
        // An empty mesa is saved as 0 and a typed 7 as 7, and saving the mesa keeps the stored
        // port.
        digitar(config.getWindow().getDecorView(), R.id.txtMesaConferente, "");
        clicar(config, R.id.btnSalvarConfig);
        esperarToast("Dados salvos com sucesso");
        assertSemCarregando();
        assertEquals(0, new ConfigDAO(config).getConfig().getMesaConferente());
        digitar(config.getWindow().getDecorView(), R.id.txtMesaConferente, "7");
        clicar(config, R.id.btnSalvarConfig);
        esperarToast("Dados salvos com sucesso");
        assertEquals(7, new ConfigDAO(config).getConfig().getMesaConferente());
        assertEquals(servidor.getPorta(), new ConfigDAO(config).getConfig().getPorta());

        clicar(config, R.id.btnVoltarConfig);
        esperar(config::isFinishing);
    }

    @Test
    public void mainActivityListaOsSeparadoresCarregados() {
        configurarEAbrirLogin();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView lista = main.findViewById(R.id.listViewSeparadores);
        assertEquals(5, lista.getCount());
        // The five rows are four separators plus the placeholder at position 0, so JOAO SILVA sits
        // at position 1. getView with a null convertView builds that row directly.
        View linha = lista.getAdapter().getView(1, null, lista);
        assertEquals("JOAO SILVA", ((TextView) linha.findViewById(R.id.txvNomeSeparador)).getText().toString());
    }
}
