/*
 * Shows the selected separador the romaneios pending separation, fetched as JSON from a server
 * whose IP and port come from the locally stored Config and whose base path comes from the
 * Repositorio application object. The fetched list lives in Repositorio and the adapter shows that
 * same list, so list positions double as indexes into it, and every handler edits it in place and
 * then notifies the adapter. A tap opens the detail screen for status "S". A long press on status
 * "L" asks to start separation, which calls the server, marks the row "S", saves missing romaneio,
 * observation and detail rows through the DAOs and opens the detail screen; any other status
 * offers pausing or restarting through the matching endpoint. The list is reloaded on create, on
 * every resume and on swipe-to-refresh.
 */
package br.com.garvelor.separacao_romaneio.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.garvelor.separacao_romaneio.R;
import br.com.garvelor.separacao_romaneio.adapters.RomaneiosPendentesAdapter;
import br.com.garvelor.separacao_romaneio.beans.Config;
import br.com.garvelor.separacao_romaneio.beans.DetalheRomaneio;
import br.com.garvelor.separacao_romaneio.beans.Observacao;
import br.com.garvelor.separacao_romaneio.beans.Romaneio;
import br.com.garvelor.separacao_romaneio.beans.Separador;
import br.com.garvelor.separacao_romaneio.dao.ConfigDAO;
import br.com.garvelor.separacao_romaneio.dao.DetalheRomaneioDAO;
import br.com.garvelor.separacao_romaneio.dao.ObservacaoDAO;
import br.com.garvelor.separacao_romaneio.dao.RomaneioDAO;
import br.com.garvelor.separacao_romaneio.enuns.SituacaoDetalheRomaneio;
import br.com.garvelor.separacao_romaneio.util.Repositorio;
import br.com.garvelor.separacao_romaneio.util.Util;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

public class HomeSeparadorActivity extends AppCompatActivity {
    /**
     * Selects which server action ParalisarReiniciarRomaneio calls: PARALISAR hits
     * ParalisarSeparacao and sets the local status to "P", REINICIAR hits ReiniciarSeparacao and
     * sets it back to "S"; each constant also carries a one-letter code in descricao.
     */
    public enum TParalisar{
        PARALISAR("P"),
        REINICIAR("I");
        public String descricao;
        TParalisar(String descricao) {
            this.descricao = descricao;
        }
    }
    private ImageView menuCloseApp;
    private ImageView menuConfig;
    private ImageView menuToBack;
    private TextView txvTitulo;
    private TextView txvSubTitulo;
    private TextView txvVersao;
    private SwipeRefreshLayout swipeRefreshRomaneios;
    private ListView listViewRomaneiosPendentes;
    private RomaneiosPendentesAdapter romaneiosPendentesAdapter;
    /**
     * Separador chosen before this screen opened, read from Repositorio; its name fills the
     * subtitle, so it must be non-null by the time carregarComponentes runs.
     */
    private Separador separador;
    /**
     * Scratch instance reassigned for each JSON item while parsing in CarregarDados and
     * IniciarSeparacaoRomaneio; after a load it just holds the last parsed item.
     */
    private Romaneio romaneio;
    /**
     * Options dialog of the latest long press on a row whose status is not "L"; kept as a field so
     * the two button handlers, built before create(), can dismiss it.
     */
    private AlertDialog menuOpcoes;
    private Repositorio repositorio;
    private ConfigDAO configDAO;
    private RomaneioDAO romaneioDAO;
    private ObservacaoDAO observacaoDAO;
    private DetalheRomaneioDAO detalheRomaneioDAO;
    private boolean isRefreshing = false;
    /**
     * Read once in setarVariaveis; its IP and port prefix every request URL built below.
     */
    private Config config;
    /**
     * Used only by the tap handler to open the detail screen; its result callback does nothing.
     */
    private ActivityResultLauncher<Intent> HomeSeparadorLaucher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_separador);
        // setarVariaveis must run first: carregarComponentes reads separador for the subtitle and
        // CarregarDados needs config and repositorio to build the URL.
        setarVariaveis();
        carregarComponentes();
        addEventListenner();
        // Starts the first load; onResume, which follows onCreate, starts another one.
        CarregarDados();
        // Registered inside onCreate because registerForActivityResult has to be called before the
        // activity reaches STARTED; registering later, for example in a click handler, throws.
        HomeSeparadorLaucher =
                registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                    // o resultado não é utilizado aqui
                });

    }

    private void setarVariaveis() {
        // The Application object is cast to Repositorio, which holds the selected separador, the
        // shared romaneio list and the base URL used throughout the screen.
        repositorio = ((Repositorio) getApplication());
        separador = repositorio.getSeparadorSelecionado();
        configDAO = new ConfigDAO(this);
        romaneioDAO = new RomaneioDAO(this);
        observacaoDAO = new ObservacaoDAO(this);
        detalheRomaneioDAO = new DetalheRomaneioDAO(this);
        config = configDAO.getConfig();
    }

    private void carregarComponentes() {
        menuCloseApp = findViewById(R.id.menuCloseApp);
        menuConfig = findViewById(R.id.menuConfig);
        menuToBack = findViewById(R.id.menuToBack);
        txvTitulo = findViewById(R.id.txvTitulo);
        txvSubTitulo = findViewById(R.id.txvSubTitulo);
        swipeRefreshRomaneios = findViewById(R.id.swipeRefreshRomaneios);
        listViewRomaneiosPendentes = findViewById(R.id.listViewRomaneiosPendentes);
        txvVersao = findViewById(R.id.txvVersao);
        txvVersao.setText(getString(R.string.app_version));
        // This is the home screen, so the back icon in the shared header is hidden.
        menuToBack.setVisibility(View.GONE);
        txvTitulo.setText("Lista de romaneios pendentes de separação");
        txvSubTitulo.setText("Separador: "+separador.getNome());
    }

    private void addEventListenner() {
        listViewRomaneiosPendentes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // position indexes the repository list directly because the adapter was built on
                // that same list.
                Romaneio rm = repositorio.getRomaneiosList().get(position);
                // Only romaneios already in separation ("S") open on a simple tap; taps on other
                // statuses do nothing and those rows are handled by the long press.
                if("S".equals(rm.getStatus())) {
                    Intent intent = new Intent(HomeSeparadorActivity.this,
                            DetalheRomaneioSeparadorActivity.class);
                    // The detail screen receives the romaneio id and its position in the shared
                    // list.
                    intent.putExtra("romaneio", rm.getIdRomaneio());
                    intent.putExtra("posicao", position);
                    HomeSeparadorLaucher.launch(intent);
                }
            }
        });
        listViewRomaneiosPendentes.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                Romaneio rm = repositorio.getRomaneiosList().get(position);
                // Status "L" leads to a confirmation and then to IniciarSeparacaoRomaneio; every
                // other status, including "S", falls through to the pause/restart dialog.
                if("L".equals(rm.getStatus())) {
                    Util.MessageConfirm(HomeSeparadorActivity.this,"Iniciar Romaneio", "Confirma iniciar separação do Romaneio ["+String.valueOf(repositorio.getRomaneiosList().get(position).getIdRomaneio())+"] ? ",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    IniciarSeparacaoRomaneio(rm.getIdRomaneio(), position);
                                }
                            });
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeSeparadorActivity.this);
                    builder.setTitle("Escolha uma opção");
                    builder.setIcon(R.drawable.ic_card_full);
                    View view1 = LayoutInflater.from(HomeSeparadorActivity.this).inflate(R.layout.model_opt_rm_nao_liberado, null);
                    builder.setView(view1);
                    Button btnParalisaIniciaSeparacao = view1.findViewById(R.id.btnParalisaIniciaSeparacao);
                    Button btnFecharOpcoes = view1.findViewById(R.id.btnFecharOpcoes);
                    // The button text follows the status read when the dialog opens: "P" offers
                    // restart, anything else offers pause.
                    if("P".equals(rm.getStatus()))
                        btnParalisaIniciaSeparacao.setText("Reiniciar separação");
                    else
                        btnParalisaIniciaSeparacao.setText("Paralisar separação");
                    btnFecharOpcoes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            menuOpcoes.dismiss();
                        }
                    });
                    btnParalisaIniciaSeparacao.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The status is read again at click time from the same rm object, so
                            // the action matches the row's current status.
                            if("P".equals(rm.getStatus()))
                                ParalisarReiniciarRomaneio(rm, TParalisar.REINICIAR, position);
                            else
                                ParalisarReiniciarRomaneio(rm, TParalisar.PARALISAR, position);
                            menuOpcoes.dismiss();
                        }
                    });
                    // menuOpcoes is assigned only here, after the listeners are set; the listeners
                    // read the field when clicked, by which time it points to this dialog.
                    menuOpcoes = builder.create();
                    menuOpcoes.show();
                }
                // Returning true consumes the long press so the tap handler does not also fire for
                // the same touch.
                return true;
            }
        });
        menuCloseApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes back to login and finishes this activity so Back cannot return to this
                // separador's list.
                startActivity(new Intent(HomeSeparadorActivity.this, LoginActivity.class));
                Util.setAnimacao(HomeSeparadorActivity.this);
                finish();
            }
        });

        menuConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This activity stays on the stack; returning from the config screen triggers
                // onResume and thus a reload.
                startActivity(new Intent(HomeSeparadorActivity.this,ConfigActivity.class));
            }
        });
        swipeRefreshRomaneios.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe indicator is turned on and off by CarregarDados itself.
                CarregarDados();
            }
        });
    }

    /**
     * Tells the server that the selected separador starts romaneio idRomaneio, then mirrors the
     * change in the list at posicao, stores locally whatever parts are missing and opens the
     * detail screen. The loading dialog covers the screen until the callback runs, where it is
     * dismissed before any branch.
     */
    private void IniciarSeparacaoRomaneio(int idRomaneio, int posicao) {
        AlertDialog loading = Util.loading(this, "Aguarde carregando dados");
        loading.show();
        String url = "http://"+ config.getIp()+":"+ String.valueOf(config.getPorta()) +  "/"+repositorio.getBaseUrl()+ "/IniciarSeparacao/"
                +String.valueOf(repositorio.getSeparadorSelecionado().getId())+"/"+String.valueOf(idRomaneio);

        // Ion runs the GET with a 15 s timeout and parses the body as a JSON object; e is set on
        // network, timeout or parse failure.
        Ion
                .with(HomeSeparadorActivity.this)
                .load(url).setTimeout(15000)
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        loading.dismiss();
                        if (e != null) {
                            Util.MessageError(HomeSeparadorActivity.this, "Atenção","Falha ao buscar romaneios "+e.getMessage(), null);
                            return;
                        }
                        if (result == null) {
                            Util.MessageError(HomeSeparadorActivity.this, "Atenção","Nenhuma informação retornada", null);
                            return;
                        }
                        if (result.get("result") != null && !result.get("result").isJsonNull()) {
                            // The payload is the first element of the "result" array; its "error"
                            // field decides the outcome.
                            JsonObject dados = result.get("result").getAsJsonArray().get(0).getAsJsonObject();

                            if(dados.get("error") != null && !dados.get("error").isJsonNull()){
                                // error "1" is a refusal: codError "1100" means separation had
                                // already been started, so the row is removed from the list; any
                                // other code shows the server's msg. Both cases return without
                                // saving or navigating.
                                if("1".equals(dados.get("error").getAsString())){
                                    if(dados .get("codError") != null && "1100".equals(dados.get("codError").getAsString())){
                                            repositorio.getRomaneiosList().remove(posicao);
                                            romaneiosPendentesAdapter.setRomaneioList(repositorio.getRomaneiosList());
                                            romaneiosPendentesAdapter.notifyDataSetChanged();
                                            Util.MessageError(HomeSeparadorActivity.this, "Atenção","Romaneio "+String.valueOf(idRomaneio)+" já iniciado a separação", null);
                                    }else{
                                        Util.MessageError(HomeSeparadorActivity.this, "Nenhuma informação retornada", dados.get("msg").getAsString(), null);
                                    }
                                    return;
                                }
                                // Any error value other than "1" counts as success; the row
                                // becomes "S" and takes the current separador's id and name. If
                                // the "error" field is absent or JSON null, none of this runs and
                                // the screen stays as it is.
                                repositorio.getRomaneiosList().get(posicao).setStatus("S");
                                repositorio.getRomaneiosList().get(posicao).setIdSeparador(repositorio.getSeparadorSelecionado().getId());
                                repositorio.getRomaneiosList().get(posicao).setNomeSeparador(repositorio.getSeparadorSelecionado().getNome());
                                romaneiosPendentesAdapter.setRomaneioList(repositorio.getRomaneiosList());
                                romaneiosPendentesAdapter.notifyDataSetChanged();

                                // Each detalheRm item describes a romaneio to keep on the device,
                                // with its start date and time, its observations and its item
                                // lines.
                                if (dados.get("detalheRm") != null && !dados.get("detalheRm").isJsonNull()) {
                                    JsonArray detalheRm = dados.get("detalheRm").getAsJsonArray();
                                    for(int i = 0; i < detalheRm.size(); i++) {
                                        romaneio = new Romaneio();
                                        JsonObject romaneioJsonObject = detalheRm.get(i).getAsJsonObject();
                                        romaneio.setIdRomaneio(romaneioJsonObject.get("idRomaneio").getAsInt());
                                        romaneio.setPrioridade(romaneioJsonObject.get("prioridade").getAsString());
                                        romaneio.setIdSeparador(repositorio.getSeparadorSelecionado().getId());
                                        romaneio.setDtInicioSeparacao(Util.strToDate(romaneioJsonObject.get("dhInicioSeparacao").getAsString(), "/"));
                                        romaneio.setHoraInicioSeparacao(Util.strToTime(romaneioJsonObject.get("hInicioSeparacao").getAsString()));
                                        //Validar se esse romaneio ja existe, se nao existir salvar
                                        Romaneio romaneioSearch = romaneioDAO.getByIdRomaneio(romaneio.getIdRomaneio());
                                        // The romaneio, its detail lines and its observations are
                                        // checked separately, so a romaneio saved only in part
                                        // before gets just the missing parts; when all three exist
                                        // the item is skipped.
                                        boolean isExisteRomaneio = romaneioDAO.isExisteRomaneio(romaneio.getIdRomaneio());
                                        boolean isExisteDetalhe = romaneioSearch.getDetalhe().size() > 0;
                                        boolean isExisteObs = observacaoDAO.getByIdRomaneio(romaneio.getIdRomaneio()).size() > 0;

                                        if (isExisteRomaneio == false || isExisteDetalhe == false || isExisteObs == false) {
                                            // The romaneio row is saved before its observations
                                            // and detail lines.
                                            if (isExisteRomaneio == false)
                                                romaneioDAO.salvar(romaneio);

                                            // Observations are saved only when none exist locally
                                            // for this romaneio, so a repeated start does not
                                            // duplicate them.
                                            if (isExisteObs == false) {
                                                //jsonArry com observação
                                                JsonArray observacaoArray = romaneioJsonObject.get("observacoes").getAsJsonArray();
                                                for (int x = 0; x < observacaoArray.size(); x++) {
                                                    JsonObject observacaoObj = observacaoArray.get(x).getAsJsonObject();
                                                    //criar um objeto obs e salvar
                                                    Observacao observacao = new Observacao();
                                                    observacao.setIdProd(observacaoObj.get("codprod").getAsInt());
                                                    observacao.setIdRomaneio(observacaoObj.get("idRomaneio").getAsInt());
                                                    observacao.setQtd(observacaoObj.get("qtd").getAsInt());
                                                    observacao.setObservacao(observacaoObj.get("observacao").getAsString());
                                                    observacaoDAO.salvar(observacao);
                                                }
                                            }

                                            // Detail lines follow the same rule: they are written
                                            // only when the local romaneio has none.
                                            if (isExisteDetalhe == false) {
                                                JsonArray detalheRomaneioArray = romaneioJsonObject.get("detalhe").getAsJsonArray();
                                                // exibirSecao marks where a section header is shown:
                                                // on the first line and on every line whose idSecao
                                                // differs from the previous one. For idSecao 3, 3,
                                                // 5, 5, 3 the flags are true, false, true, false,
                                                // true, so a section id that reappears later gets a
                                                // second header.
                                                int idSecao = 0;
                                                for (int y = 0; y < detalheRomaneioArray.size(); y++) {
                                                    DetalheRomaneio detalheRomaneio = new DetalheRomaneio();
                                                    JsonObject detalheObject = detalheRomaneioArray.get(y).getAsJsonObject();
                                                    detalheRomaneio.setExibirSecao(false);
                                                    if(y == 0) {
                                                        idSecao = detalheObject.get("idSecao").getAsInt();
                                                        detalheRomaneio.setExibirSecao(true);
                                                    }

                                                    if (idSecao != detalheObject.get("idSecao").getAsInt()) {
                                                        idSecao = detalheObject.get("idSecao").getAsInt();
                                                        detalheRomaneio.setExibirSecao(true);
                                                    }

                                                    // New lines start as NAO_RESOLVIDO, with qtdFalta
                                                    // set to 0 below.
                                                    detalheRomaneio.setSituacaoDetalheRomaneio(SituacaoDetalheRomaneio.NAO_RESOLVIDO);
                                                    detalheRomaneio.setIdRomaneio(romaneio.getIdRomaneio());
                                                    detalheRomaneio.setDescProd(detalheObject.get("descProd").getAsString());
                                                    detalheRomaneio.setIdProd(detalheObject.get("codProd").getAsInt());
                                                    detalheRomaneio.setQtd(detalheObject.get("qtd").getAsInt());
                                                    detalheRomaneio.setIndiceSecao(detalheObject.get("indiceSecao").getAsInt());
                                                    detalheRomaneio.setIndiceSubSecao(detalheObject.get("indiceSubSecao").getAsInt());
                                                    detalheRomaneio.setIdSecao(detalheObject.get("idSecao").getAsInt());
                                                    // Section description, pulmao and subsection
                                                    // description are optional: Gson's get returns null
                                                    // for a missing key and getAsString throws on JSON
                                                    // null, so either case is stored as an empty string.
                                                    try {
                                                        detalheRomaneio.setSecao(detalheObject.get("descSecao").getAsString());
                                                    } catch (Exception e1) {
                                                        detalheRomaneio.setSecao("");
                                                    }

                                                    try {
                                                        detalheRomaneio.setPulmao(detalheObject.get("pulmao").getAsString());
                                                    } catch (Exception e1) {
                                                        detalheRomaneio.setPulmao("");
                                                    }

                                                    detalheRomaneio.setIdSubSecao(detalheObject.get("idSubSecao").getAsInt());
                                                    try {
                                                        detalheRomaneio.setSubSecao(detalheObject.get("descSubSecao").getAsString());
                                                    } catch (Exception e1) {
                                                        detalheRomaneio.setSubSecao("");
                                                    }
                                                    detalheRomaneio.setQtdFalta(0);
                                                    detalheRomaneioDAO.salvar(detalheRomaneio);
                                                }
                                            }
                                        }
                                    }
                                        // Navigation here uses startActivity, not the launcher,
                                        // and passes only the romaneio id, without the list
                                        // position.
                                        Intent intent = new Intent(HomeSeparadorActivity.this,
                                                DetalheRomaneioSeparadorActivity.class);
                                        intent.putExtra("romaneio",idRomaneio);
                                        startActivity(intent);
                                }
                            }
                        } else {
                            // A response without "result" leaves the list unchanged.
                            Util.MessageError(HomeSeparadorActivity.this, "Nenhuma informação retornada", "Nenhuma informação retornada, tente novamente mais tarde.", null);
                        }
            }
        });

    }

    /**
     * Pauses or restarts separation of rm on the server and, on success, sets the row at posicao
     * to "P" or "S". No loading dialog is shown, so the list stays usable while the request runs.
     */
    private void ParalisarReiniciarRomaneio(Romaneio rm, TParalisar paralisar, int posicao) {
        String url = "http://"+ config.getIp()+":"+ String.valueOf(config.getPorta()) +  "/"+repositorio.getBaseUrl()+ "/ParalisarSeparacao/"
                +String.valueOf(rm.getIdRomaneio());
        // Both endpoints take only the romaneio id; REINICIAR swaps the path segment to
        // ReiniciarSeparacao.
        if(paralisar == TParalisar.REINICIAR)
            url = "http://"+ config.getIp()+":"+ String.valueOf(config.getPorta()) +  "/"+repositorio.getBaseUrl()+ "/ReiniciarSeparacao/"
                    +String.valueOf(rm.getIdRomaneio());
        Ion
                .with(HomeSeparadorActivity.this)
                .load(url).setTimeout(15000)
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) {
                            Util.MessageError(HomeSeparadorActivity.this, "Atenção","Falha ao enviar requisição "+e.getMessage(), null);
                            return;
                        }
                        if (result == null) {
                            Util.MessageError(HomeSeparadorActivity.this, "Atenção","Nenhuma informação retornada", null);
                            return;
                        }
                        if (result.get("result") != null && !result.get("result").isJsonNull()) {
                            JsonObject dados = result.get("result").getAsJsonArray().get(0).getAsJsonObject();
                            // As in IniciarSeparacaoRomaneio, error "1" shows the server's msg and
                            // changes nothing, any other error value counts as success, and a
                            // missing error field leaves the row untouched.
                            if(dados.get("error") != null && !dados.get("error").isJsonNull()){
                                if("1".equals(dados.get("error").getAsString())){
                                    Util.MessageError(HomeSeparadorActivity.this, "Atenção",dados.get("msg").getAsString(), null);
                                    return;
                                }
                                switch (paralisar){
                                    case PARALISAR:
                                        repositorio.getRomaneiosList().get(posicao).setStatus("P");
                                        break;
                                    case REINICIAR:
                                        repositorio.getRomaneiosList().get(posicao).setStatus("S");
                                        break;
                                }

                                // The adapter gets the same list back and redraws, showing the new
                                // status; the next long press then offers the opposite action.
                                romaneiosPendentesAdapter.setRomaneioList(repositorio.getRomaneiosList());
                                romaneiosPendentesAdapter.notifyDataSetChanged();
                            }
                        } else {
                            Util.MessageError(HomeSeparadorActivity.this, "Nenhuma informação retornada", "Nenhuma informação retornada, tente novamente mais tarde.", null);
                        }
                    }
                });
    }

    /**
     * Fetches the pending romaneios for the selected separador and replaces the shared list with
     * them. It is called from onCreate, onResume and swipe-to-refresh, and each call issues its
     * own request.
     */
    private void CarregarDados() {
        //1- buscar os romaneios pendentes de separacao
        swipeRefreshRomaneios.setRefreshing(true);
        // The URL ends in /ListaRomeneiosPendentes/<separador id>; the path segment is sent
        // exactly as written here.
        String url = "http://"+ config.getIp()+":"+ String.valueOf(config.getPorta()) +  "/"+repositorio.getBaseUrl()+ "/ListaRomeneiosPendentes/"
                +String.valueOf(repositorio.getSeparadorSelecionado().getId());

        Ion
                .with(HomeSeparadorActivity.this)
                .load(url).setTimeout(15000)
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // The indicator is cleared before the outcome is checked, so it stops
                        // spinning on errors as well as on success.
                        swipeRefreshRomaneios.setRefreshing(false);
                        if (e != null) {
                            Util.MessageError(HomeSeparadorActivity.this, "Atenção","Falha ao buscar romaneios "+e.getMessage(), null);
                            return;
                        }
                        if (result == null) {
                            Util.MessageError(HomeSeparadorActivity.this, "Atenção","Nenhuma informação retornada", null);
                            return;
                        }
                        if (result.get("result") != null && !result.get("result").isJsonNull()) {
                            // Here the first element of "result" is itself an array of romaneio
                            // objects carrying id, prioridade, status and an optional separador
                            // name.
                            JsonArray dados = result.get("result").getAsJsonArray().get(0).getAsJsonArray();
                            // A fresh list replaces the old one, so romaneios no longer returned
                            // by the server disappear from the screen.
                            repositorio.setRomaneiosList(new ArrayList<>());
                            for(int i = 0; i < dados.size(); i++){
                                romaneio = new Romaneio();
                                JsonObject object = dados.get(i).getAsJsonObject();
                                romaneio.setIdRomaneio(object.get("id").getAsInt());
                                romaneio.setPrioridade(object.get("prioridade").getAsString());
                                romaneio.setStatus(object.get("status").getAsString());
                                // separador may be absent or JSON null; the name is then left
                                // unset on the romaneio.
                                if(object.get("separador") != null && !object.get("separador").isJsonNull()) {
                                    romaneio.setNomeSeparador(object.get("separador").getAsString());
                                }
                                repositorio.getRomaneiosList().add(romaneio);

                            }
                            // The adapter is created on the first successful load and reused
                            // afterwards with the new list.
                            if(romaneiosPendentesAdapter == null) {
                                romaneiosPendentesAdapter = new RomaneiosPendentesAdapter(HomeSeparadorActivity.this, repositorio.getRomaneiosList());
                                listViewRomaneiosPendentes.setAdapter(romaneiosPendentesAdapter);
                            }else{
                                romaneiosPendentesAdapter.setRomaneioList(repositorio.getRomaneiosList());
                                romaneiosPendentesAdapter.notifyDataSetChanged();
                            }
                        }else {
                            Util.MessageError(HomeSeparadorActivity.this, "Nenhuma informação retornada","Nenhuma informação retornada, tente novamente mais tarde.", null);
                        }
            }
        });
    }

    @Override
    protected void onResume() {
        // Reloads whenever the activity returns to the foreground, for example after the detail or
        // config screen closes, so statuses changed elsewhere show up.
        CarregarDados();
        super.onResume();
    }
}
