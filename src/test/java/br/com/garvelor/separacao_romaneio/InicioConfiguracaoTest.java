package br.com.garvelor.separacao_romaneio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import br.com.garvelor.separacao_romaneio.activitys.ConfigActivity;
import br.com.garvelor.separacao_romaneio.activitys.LoginActivity;
import br.com.garvelor.separacao_romaneio.dao.ConfigDAO;

public class InicioConfiguracaoTest extends AppTeste {

    @Test
    public void primeiroInicioAbreConfiguracao() {
        ConfigActivity config = abrirConfiguracaoInicial();
        assertTrue(config.getIntent().getBooleanExtra("initialScreen", false));
        assertEquals(0, new ConfigDAO(config).getConfig().getId());
    }

    @Test
    public void configuraServidorECarregaLogin() {
        LoginActivity login = configurarEAbrirLogin();
        assertEquals("127.0.0.1", new ConfigDAO(login).getConfig().getIp());
        assertEquals(servidor.getPorta(), repositorio().getConfig().getPorta());
    }
}
