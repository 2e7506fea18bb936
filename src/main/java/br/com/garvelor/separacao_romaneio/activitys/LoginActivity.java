/*
 * Runs the login screen of a picking and checking app. It fills a spinner with users from the
 * Repositorio application, restores a remembered user, and checks the typed password against the
 * selected user's stored one. It then syncs with an HTTP server before opening a home screen. The
 * checker path posts its stored romaneio ids, prunes and inserts local rows and carts, and opens
 * the checker home. The picker path downloads the user's romaneios with details and notes into
 * local DAOs, then calls ConsultarStatusPedidos, which deletes romaneios reported as status C and
 * navigates. A separate button compares the server's version number with the installed one and,
 * when it is newer, downloads the APK and starts the installer.
 */
package br.com.garvelor.separacao_romaneio.activitys;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import br.com.garvelor.separacao_romaneio.R;
import br.com.garvelor.separacao_romaneio.adapters.SpinnerSeparadoresAdapter;
import br.com.garvelor.separacao_romaneio.beans.Carrinho;
import br.com.garvelor.separacao_romaneio.beans.Config;
import br.com.garvelor.separacao_romaneio.beans.DetalheRomaneio;
import br.com.garvelor.separacao_romaneio.beans.Observacao;
import br.com.garvelor.separacao_romaneio.beans.Romaneio;
import br.com.garvelor.separacao_romaneio.beans.RomaneioAux;
import br.com.garvelor.separacao_romaneio.beans.RomaneioConferente;
import br.com.garvelor.separacao_romaneio.beans.Separador;
import br.com.garvelor.separacao_romaneio.dao.CarrinhoConferenteDAO;
import br.com.garvelor.separacao_romaneio.dao.DetalheRomaneioDAO;
import br.com.garvelor.separacao_romaneio.dao.ObservacaoDAO;
import br.com.garvelor.separacao_romaneio.dao.RomaneioConferenteDAO;
import br.com.garvelor.separacao_romaneio.dao.RomaneioDAO;
import br.com.garvelor.separacao_romaneio.enuns.PerfilUsuario;
import br.com.garvelor.separacao_romaneio.enuns.PrioridadeRomaneio;
import br.com.garvelor.separacao_romaneio.enuns.SituacaoDetalheRomaneio;
import br.com.garvelor.separacao_romaneio.enuns.TipoUsuario;
import br.com.garvelor.separacao_romaneio.enuns.ToastType;
import br.com.garvelor.separacao_romaneio.util.Repositorio;
import br.com.garvelor.separacao_romaneio.util.ToastMessage;
import br.com.garvelor.separacao_romaneio.util.Util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends AppCompatActivity {
    private Spinner comboSeparador;
    private SpinnerSeparadoresAdapter adapter;
    private List<Separador> separadorList;
    /**
     * Set by the spinner listener and read by validarLogin, the login click handler and
     * BuscarListaRomaneiosServidor. It stays null until the spinner reports a selection.
     */
    private Separador separadorSelecionado;
    private Button btnValidarLogin;
    private EditText txtSenhaSeparador;
    private Repositorio repositorio;
    private Config config;
    private DetalheRomaneioDAO detalheRomaneioDAO;
    private RomaneioDAO romaneioDAO;
    private ObservacaoDAO observacaoDAO;
    private TextView txvVersao;
    private CheckBox checkSalvarUsuario;
    private CheckBox checkSeparador;
    private CheckBox checkConferente;
    private RomaneioConferenteDAO romaneioConferenteDAO;
    private CarrinhoConferenteDAO carrinhoConferenteDAO;
    private Button btnUpdateSystem;
    private AlertDialog dialogPermission;
    private ImageView menuConfig;

    /**
     * Filled from the version-check response. It is kept in a field so onRequestPermissionsResult
     * can start the same download after the user answers a permission prompt.
     */
    private String urlDownload;
    /**
     * Request code that onRequestPermissionsResult compares against. Only a permission result
     * carrying this value, 1, triggers the download.
     */
    private int WRITE_EXTERNAL_STORAGE = 1;

    /**
     * carregarComponentes must run first, because setarVariaveis and setEventsListenner both
     * dereference the view fields it assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        this.carregarComponentes();
        setarVariaveis();
        setEventsListenner();
        comboSeparador.requestFocus();
        // Focus goes to the spinner and the keyboard is hidden, so the screen opens without the
        // password keyboard covering the user list.
        Util.ocultarTeclado(txtSenhaSeparador, this);


    }
    /**
     * Restarts the APK download with the URL saved by the version check, but only when the first
     * requested permission was granted. A cancelled prompt gives an empty grantResults and does
     * nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == WRITE_EXTERNAL_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            BaixarArquivoAPK(urlDownload);
        }
    }

    /**
     * Attaches five listeners: update button, the two profile checkboxes, login button and user
     * spinner. They share the selected-user field and the checkbox state that the login handler
     * reads.
     */
    private void setEventsListenner() {
        btnUpdateSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is created before the request so each callback branch can dismiss it.
                AlertDialog alertDialog =
                    Util.loading(LoginActivity.this, "Aguarde buscando dados");
                alertDialog.show();

                // The version endpoint takes no parameters, and the request gives up after 1000 *
                // 15 = 15000 ms.
                String url = "http://" + config.getIp() +
                    ":" + config.getPorta() +
                    "/" + repositorio.getBaseUrl() + "/VerificaNovaVersao";

                Ion.with(LoginActivity.this)
                    .load(url).setTimeout(1000 *
                    15).asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            if (e != null) {
                                alertDialog.dismiss();
                                new ToastMessage(LoginActivity.this)
                                    .showMessage(e.getMessage(), Toast.LENGTH_SHORT,
                                        ToastType.DANGER);
                            }
                            else if (result == null) {
                                alertDialog.dismiss();
                                new ToastMessage(LoginActivity.this)
                                    .showMessage(
                                        "Nenhuma informação retornada, tente novamente mais tarde.",
                                        Toast.LENGTH_SHORT,
                                        ToastType.DANGER);
                            } else {

                                // Expects a body shaped as
                                // {"result":[{"versao_int":n,"url_download":"..."}]} and reads
                                // only the first array element. A missing key throws inside the
                                // callback.
                                JsonArray jsonArray =
                                    result.get("result").getAsJsonArray();
                                JsonObject jsonObject =
                                    jsonArray.get(0).getAsJsonObject();
                                // The installed version is the integer held in the string resource
                                // versao_apk_int. For example, local 41 and remote 42 take the
                                // update path, while remote 41 or 40 shows the already-updated
                                // message.
                                int versaoAtual = new Integer(
                                    getResources().getString(R.string.versao_apk_int));

                                int versaoNaNuvem = jsonObject.get("versao_int").getAsInt();
                                // Stored on the activity, not in a local, because
                                // onRequestPermissionsResult reads it later.
                                LoginActivity.this.urlDownload = jsonObject.get("url_download").getAsString();

                                alertDialog.dismiss();
                                if (versaoNaNuvem > versaoAtual) {
                                    // Below Android 11 (API 30, R) the download starts with no
                                    // permission check.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                                        LoginActivity.this.BaixarArquivoAPK(urlDownload);
                                    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                                        // permission access files
                                        int writeExternalStorage = ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                        if (writeExternalStorage != PackageManager.PERMISSION_GRANTED) {
                                            if (!ActivityCompat.shouldShowRequestPermissionRationale(LoginActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                                                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                Uri uri = Uri.fromParts("package", LoginActivity.this.getPackageName(), null);
                                                intent.setData(uri);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                LoginActivity.this.startActivity(intent);
                                                dialogPermission.dismiss();
                                            }
                                            else {
                                                ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1302);
                                            }
                                            return;
                                        } else {
                                            BaixarArquivoAPK(urlDownload);
                                        }
                                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                                           int writeExternalStorage = ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
                                            if (writeExternalStorage != PackageManager.PERMISSION_GRANTED) {
                                                Intent getpermission = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:br.com.garvelor.separacao_romaneio"));
                                                startActivity(getpermission);
                                                return;
                                            }
                                           else {
                                               BaixarArquivoAPK(urlDownload);
                                            }
                                    }
                                    else {
                                        BaixarArquivoAPK(urlDownload);
                                    }
                                    alertDialog.dismiss();
                                } else {
                                    alertDialog.dismiss();
                                    Util.MessageInfo(LoginActivity.this, "Atualizar sistema", "Nenhuma nova versão, seu sistema já está atualizado.", null);
                                }
                            }
                        }
                    });
            }
        });

        // Both checkboxes act as an exclusive pair. Clicking either one sets the other to its
        // opposite, so exactly one of them is checked after any click.
        checkSeparador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkSeparador.isChecked())
                    checkConferente.setChecked(false);
                else
                    checkConferente.setChecked(true);
            }
        });

        // Mirror of the previous listener, so unchecking the checker box turns the picker box back
        // on.
        checkConferente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkConferente.isChecked())
                    checkSeparador.setChecked(false);
                else
                    checkSeparador.setChecked(true);
            }
        });

        // Login proceeds only when validarLogin passes. The selected profile checkbox then picks
        // which sync routine runs, and that routine also opens the next screen.
        btnValidarLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validarLogin()) {
                    // Saves the user id under key "user" when the remember box is ticked, or -1
                    // otherwise. setarVariaveis treats any value above -1 as a remembered user on
                    // the next start.
                    if(checkSalvarUsuario.isChecked()) {
                        Util.GravarDadosLocalStorage(LoginActivity.this
                            , "user", separadorSelecionado.getId());
                    }else {
                        Util.GravarDadosLocalStorage(LoginActivity.this
                            , "user", -1);
                    }

                    ((Repositorio)(getApplication()))
                            .setSeparadorSelecionado(separadorSelecionado);

                    // The checker box is tested first. Because the checkboxes are kept exclusive,
                    // at most one branch normally applies.
                    if (checkConferente.isChecked()) {
                        ((Repositorio) (getApplication()))
                                .setPerfilUsuario(PerfilUsuario.CONFERENTE);
                        BuscarListaRomaneiosConferente();
                    }else if (checkSeparador.isChecked()) {
                        ((Repositorio) (getApplication()))
                                .setPerfilUsuario(PerfilUsuario.SEPARADOR);
                        BuscarListaRomaneiosServidor();
                    }
                }
            }
        });

        // Presets the profile checkboxes from the selected user's type. SEPARADOR selects picker,
        // CONFERENTE selects checker, and any other type falls back to picker. The user can still
        // flip the boxes by hand before logging in.
        comboSeparador.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner position is used directly as an index into separadorList, which is
                // the list the adapter was built from in setarVariaveis.
                separadorSelecionado = separadorList.get(i);
                if (separadorSelecionado.getTipoUsuario() == TipoUsuario.SEPARADOR)
                {
                    checkSeparador.setChecked(true);
                    checkConferente.setChecked(false);
                }
                else if (separadorSelecionado.getTipoUsuario() == TipoUsuario.CONFERENTE)
                {
                    checkSeparador.setChecked(false);
                    checkConferente.setChecked(true);
                }
                else {
                    checkSeparador.setChecked(true);
                    checkConferente.setChecked(false);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Final step of the picker sync. It asks the server for the status of every romaneio now
     * stored locally and drops the cancelled ones before opening the home screen.
     */
    private void ConsultarStatusPedidos() {
        romaneioDAO =
                new RomaneioDAO(this);
        Gson gson =
                new Gson();

        List<RomaneioAux> romaneioAuxList =
                new ArrayList<RomaneioAux>();

        // Only the id of each local romaneio is copied into a RomaneioAux. The list is serialised
        // with Gson and placed in the URL path, not in a request body.
        for (Romaneio romaneio : romaneioDAO.getAll()) {
            RomaneioAux rmAux =
                    new RomaneioAux();

            rmAux.setId(romaneio.getIdRomaneio());
            romaneioAuxList.add(rmAux);

        }

        String romaneiosAuxJson = gson.toJson(romaneioAuxList);

        // Shown here instead of by the caller, because BuscarListaRomaneiosServidor dismisses its
        // own dialog before calling this method.
        AlertDialog alertDialog =
                Util.loading(LoginActivity.this, "Aguarde buscando romaneios");
        alertDialog.show();

        String url = "http://" + config.getIp() +
                ":" + config.getPorta() +
                "/" + repositorio.getBaseUrl() +
                "/StatusRomaneiosList/" + romaneiosAuxJson;
        Ion.with(LoginActivity.this).load("GET", url)
                .setTimeout(1000 * 15).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e != null) {
                    alertDialog.dismiss();
                    new ToastMessage(LoginActivity.this).showMessage(e.getMessage(), Toast.LENGTH_SHORT, ToastType.DANGER);
                } else if (result == null) {
                    alertDialog.dismiss();
                    new ToastMessage(LoginActivity.this).showMessage("Nenhuma informação retornada, tente novamente mais tarde.", Toast.LENGTH_SHORT, ToastType.DANGER);
                } else {
                    // result[0] is itself an array of objects holding "id" and "status". A status
                    // of "C" deletes that romaneio locally, and any other status leaves it
                    // untouched. For example, [{id:10,status:"C"},{id:11,status:"A"}] deletes only
                    // 10.
                    JsonArray romaneiosJson = result.get("result").getAsJsonArray().get(0).getAsJsonArray();
                    Log.d("ROMANEIO_LOG", romaneiosJson.toString());
                    int idRomaneio;
                    String xStatus;
                    for (int i = 0; i < romaneiosJson.size(); i++) {
                        JsonObject romaneioJsonObject = romaneiosJson.get(i).getAsJsonObject();
                        idRomaneio = romaneioJsonObject.get("id").getAsInt();
                        xStatus = romaneioJsonObject.get("status").getAsString();

                        if ("C".equals(xStatus)) {
                            romaneioDAO.deleteById(idRomaneio);
                        }
                    }

                    // Chooses the next screen from the profile stored at login. finish()
                    // afterwards removes the login screen from the back stack.
                    if (((Repositorio) (getApplication())).getPerfilUsuario() == PerfilUsuario.SEPARADOR)
                        startActivity(new Intent(LoginActivity.this, HomeSeparadorActivity.class));
                    else
                        startActivity(new Intent(LoginActivity.this, ConferenteHomeActivity.class));

                    alertDialog.dismiss();
                    finish();
                }
            }
        });
    }

    /**
     * Checker sync. It posts the stored checker romaneios so the server can report which are still
     * assigned, then mirrors the reply into RomaneioConferenteDAO and CarrinhoConferenteDAO.
     */
    private void BuscarListaRomaneiosConferente() {
        AlertDialog alertDialog =
                Util.loading(LoginActivity.this, "Aguarde carregando dados");
        alertDialog.show();

        romaneioConferenteDAO =
                new RomaneioConferenteDAO(this);

        // The id list goes in a JSON body built from romaneioAuxList by setJsonPojoBody, not in
        // the URL.
        String url = "http://" + config.getIp() +
                ":" + config.getPorta() +
                "/" + repositorio.getBaseUrl() +
                "/RomaneioConferenteList";

        List<RomaneioAux> romaneioAuxList =
                new ArrayList<RomaneioAux>();

        // Each stored checker romaneio is sent together with the logged-in user's id. This
        // requires setSeparadorSelecionado to have been called on Repositorio first, which the
        // login handler does.
        for (RomaneioConferente rm: romaneioConferenteDAO.getAll()) {
            RomaneioAux rmAux =
                    new RomaneioAux();

            rmAux.setIdRomaneio(rm.getIdRomaneio());
            rmAux.setIdConferente(repositorio.getSeparadorSelecionado().getId());
            romaneioAuxList.add(rmAux);
        }

        // With nothing stored locally, one placeholder with idRomaneio 0 is sent so the body still
        // carries the checker id. The pruning loop below treats 0 as always found.
        if (romaneioAuxList.isEmpty())
        {
            RomaneioAux rmAux =
                    new RomaneioAux();

            rmAux.setIdRomaneio(0);
            rmAux.setIdConferente(repositorio.getSeparadorSelecionado().getId());
            romaneioAuxList.add(rmAux);
        }

        Ion.with(LoginActivity.this)
                .load(url).setTimeout(1000 * 15)
                .setJsonPojoBody(romaneioAuxList)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {

                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) {
                            alertDialog.dismiss();
                            new ToastMessage(LoginActivity.this).showMessage(e.getMessage(), Toast.LENGTH_SHORT, ToastType.DANGER);
                        } else if (result == null) {
                            alertDialog.dismiss();
                            new ToastMessage(LoginActivity.this).showMessage("Nenhuma informação retornada, tente novamente mais tarde.", Toast.LENGTH_SHORT, ToastType.DANGER);
                        } else {
                            JsonArray romaneiosJsonArray;
                            JsonArray rmStatusJsonArray;
                            // The reply is read from result[0]. A non-null "error" string is shown
                            // as a toast and the user stays on the login screen with no local
                            // changes.
                            JsonObject resultJsonObject = result.get("result").getAsJsonArray().get(0).getAsJsonObject();

                            if (resultJsonObject.get("error") != null && !resultJsonObject.get("error").isJsonNull()) {
                                alertDialog.dismiss();
                                new ToastMessage(LoginActivity.this).showMessage(resultJsonObject.get("error").getAsString(), Toast.LENGTH_SHORT, ToastType.DANGER);
                            } else {
                                romaneiosJsonArray = resultJsonObject.get("romaneios").getAsJsonArray();
                                RomaneioConferente romaneioConferente;
                                rmStatusJsonArray = null;
                                // "rmStatus" is optional. When it is absent or JSON null, the
                                // status pass further down is skipped.
                                if ( resultJsonObject.get("rmStatus") != null &&
                                            !resultJsonObject.get("rmStatus").isJsonNull()) {
                                    rmStatusJsonArray = resultJsonObject.get("rmStatus").getAsJsonArray();
                                }

                                carrinhoConferenteDAO = new CarrinhoConferenteDAO(LoginActivity.this);

                                // Prunes local rows the server no longer lists. Each id sent is
                                // looked up among the returned "id_romaneio" values and deleted
                                // when absent. For example, local [5,7] with server [5,9] deletes
                                // 7. An empty "romaneios" array deletes every id that was sent,
                                // including a deleteByIdRomaneio(0) call for the placeholder.
                                if (romaneioAuxList.size() > 0)
                                {
                                    int idRomaneioAux;
                                    int idRomaneio;
                                    boolean localizou;
                                    JsonObject object;

                                    for (int y = 0; y < romaneioAuxList.size(); y++) {
                                        localizou = false;
                                        for( int i = 0; i < romaneiosJsonArray.size(); i++ ) {
                                            object = romaneiosJsonArray.get(i).getAsJsonObject();
                                            idRomaneioAux = romaneioAuxList.get(y).getIdRomaneio();
                                            idRomaneio = object.get("id_romaneio").getAsInt();
                                            if (idRomaneioAux == 0) {
                                                localizou = true;
                                                break;
                                            }
                                            if (idRomaneioAux == idRomaneio) {
                                                localizou = true;
                                                break;
                                            }
                                        }

                                        if (!localizou) {
                                            romaneioConferenteDAO.deleteByIdRomaneio(romaneioAuxList.get(y).getIdRomaneio());
                                        }
                                    }

                                }

                                JsonObject object;
                                int iPrioridade;
                                JsonArray carrinhos;
                                // Adds each returned romaneio that is not yet stored. Rows already
                                // present are not refreshed here, so their separator and item or
                                // order counts keep their first saved values.
                                for( int i = 0; i < romaneiosJsonArray.size(); i++ ) {
                                    object = romaneiosJsonArray.get(i).getAsJsonObject();
                                    romaneioConferente = new RomaneioConferente();
                                    romaneioConferente.setIdRomaneio(object.get("id_romaneio").getAsInt());

                                    // A missing "separador" key is stored as an empty string. A
                                    // key present with JSON null would throw at getAsString.
                                    if (object.get("separador") != null){
                                        romaneioConferente.setSeparador(object.get("separador").getAsString());
                                    }
                                    else {
                                        romaneioConferente.setSeparador("");
                                    }


                                    romaneioConferente.setQtdItens(object.get("qtd_itens").getAsInt());
                                    romaneioConferente.setQtdPedidos(object.get("qtd_pedidos").getAsInt());

                                    if (!romaneioConferenteDAO.isExisteRomaneio(romaneioConferente.getIdRomaneio())) {
                                        // Maps the server priority 1, 2 or 3 to BAIXA, MEDIA or
                                        // ALTA. Any other value leaves the priority unset on the
                                        // saved row.
                                        switch (object.get("prioridade").getAsInt()) {
                                            case 1: {
                                                romaneioConferente.setPrioridade(PrioridadeRomaneio.BAIXA);
                                                break;
                                            }
                                            case 2: {
                                                romaneioConferente.setPrioridade(PrioridadeRomaneio.MEDIA);
                                                break;
                                            }
                                            case 3: {
                                                romaneioConferente.setPrioridade(PrioridadeRomaneio.ALTA);
                                                break;
                                            }
                                        }

                                        // The carts are saved only together with a newly inserted
                                        // romaneio, so the carts of an existing romaneio are not
                                        // added again on every login.
                                        romaneioConferenteDAO.Salvar(romaneioConferente);
                                        carrinhos = object.get("carrinhos").getAsJsonArray();

                                        JsonObject carrinhoObject;
                                        Carrinho carrinho;
                                        for (int y = 0; y < carrinhos.size();y++) {
                                            carrinhoObject = carrinhos.get(y).getAsJsonObject();
                                            carrinho = new Carrinho();
                                            carrinho.setNumero(carrinhoObject.get("carrinho").getAsInt());
                                            carrinho.setIdRomaneio(carrinhoObject.get("id_romaneio").getAsInt());

                                            carrinhoConferenteDAO.salvar(carrinho);
                                        }
                                    }
                                }

                                // Applies status and priority changes. Status "F" deletes the
                                // romaneio. For every entry, the stored priority is compared with
                                // the server's and rewritten when they differ.
                                if (rmStatusJsonArray != null)
                                {
                                    for( int i = 0; i < rmStatusJsonArray.size(); i++ )
                                    {
                                        object = rmStatusJsonArray.get(i).getAsJsonObject();
                                        if (object.get("status") != null && !object.get("status").isJsonNull() && "F".equals(object.get("status").getAsString()))
                                        {
                                            romaneioConferenteDAO.deleteByIdRomaneio(object.get("idRomaneio").getAsInt());
                                        }

                                        iPrioridade = 0;
                                        // The stored priority is turned back into a number by
                                        // parsing its getDescricao() text, which therefore has to
                                        // be a numeric string. A null priority counts as 0, so any
                                        // nonzero server priority triggers updatePrioridade.
                                        if (romaneioConferenteDAO.getByIdRomaneio(object.get("idRomaneio").getAsInt()).getPrioridade() != null)
                                        {
                                            iPrioridade = new Integer(romaneioConferenteDAO.getByIdRomaneio(object.get("idRomaneio").getAsInt()).getPrioridade().getDescricao());
                                        }

                                        if (iPrioridade != object.get("prioridade").getAsInt())
                                        {
                                            romaneioConferenteDAO.updatePrioridade(object.get("idRomaneio").getAsInt(), object.get("prioridade").getAsInt());
                                        }
                                    }
                                }


                                // After a checker login the profile is CONFERENTE, so this
                                // normally opens ConferenteHomeActivity. The SEPARADOR branch
                                // targets the separator list screen instead.
                                if (((Repositorio)(getApplication())).getPerfilUsuario() == PerfilUsuario.SEPARADOR)
                                    startActivity(new Intent(LoginActivity.this, ListaRomaneiosSeparadorActivity.class));
                                else
                                    startActivity(new Intent(LoginActivity.this, ConferenteHomeActivity.class));

                                alertDialog.dismiss();
                                finish();
                            }
                        }
                    }
                });
    }

    /**
     * Picker sync. It downloads the romaneios assigned to the selected user and stores each
     * missing piece (header, notes, detail lines) separately, then hands over to
     * ConsultarStatusPedidos, which navigates.
     */
    private void BuscarListaRomaneiosServidor() {

        AlertDialog alertDialog =
            Util.loading(LoginActivity.this, "Aguarde buscando ados");
        alertDialog.show();

        // The user id is appended to the path, and this request allows 30000 ms instead of the
        // 15000 ms used elsewhere.
        String url = "http://" + config.getIp() +
                ":" + config.getPorta() +
                "/" + repositorio.getBaseUrl() +
                "/RomaneiosList/" + String.valueOf(separadorSelecionado.getId());
        Ion.with(LoginActivity.this).load(url)
            .setTimeout(1000 * 30).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e != null) {
                    alertDialog.dismiss();
                    new ToastMessage(LoginActivity.this).showMessage(e.getMessage(), Toast.LENGTH_SHORT, ToastType.DANGER);
                } else if (result == null) {
                    alertDialog.dismiss();
                    new ToastMessage(LoginActivity.this).showMessage("Nenhuma informação retornada, tente novamente mais tarde.", Toast.LENGTH_SHORT, ToastType.DANGER);
                } else {
                    JsonArray romaneiosJson = result.get("result").getAsJsonArray().get(0).getAsJsonArray();

                    romaneioDAO = new RomaneioDAO(LoginActivity.this);
                    detalheRomaneioDAO = new DetalheRomaneioDAO(LoginActivity.this);
                    observacaoDAO = new ObservacaoDAO(LoginActivity.this);

                    for (int i = 0; i < romaneiosJson.size(); i++) {
                        Romaneio romaneio = new Romaneio();
                        JsonObject romaneioJsonObject = romaneiosJson.get(i).getAsJsonObject();
                        // Each romaneio is stamped with the logged-in user's id, not an id taken
                        // from the JSON.
                        romaneio.setIdRomaneio(romaneioJsonObject.get("idRomaneio").getAsInt());
                        romaneio.setPrioridade(romaneioJsonObject.get("prioridade").getAsString());
                        romaneio.setIdSeparador(separadorSelecionado.getId());
                        // The start date is parsed by Util.strToDate with "/" as the separator,
                        // and the start time by Util.strToTime.
                        romaneio.setDtInicioSeparacao(Util.strToDate(romaneioJsonObject.get("dhInicioSeparacao").getAsString(), "/"));
                        romaneio.setHoraInicioSeparacao(Util.strToTime(romaneioJsonObject.get("hInicioSeparacao").getAsString()));
                        Romaneio romaneioSearch = romaneioDAO.getByIdRomaneio(romaneio.getIdRomaneio());

                        // The three checks are independent. A romaneio whose header was saved
                        // earlier but whose notes or details are missing still gets those parts
                        // filled in.
                        boolean isExisteRomaneio = romaneioDAO.isExisteRomaneio(romaneio.getIdRomaneio());
                        // getDetalhe() is called on whatever getByIdRomaneio returns, even for an
                        // id not stored yet. That call must therefore return an object with a
                        // non-null detail list.
                        boolean isExisteDetalhe = romaneioSearch.getDetalhe().size() > 0;

                        //verificar se ja existe observação caso não consultar observação
                        boolean isExisteObs = observacaoDAO.getByIdRomaneio(romaneio.getIdRomaneio()).size() > 0;


                        if (!isExisteRomaneio || !isExisteDetalhe || !isExisteObs) {
                            if (!isExisteRomaneio)
                                romaneioDAO.salvar(romaneio);

                            // Notes are inserted only when none exist for the romaneio. The
                            // idRomaneio of each note comes from the note's own JSON, not from the
                            // parent.
                            if (!isExisteObs) {
                                JsonObject observacaoObj;
                                JsonArray observacaoArray = romaneioJsonObject.get("observacoes").getAsJsonArray();
                                for (int x = 0; x < observacaoArray.size(); x++) {
                                    observacaoObj = observacaoArray.get(x).getAsJsonObject();
                                    Observacao observacao = new Observacao();
                                    observacao.setIdProd(observacaoObj.get("codprod").getAsInt());
                                    observacao.setIdRomaneio(observacaoObj.get("idRomaneio").getAsInt());
                                    observacao.setQtd(observacaoObj.get("qtd").getAsInt());
                                    observacao.setObservacao(observacaoObj.get("observacao").getAsString());
                                    observacaoDAO.salvar(observacao);
                                }
                            }

                            if (!isExisteDetalhe) {
                                JsonArray detalheRomaneioArray = romaneioJsonObject.get("detalhe").getAsJsonArray();
                                // Marks section headers by flagging the first row and every row
                                // whose idSecao differs from the previous row. For example,
                                // sections 3,3,5,5,3 give true,false,true,false,true. Rows are
                                // saved in server order, so the grouping depends on how the server
                                // sorts them.
                                int idSecao = 0;
                                for (int y = 0; y < detalheRomaneioArray.size(); y++) {
                                    DetalheRomaneio detalheRomaneio = new DetalheRomaneio();
                                    JsonObject detalheObject = detalheRomaneioArray.get(y).getAsJsonObject();
                                    detalheRomaneio.setExibirSecao(false);
                                    if (y == 0) {
                                        idSecao = detalheObject.get("idSecao").getAsInt();
                                        detalheRomaneio.setExibirSecao(true);
                                    }

                                    if (idSecao != detalheObject.get("idSecao").getAsInt()) {
                                        detalheRomaneio.setExibirSecao(true);
                                        idSecao = detalheObject.get("idSecao").getAsInt();
                                    }
                                    // Every new line starts unresolved with zero shortfall.
                                    detalheRomaneio.setSituacaoDetalheRomaneio(SituacaoDetalheRomaneio.NAO_RESOLVIDO);
                                    detalheRomaneio.setIdRomaneio(romaneio.getIdRomaneio());
                                    detalheRomaneio.setDescProd(detalheObject.get("descProd").getAsString());
                                    detalheRomaneio.setIdProd(detalheObject.get("codProd").getAsInt());
                                    detalheRomaneio.setQtd(detalheObject.get("qtd").getAsInt());
                                    detalheRomaneio.setIdSecao(detalheObject.get("idSecao").getAsInt());
                                    // pulmao, descSecao and descSubSecao are optional. A missing
                                    // key causes a NullPointerException and a JSON null makes
                                    // getAsString throw, and both are caught and stored as "".
                                    try {
                                        detalheRomaneio.setPulmao(detalheObject.get("pulmao").getAsString());
                                    } catch (Exception exception) {
                                        detalheRomaneio.setPulmao("");
                                    }
                                    detalheRomaneio.setIndiceSecao(detalheObject.get("indiceSecao").getAsInt());
                                    detalheRomaneio.setIndiceSubSecao(detalheObject.get("indiceSubSecao").getAsInt());
                                    try {
                                        detalheRomaneio.setSecao(detalheObject.get("descSecao").getAsString());
                                    } catch (Exception exception) {
                                        detalheRomaneio.setSecao("");
                                    }
                                    detalheRomaneio.setIdSubSecao(detalheObject.get("idSubSecao").getAsInt());
                                    try {
                                        detalheRomaneio.setSubSecao(detalheObject.get("descSubSecao").getAsString());
                                    } catch (Exception exception) {
                                        detalheRomaneio.setSubSecao("");
                                    }
                                    detalheRomaneio.setQtdFalta(0);
                                    detalheRomaneioDAO.salvar(detalheRomaneio);
                                }
                            }
                        }
                    }

                    // This dialog is dismissed before ConsultarStatusPedidos, which shows its own
                    // and also performs the navigation.
                    alertDialog.dismiss();
                    ConsultarStatusPedidos();
                }
            }
        });
    }

    /**
     * Fills the screen from application state. The adapter is set only when the user list is
     * non-empty, so an empty or null list leaves the spinner with no items.
     */
    private void setarVariaveis() {
        separadorList = ((Repositorio)(getApplication())).getSeparadorList();

        txvVersao.setText("Informe os dados de login (" + getString(R.string.app_version) + ")");

        // validarLogin rejects position 0, so the first user in this list can never log in.
        if (separadorList != null && separadorList.size() > 0) {
            adapter = new SpinnerSeparadoresAdapter(this, separadorList);
            comboSeparador.setAdapter(adapter);
        }

        // Both values are cached on the activity, and every URL builder reads them from here.
        repositorio = ((Repositorio)(getApplication()));
        config = ((Repositorio)(getApplication())).getConfig();

        // Restores the remembered user. An id above -1 ticks the remember box, and the spinner is
        // moved to the matching entry. If several entries share the id, the last one wins because
        // the loop keeps going. The index counts every entry, matching the adapter positions.
        if (Util.isKeyLocalStorage(LoginActivity.this, "user")) {
            int idUserSave = Util.GetIntLocalStorage(LoginActivity.this, "user");

            if(idUserSave > -1) {
                checkSalvarUsuario.setChecked(true);
            }

            if (separadorList != null) {
                int index = 0;
                for (Separador separador : separadorList) {
                    if (separador.getId() == idUserSave) {
                        comboSeparador.setSelection(index);
                    }
                    ++index;
                }
            }
        }
    }

    /**
     * Binds the view fields from activity_login. It must run before setarVariaveis and
     * setEventsListenner, which both use these fields.
     */
    private void carregarComponentes() {
        comboSeparador =
                findViewById(R.id.comboSeparador);

        btnValidarLogin =
                findViewById(R.id.btnValidarLogin);

        btnUpdateSystem =
        findViewById(R.id.btnUpdateSystem);

        txtSenhaSeparador =
                findViewById(R.id.txtSenhaSeparador);

        txvVersao =
                findViewById(R.id.txvVersao);

        checkSalvarUsuario =
                findViewById(R.id.checkSalvarUsuario);

        checkSeparador =
                findViewById(R.id.checkSeparador);

        checkConferente =
                findViewById(R.id.checkConferente);

    }

    /**
     * Runs the checks in order and stops at the first failure with a toast: spinner position 0,
     * empty input, empty stored password, then mismatch. The finally block restores the button on
     * every return, so "Aguarde.." never stays visible after the call.
     */
    private boolean validarLogin() {
        try {
            btnValidarLogin.setText("Aguarde..");
            btnValidarLogin.setClickable(false);
            if (comboSeparador.getSelectedItemPosition() == 0) {
                new ToastMessage(this).showMessage("Favor selecionar um separador", Toast.LENGTH_SHORT, ToastType.DANGER);
                return false;
            }

            // This tests the raw text, so input made only of spaces passes here and then fails the
            // trimmed comparison below.
            if (txtSenhaSeparador.getText().toString().isEmpty()) {
                new ToastMessage(this).showMessage("Senha não informada", Toast.LENGTH_SHORT, ToastType.DANGER);
                return false;
            }

            // Requires separadorSelecionado to be set, which the spinner listener does for any
            // position other than 0.
            if (separadorSelecionado.getSenha().trim().isEmpty()) {
                new ToastMessage(this).showMessage("Senha do separador não cadastrada", Toast.LENGTH_SHORT, ToastType.DANGER);
                return false;
            }

            // Both sides are trimmed before comparing, so typing " abc " matches a stored "abc".
            if (!txtSenhaSeparador.getText().toString().trim().equals(separadorSelecionado.getSenha().trim())) {
                new ToastMessage(this).showMessage("Senha informada é inválida", Toast.LENGTH_SHORT, ToastType.DANGER);
                return false;
            }
        } finally {
            btnValidarLogin.setText("Entrar");
            btnValidarLogin.setClickable(true);
        }

        return true;
    }

    /**
     * Downloads the APK to the app-specific external files directory and launches the installer
     * for it. The Ion callback reports download errors, install errors or a missing file.
     */
    private void BaixarArquivoAPK(String urlDownload) {
        AlertDialog alertDialog =
            Util.loading(LoginActivity.this, "Baixando arquivo");
        alertDialog.show();

        // Fixed path getExternalFilesDir(null)/SeparacaoRomaneio.apk. The old copy is deleted
        // first so the existence check after the download cannot be satisfied by a file left from
        // an earlier run.
        String pathArqApk = getBaseContext().getExternalFilesDir(null).getAbsolutePath()+"/SeparacaoRomaneio.apk";
        File apk = new File(pathArqApk);
        if (apk.exists()) {
            apk.delete();
        }



        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                // Ion's write() saves the response body straight to the file and reports the same
                // File to the callback.
                Ion.with(LoginActivity.this)
                        .load(urlDownload).setTimeout(1000 * 15)
                        .write( new File(pathArqApk))
                        .setCallback(new FutureCallback<File>() {
                            @Override
                            public void onCompleted(Exception e, File result) {
                                if (e != null) {
                                    alertDialog.dismiss();
                                    new ToastMessage(LoginActivity.this).showMessage(e.getMessage(), Toast.LENGTH_SHORT, ToastType.DANGER);
                                    return;
                                }
                                if (result.exists()) {
                                    // From API 24 (N) the installer needs a content URI.
                                    // FileProvider builds one under the fixed authority, which has
                                    // to match the provider declared for this app, and the
                                    // read-URI grant lets the installer open it.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //build_version_number 24
                                            Intent intent;
                                        try {
                                            intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                                            Uri apkURI =
                                                FileProvider.getUriForFile(
                                                    LoginActivity.this,
                                                    "br.com.garvelor.separacao_romaneio.fileprovider",
                                                    apk
                                                );
                                            intent.setDataAndType(apkURI, "application/vnd.android.package-archive");
                                            // NEW_TASK with CLEAR_TASK starts the installer in a
                                            // fresh task.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            startActivity(intent);
                                        } catch (Exception ex) {
                                            Log.e("_LOG_", "Erro ao instalar apk " + ex.getMessage());
                                            new ToastMessage(LoginActivity.this).showMessage("Erro ao instalar apk " + ex.getMessage(), Toast.LENGTH_SHORT, ToastType.DANGER);
                                        }
                                    } else {
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setDataAndType(Uri.fromFile(result), "application/vnd.android.package-archive");
                                            startActivity(intent);
                                        } catch (Exception ex) {
                                            Log.e("_LOG_", "Erro ao instalar apk " + ex.getMessage());
                                            new ToastMessage(LoginActivity.this).showMessage("Erro ao instalar apk " + ex.getMessage(), Toast.LENGTH_SHORT, ToastType.DANGER);
                                        }
                                    }
                                } else {
                                    Util.MessageInfo(LoginActivity.this, "Atualiza sistema", "Nenhuma arquivo encontrado", null);
                                }
                                // Runs after the success, install-failure and missing-file
                                // branches, but not on a download error, which dismisses and
                                // returns earlier.
                                alertDialog.dismiss();
                            }
                        });
                return true;

            }


        }.execute();
    }
}
