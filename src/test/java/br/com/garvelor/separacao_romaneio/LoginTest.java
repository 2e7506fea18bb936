/*
 * Robolectric tests of the login screen and its update button. The login tests cover remembering
 * the chosen user across restarts, the messages that refuse a login, the profile boxes and leaving
 * the separador home. The update tests cover no new version, server down, failed download, opening
 * the installer and missing all-files access. Each test starts from configurarEAbrirLogin and
 * drives views through helpers inherited from AppTeste. It then checks the shared repositorio, the
 * default shared preferences, toasts, dialogs or the next started activity. Edits to the fake
 * server's JSON are made while holding servidor.getDados() as a lock.
 */
package br.com.garvelor.separacao_romaneio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import br.com.garvelor.separacao_romaneio.activitys.ConferenteHomeActivity;
import br.com.garvelor.separacao_romaneio.activitys.HomeSeparadorActivity;
import br.com.garvelor.separacao_romaneio.activitys.InitialScreenActivity;
import br.com.garvelor.separacao_romaneio.activitys.LoginActivity;
import br.com.garvelor.separacao_romaneio.beans.Separador;
import br.com.garvelor.separacao_romaneio.enuns.PerfilUsuario;

public class LoginTest extends AppTeste {

    @Test
    public void lembrarUsuarioPreSelecionaNoProximoInicio() {
        LoginActivity login = configurarEAbrirLogin();
        // The box is ticked before the login, so the chosen user's id (2 for PEDRO SOUZA) is
        // written to the "user" preference.
        login.findViewById(R.id.checkSalvarUsuario).performClick();
        entrar(login, "PEDRO SOUZA", "2222");
        proxima(HomeSeparadorActivity.class);
        assertEquals(2, repositorio().getSeparadorSelecionado().getId());
        // getInt falls back to 0, which tells "never written" apart from the -1 stored later when
        // remembering is turned off.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(login).getInt("user", 0));

        // A cold restart reads the preference back, so the spinner opens on PEDRO SOUZA with the
        // box already ticked.
        login = reiniciarApp();
        assertEquals("PEDRO SOUZA", usuarioEscolhido(login).getNome());
        CheckBox lembrar = login.findViewById(R.id.checkSalvarUsuario);
        assertTrue(lembrar.isChecked());

        // Unticking and logging in again stores -1. After the next restart the spinner sits on the
        // item with id 0 and the box is clear.
        lembrar.performClick();
        entrar(login, "PEDRO SOUZA", "2222");
        proxima(HomeSeparadorActivity.class);
        assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(login).getInt("user", 0));
        login = reiniciarApp();
        assertEquals(0, usuarioEscolhido(login).getId());
        assertFalse(((CheckBox) login.findViewById(R.id.checkSalvarUsuario)).isChecked());
    }

    @Test
    public void validacoesDoLoginNaoEntram() {
        // A separador with no password is added to the server's list. The edit holds the same lock
        // as other code that synchronizes on this JSON object.
        synchronized (servidor.getDados()) {
            JsonObject semSenha = new JsonObject();
            semSenha.addProperty("codigo", 5);
            semSenha.addProperty("nome", "SEM SENHA");
            semSenha.addProperty("separador", "S");
            servidor.getDados().getAsJsonArray("separadores").add(semSenha);
        }
        LoginActivity login = configurarEAbrirLogin();

        // A password is typed with no separador chosen, so the first rule to fail is the missing
        // selection.
        digitar(login.getWindow().getDecorView(), R.id.txtSenhaSeparador, "1111");
        clicar(login, R.id.btnValidarLogin);
        esperarToast("Favor selecionar um separador");
        // Each later attempt trips one rule: an empty password, a user with no registered
        // password, then the wrong password for JOAO SILVA, who logs in with 1111 elsewhere.
        entrar(login, "JOAO SILVA", "");
        esperarToast("Senha não informada");
        entrar(login, "SEM SENHA", "1111");
        esperarToast("Senha do separador não cadastrada");
        entrar(login, "JOAO SILVA", "2222");
        esperarToast("Senha informada é inválida");

        // After four refused attempts, no separador is stored as selected and no activity was
        // started.
        assertNull(repositorio().getSeparadorSelecionado());
        assertNull(shadowOf(repositorio()).getNextStartedActivity());
    }

    @Test
    public void caixasDePerfilSeguemUsuarioESeExcluem() {
        LoginActivity login = configurarEAbrirLogin();
        CheckBox separador = login.findViewById(R.id.checkSeparador);
        CheckBox conferente = login.findViewById(R.id.checkConferente);

        // Choosing a user ticks the box for that user's profile: MARIA OLIVEIRA opens as
        // conferente and JOAO SILVA as separador.
        escolher(login, "MARIA OLIVEIRA");
        assertFalse(separador.isChecked());
        assertTrue(conferente.isChecked());
        escolher(login, "JOAO SILVA");
        assertTrue(separador.isChecked());
        assertFalse(conferente.isChecked());

        // The boxes exclude each other. Unticking separador ticks conferente, and two clicks on
        // conferente end with conferente ticked and separador clear.
        clicar(separador);
        assertFalse(separador.isChecked());
        assertTrue(conferente.isChecked());
        clicar(conferente);
        clicar(conferente);
        assertTrue(conferente.isChecked());
        assertFalse(separador.isChecked());

        // JOAO SILVA is still chosen, but the conferente box is ticked. His login opens the
        // conferente home and stores CONFERENTE, so the box, not the user's default, decides the
        // profile.
        digitar(login.getWindow().getDecorView(), R.id.txtSenhaSeparador, "1111");
        clicar(login, R.id.btnValidarLogin);
        proxima(ConferenteHomeActivity.class);
        assertEquals(PerfilUsuario.CONFERENTE, repositorio().getPerfilUsuario());
    }

    @Test
    public void sairDaHomeDoSeparadorVoltaAoLogin() {
        entrar(configurarEAbrirLogin(), "JOAO SILVA", "1111");
        HomeSeparadorActivity home = proxima(HomeSeparadorActivity.class);
        // Closing the app from the separador home finishes that screen and opens the login again.
        clicar(home, R.id.menuCloseApp);
        proxima(LoginActivity.class);
        assertTrue(home.isFinishing());
    }

    @Test
    public void atualizacaoSemNovaVersaoOuSemServidor() {
        LoginActivity login = configurarEAbrirLogin();
        // With the server's version not newer, the check ends in a dialog saying the system is
        // current.
        clicar(login, R.id.btnUpdateSystem);
        esperarDialogo("Nenhuma nova versão, seu sistema já está atualizado.");

        // Once the server is stopped, the same button shows the connection error as a toast and
        // starts nothing.
        servidor.parar();
        clicar(login, R.id.btnUpdateSystem);
        esperarToast("Connection refused");
        assertNull(shadowOf(repositorio()).getNextStartedActivity());
    }

    @Test
    public void loginDoSeparadorSemServidorAvisaESoltaATela() {
        LoginActivity login = configurarEAbrirLogin();
        // The server is stopped before login to check that the failed request clears the loading
        // state instead of leaving the screen blocked.
        servidor.parar();
        entrar(login, "JOAO SILVA", "1111");
        esperarToast("Connection refused");
        assertSemCarregando();
        assertNull(shadowOf(repositorio()).getNextStartedActivity());
    }

    @Test
    public void downloadQueFalhaAvisaESoltaATela() {
        LoginActivity login = configurarEAbrirLogin();
        publicarNovaVersao();
        // the APK's place is a folder that cannot be deleted: the download fails to write it
        assertTrue(new File(apkBaixado(login), "outro").mkdirs());
        clicar(login, R.id.btnUpdateSystem);

        // Only the presence of some toast is awaited, whatever its text.
        esperar(() -> ShadowToast.getLatestToast() != null);
        assertSemCarregando();
        assertNull(shadowOf(repositorio()).getNextStartedActivity());
    }

    @Test
    public void novaVersaoBaixaApkEAbreInstalador() throws Exception {
        LoginActivity login = configurarEAbrirLogin();
        publicarNovaVersao();
        clicar(login, R.id.btnUpdateSystem);

        // The installer gets a content URI from the app's file provider, not a file path. The
        // downloaded file must match the stub APK byte for byte.
        Intent instalar = proximoIntent();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, instalar.getAction());
        assertEquals("content://br.com.garvelor.separacao_romaneio.fileprovider/apk/SeparacaoRomaneio.apk",
                instalar.getData().toString());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/SeparacaoRomaneio.apk")),
                Files.readAllBytes(apkBaixado(login).toPath()));
    }

    @Test
    public void novaVersaoSemAcessoAosArquivosAbreConfiguracaoDoSistema() {
        LoginActivity login = configurarEAbrirLogin();
        publicarNovaVersao();
        // MANAGE_EXTERNAL_STORAGE is set to MODE_ERRORED for this app's uid and package, which
        // denies all-files access. The update then opens the system setting for this package and
        // no APK is written.
        shadowOf(login.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                login.getApplicationInfo().uid, login.getPackageName(), AppOpsManager.MODE_ERRORED);
        clicar(login, R.id.btnUpdateSystem);

        Intent permissao = proximoIntent();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, permissao.getAction());
        assertEquals("package:br.com.garvelor.separacao_romaneio", permissao.getData().toString());
        assertFalse(apkBaixado(login).exists());
    }

    private LoginActivity reiniciarApp() {
        // Building InitialScreenActivity from scratch plays a cold start. The login it opens is
        // returned so state restored from preferences can be checked.
        Robolectric.buildActivity(InitialScreenActivity.class).setup();
        return proxima(LoginActivity.class);
    }

    /**
     * Selects the spinner item whose Separador name matches. With duplicate names the last match
     * wins, and an unknown name leaves the selection as it was.
     */
    private void escolher(LoginActivity login, String nome) {
        Spinner combo = login.findViewById(R.id.comboSeparador);
        for (int i = 0; i < combo.getCount(); i++) {
            if (nome.equals(((Separador) combo.getItemAtPosition(i)).getNome())) combo.setSelection(i);
        }
        // Idling the main looper lets the posted selection callback run before the caller checks
        // the profile boxes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Separador usuarioEscolhido(LoginActivity login) {
        // The cast assumes the spinner holds Separador items, as escolher does.
        return (Separador) ((Spinner) login.findViewById(R.id.comboSeparador)).getSelectedItem();
    }

    /** A new version on the server, and external storage (Robolectric has none by default) for the download. */
    private void publicarNovaVersao() {
        ShadowEnvironment.addExternalDir("armazenamento");
        synchronized (servidor.getDados()) {
            // Raising versao_int to 2 is the change that makes the update check in these tests
            // find a newer version.
            servidor.getDados().getAsJsonObject("versao").addProperty("versao_int", 2);
        }
    }

    private Intent proximoIntent() {
        // The one-slot array lets the lambda keep the intent it found, since a lambda may only
        // capture effectively final locals. esperar waits until an activity start is seen.
        Intent[] intent = new Intent[1];
        esperar(() -> (intent[0] = shadowOf(repositorio()).getNextStartedActivity()) != null);
        return intent[0];
    }

    private File apkBaixado(LoginActivity login) {
        // The download target is SeparacaoRomaneio.apk in the app's external files directory, the
        // same name the installer URI ends with.
        return new File(login.getExternalFilesDir(null), "SeparacaoRomaneio.apk");
    }
}
