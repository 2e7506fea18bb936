/*
 * Keeps a conferente's romaneios in a local database, shows them in a list, and syncs them with a
 * web service before opening one for checking. onCreate binds the views, reads the server settings
 * and the selected conferente from the Repositorio application object, and shows only the locally
 * stored romaneios. A pull-to-refresh runs BuscarListaRomaneiosConferente, which sends the local
 * romaneio ids, prunes and inserts rows, applies server statuses, and reloads the list. A row tap
 * goes through ListViewClick, which applies the current-romaneio, finalized and priority rules and
 * then either opens PedidosRomaneioConferenteActivity or first downloads that romaneio's pedidos
 * and items. romaneiosList is shared by the adapter, the refresh code and the click handler, so
 * tap positions always index the list last handed to the adapter.
 */
package br.com.garvelor.separacao_romaneio.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.garvelor.separacao_romaneio.R;
import br.com.garvelor.separacao_romaneio.adapters.RomaneioConferenteListAdapter;
import br.com.garvelor.separacao_romaneio.beans.Carrinho;
import br.com.garvelor.separacao_romaneio.beans.Config;
import br.com.garvelor.separacao_romaneio.beans.ItemPedido;
import br.com.garvelor.separacao_romaneio.beans.Pedido;
import br.com.garvelor.separacao_romaneio.beans.RomaneioAux;
import br.com.garvelor.separacao_romaneio.beans.RomaneioConferente;
import br.com.garvelor.separacao_romaneio.dao.CarrinhoConferenteDAO;
import br.com.garvelor.separacao_romaneio.dao.ItemPedidoDAO;
import br.com.garvelor.separacao_romaneio.dao.PedidoDAO;
import br.com.garvelor.separacao_romaneio.dao.RomaneioConferenteDAO;
import br.com.garvelor.separacao_romaneio.enuns.PrioridadeRomaneio;
import br.com.garvelor.separacao_romaneio.enuns.SituacaoDetalheRomaneio;
import br.com.garvelor.separacao_romaneio.enuns.ToastType;
import br.com.garvelor.separacao_romaneio.util.Repositorio;
import br.com.garvelor.separacao_romaneio.util.ToastMessage;
import br.com.garvelor.separacao_romaneio.util.Util;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class ConferenteHomeActivity extends AppCompatActivity {

    private ListView listViewRomaneiosList;
    private TextView txvTitulo, txvSubTitulo, txvVersao;
    private FloatingActionButton buttonSair;
    private ImageView menuConfig, menuToBack, menuCloseApp;
    private LinearLayout constraintLayout, emptyRegister;
    /**
     * Bound in carregarComponentes to the same emptyRegister view, and shown in place of the list
     * by carregarListaRomaneios when no romaneio is stored.
     */
    private View emptyView; //Variável para mensagens de tela vazia
    // variável para atualizar a tela no arrastar para baixo
    private SwipeRefreshLayout swipeRefreshRomaneios;
    private Repositorio repositorio;
    private Config config;
    /**
     * The list currently given to the adapter; ListViewClick indexes it by the tapped position, so
     * it must be replaced together with adapter.setRomaneiosList, as carregarListaRomaneios and
     * the rmIniciado branch do.
     */
    private List<RomaneioConferente> romaneiosList;
    private RomaneioConferenteListAdapter adapter;
    private PedidoDAO pedidoDAO;
    private ItemPedidoDAO itemPedidoDAO;
    private RomaneioConferenteDAO romaneioConferenteDAO;
    private CarrinhoConferenteDAO carrinhoConferenteDAO;
    /**
     * Registered in setEventListenner during onCreate, because AndroidX only accepts
     * registerForActivityResult before the activity is started.
     */
    private ActivityResultLauncher<Intent> RomaneioListLaucher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must be bound before setarVariaveis fills the title and list, and before
        // setEventListenner attaches listeners to them.
        setContentView(R.layout.activity_conferente_home);
        carregarComponentes();
        setarVariaveis();
        setEventListenner();
    }

    /**
     * Synchronises the local romaneio table with the server and then redraws the list through
     * carregarListaRomaneios. Each exit path after the request dismisses the loading dialog and
     * stops the refresh spinner; the spinner is stopped either directly or inside
     * carregarListaRomaneios.
     */
    public void BuscarListaRomaneiosConferente() {
        // With no network it returns before the spinner is started, so a pull-to-refresh without a
        // connection leaves the list as it was and shows only the error dialog.
        if (!Util.VerificaConexao(this)) {
            Util.MessageError(this, "Sem conexão", "Sem conexão com a rede", null);
            return;
        }
        // Also turns the spinner on when the method is called directly rather than by a swipe.
        swipeRefreshRomaneios.setRefreshing(true);
        final AlertDialog alertDialog = Util.loading(this, "Aguarde carregando dados");
        alertDialog.show();
        String url = "http://" + config.getIp() + ":" + config.getPorta() + "/" + repositorio.getBaseUrl() + "/RomaneioConferenteList";
        List<RomaneioAux> romaneioAuxList = new ArrayList<>();
        // Each romaneio already stored is sent with the selected conferente's id, so the server
        // receives what this device holds. The request body is this list; it is empty on first
        // use.
        for (RomaneioConferente rm : romaneioConferenteDAO.getAll()) {
            RomaneioAux rmAux = new RomaneioAux();
            rmAux.setIdRomaneio(rm.getIdRomaneio());
            rmAux.setIdConferente(repositorio.getSeparadorSelecionado().getId());
            romaneioAuxList.add(rmAux);
        }
        Ion.with(this)
                .load(url)
                .setTimeout(30 * 500)
                .setJsonPojoBody(romaneioAuxList)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) {
                            swipeRefreshRomaneios.setRefreshing(false);
                            alertDialog.dismiss();
                            new ToastMessage(ConferenteHomeActivity.this).showMessage(e.getMessage(), Toast.LENGTH_SHORT, ToastType.DANGER);
                            return;
                        }
                        // A reply whose first result entry has no "romaneios" key is treated as
                        // returning nothing; the local data stays untouched.
                        if (result == null || result.get("result").getAsJsonArray().get(0).getAsJsonObject().get("romaneios") == null) {
                            swipeRefreshRomaneios.setRefreshing(false);
                            alertDialog.dismiss();
                            new ToastMessage(ConferenteHomeActivity.this).showMessage("Nenhuma informação retornada, tente novamente mais tarde.", Toast.LENGTH_SHORT, ToastType.DANGER);
                            return;
                        }
                        // The error text is shown only when "error" is present and not JSON null,
                        // so a reply carrying "error": null still goes on to be processed.
                        if (result.get("result").getAsJsonArray().get(0).getAsJsonObject().get("error") != null
                                && !result.get("result").getAsJsonArray().get(0).getAsJsonObject().get("error").isJsonNull()) {
                            swipeRefreshRomaneios.setRefreshing(false);
                            alertDialog.dismiss();
                            new ToastMessage(ConferenteHomeActivity.this).showMessage(result.get("result").getAsJsonArray().get(0).getAsJsonObject().get("error").getAsString(), Toast.LENGTH_SHORT, ToastType.DANGER);
                            return;
                        }
                        JsonArray romaneiosJsonArray = result.get("result").getAsJsonArray().get(0).getAsJsonObject().get("romaneios").getAsJsonArray();
                        JsonArray rmStatusJsonArray = null;
                        // "rmStatus" is optional; when it is absent or null the status pass below
                        // is skipped.
                        if (result.get("result").getAsJsonArray().get(0).getAsJsonObject().get("rmStatus") != null
                                && !result.get("result").getAsJsonArray().get(0).getAsJsonObject().get("rmStatus").isJsonNull()) {
                            rmStatusJsonArray = result.get("result").getAsJsonArray().get(0).getAsJsonObject().get("rmStatus").getAsJsonArray();
                        }


                        // Fresh DAO instances are made here and kept in the fields, and they are
                        // reused by carregarListaRomaneios and ListViewClick.
                        romaneioConferenteDAO = new RomaneioConferenteDAO(ConferenteHomeActivity.this);
                        carrinhoConferenteDAO = new CarrinhoConferenteDAO(ConferenteHomeActivity.this);
                        
                        //_________Se tiver romaneios já baixados mas não estiver mais na lista do webservice deve apagar----
                        if (romaneioAuxList.size() > 0) {
                            // Esse FOR vai localizar se existe romaneio que está no banco local mas não está no retorno do serviço web.
                            for (int y = 0; y < romaneioAuxList.size(); y++) {
                                // Reset for each local romaneio. For example, with local ids {10,
                                // 12} and server ids {12, 15}, 10 is deleted here, 12 is kept as
                                // stored and 15 is inserted by the loop below.
                                boolean localizou = false;
                                for (int i = 0; i < romaneiosJsonArray.size(); i++) {
                                    JsonObject object = romaneiosJsonArray.get(i).getAsJsonObject();
                                    int idRomaneioAux = romaneioAuxList.get(y).getIdRomaneio();
                                    int idRomaneio = object.get("id_romaneio").getAsInt();
                                    if (idRomaneioAux == idRomaneio) {
                                        localizou = true;
                                        break;
                                    }
                                }
                                //Ao final se não localizou o romaneio que está no banco local deve ser apagado do banco local
                                if (localizou == false) {
                                    // The same list is walked for both the request and this
                                    // pruning step, so the deleted ids are exactly those the
                                    // device sent and the server no longer returned.
                                    romaneioConferenteDAO.deleteByIdRomaneio(romaneioAuxList.get(y).getIdRomaneio());
                                }
                            }
                        }
                        //______fim_____________________________________________________________________________________________

                        for (int i = 0; i < romaneiosJsonArray.size(); i++) {
                            JsonObject object = romaneiosJsonArray.get(i).getAsJsonObject();
                            RomaneioConferente romaneio = new RomaneioConferente();
                            romaneio.setIdRomaneio(object.get("id_romaneio").getAsInt());
                            // Only a missing "separador" key falls back to ""; a JSON null value
                            // would reach getAsString.
                            if (object.get("separador") != null)
                                romaneio.setSeparador(object.get("separador").getAsString());
                            else
                                romaneio.setSeparador("");
                            romaneio.setQtdItens(object.get("qtd_itens").getAsInt());
                            romaneio.setQtdPedidos(object.get("qtd_pedidos").getAsInt());

                            //localiza se já existe esse romaneio se existir só ignora se não salva
                            if (!romaneioConferenteDAO.isExisteRomaneio(romaneio.getIdRomaneio())) {
                                // The server numbers 1, 2 and 3 map to BAIXA, MEDIA and ALTA; any
                                // other number leaves the priority unset before saving.
                                switch (object.get("prioridade").getAsInt()) {
                                    case 1:
                                        romaneio.setPrioridade(PrioridadeRomaneio.BAIXA);
                                        break;
                                    case 2:
                                        romaneio.setPrioridade(PrioridadeRomaneio.MEDIA);
                                        break;
                                    case 3:
                                        romaneio.setPrioridade(PrioridadeRomaneio.ALTA);
                                        break;
                                }
                                romaneioConferenteDAO.Salvar(romaneio);

                                //Insere os carrinhos do romaneio
                                JsonArray carrinhos = object.get("carrinhos").getAsJsonArray();
                                for (int y = 0; y < carrinhos.size(); y++) {
                                    JsonObject carrinhoObject = carrinhos.get(y).getAsJsonObject();
                                    Carrinho carrinho = new Carrinho();
                                    carrinho.setNumero(carrinhoObject.get("carrinho").getAsInt());
                                    carrinho.setIdRomaneio(carrinhoObject.get("id_romaneio").getAsInt());
                                    carrinhoConferenteDAO.salvar(carrinho);
                                }
                            }
                        }

                        if (rmStatusJsonArray != null) {
                            for (int i = 0; i < rmStatusJsonArray.size(); i++) {
                                JsonObject object = rmStatusJsonArray.get(i).getAsJsonObject();
                                // Status "F" removes the romaneio from the local list.
                                if ("F".equals(object.get("status").getAsString())) {
                                    romaneioConferenteDAO.deleteByIdRomaneio(object.get("idRomaneio").getAsInt());
                                }
                                int iPrioridade = 0;
                                // The stored priority's description is parsed as an integer and
                                // compared with the server's number. For example, a stored
                                // priority whose description parses to 2 and a server value of 3
                                // trigger updatePrioridade(id, 3); a romaneio with no stored
                                // priority compares as 0, so any server value from 1 to 3 updates
                                // it.
                                if (romaneioConferenteDAO.getByIdRomaneio(object.get("idRomaneio").getAsInt()).getPrioridade() != null)
                                    iPrioridade = new Integer(romaneioConferenteDAO.getByIdRomaneio(object.get("idRomaneio").getAsInt()).getPrioridade().getDescricao());
                                if (iPrioridade != object.get("prioridade").getAsInt()) {
                                    romaneioConferenteDAO.updatePrioridade(object.get("idRomaneio").getAsInt(), object.get("prioridade").getAsInt());
                                }
                            }
                        }
                        alertDialog.dismiss();
                        // Reloads from the database so the deletions, insertions and priority
                        // updates made above become visible; this also stops the refresh spinner.
                        carregarListaRomaneios();
                    }
                });
    }

    private void setEventListenner() {
        swipeRefreshRomaneios.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each swipe starts a full server sync.
                BuscarListaRomaneiosConferente();
            }
        });
        RomaneioListLaucher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // The list is reloaded from the database only when the pedidos screen closes
                    // with RESULT_OK; any other result leaves it as displayed.
                    if (result.getResultCode() == RESULT_OK) {
                        carregarListaRomaneios();
                    }
                });
        buttonSair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the login screen and finishes this activity, so Back does not come
                // back here.
                Intent intent = new Intent(ConferenteHomeActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        menuConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ConferenteHomeActivity.this, ConfigActivity.class);
                startActivity(intent);
            }
        });

        //volta para a tela de login
        menuCloseApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same effect as buttonSair, with the app's transition animation added after
                // startActivity.
                Intent intent = new Intent(ConferenteHomeActivity.this, LoginActivity.class);
                startActivity(intent);
                Util.setAnimacao(ConferenteHomeActivity.this);
                finish();
            }
        });

        // A view holds a single click listener, so this one replaces the menuConfig listener set
        // above. Clicks therefore open ConfigActivity with the transition animation.
        menuConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConferenteHomeActivity.this, ConfigActivity.class);
                startActivity(intent);
                Util.setAnimacao(ConferenteHomeActivity.this);
            }
        });

        // One ListViewClick instance serves every row, so its idRomaneio field carries the last
        // chosen id between the tap, the dialog callback and abrirActivityListaPedidos.
        listViewRomaneiosList.setOnItemClickListener(new ListViewClick());
    }

    private void carregarComponentes() {
        txvTitulo = findViewById(R.id.txvTitulo);
        txvSubTitulo = findViewById(R.id.txvSubTitulo);
        buttonSair = findViewById(R.id.buttonSair);
        menuConfig = findViewById(R.id.menuConfig);
        menuToBack = findViewById(R.id.menuToBack);
        menuCloseApp = findViewById(R.id.menuCloseApp);
        constraintLayout = findViewById(R.id.constraintLayout);
        swipeRefreshRomaneios = findViewById(R.id.swipeRefreshRomaneios);
        listViewRomaneiosList = findViewById(R.id.listViewRomaneiosList);
        txvVersao = findViewById(R.id.txvVersao);
        // The version text comes from the app_version string resource, not from package metadata.
        txvVersao.setText(getString(R.string.app_version));
        emptyView = findViewById(R.id.emptyRegister);

        menuConfig.setVisibility(View.VISIBLE);
        // The home screen hides the back arrow and subtitle, and shows the config and close icons.
        menuToBack.setVisibility(View.GONE);
        menuCloseApp.setVisibility(View.VISIBLE);
        txvSubTitulo.setVisibility(View.GONE);
    }

    private void setarVariaveis() {
        // The Application object is cast to Repositorio, which supplies the server config, base
        // URL, database connection and selected conferente used throughout this activity.
        repositorio = (Repositorio) getApplication();
        config = repositorio.getConfig();
        if (repositorio.getSeparadorSelecionado() != null && repositorio.getSeparadorSelecionado().getNome() != null) {
            // The title is set only when a conferente with a name is selected; otherwise the
            // layout's own title text stays.
            txvTitulo.setText("Conferente " + repositorio.getSeparadorSelecionado().getNome() );
        }
        // On start the list comes only from the local database; no server call is made until a
        // refresh.
        carregarListaRomaneios();
    }

    /**
     * Reads every stored romaneio and either creates the adapter on first use or swaps in the new
     * list and notifies it. The refresh spinner is then stopped and the view is toggled between
     * the list and the empty message.
     */
    public void carregarListaRomaneios() {
        // The DAO is created lazily because this can run from setarVariaveis before any sync has
        // assigned it.
        if (romaneioConferenteDAO == null)
            romaneioConferenteDAO = new RomaneioConferenteDAO(this);

        romaneiosList = romaneioConferenteDAO.getAll();
        if (adapter == null) {
            adapter = new RomaneioConferenteListAdapter(this, romaneiosList);
            listViewRomaneiosList.setAdapter(adapter);
        } else {
            adapter.setRomaneiosList(romaneiosList);
            adapter.notifyDataSetChanged();
        }
        swipeRefreshRomaneios.setRefreshing(false);

        if (romaneiosList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            listViewRomaneiosList.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listViewRomaneiosList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decides what a row tap does. A romaneio already in progress blocks the others, a finalized
     * one only offers its saved pedidos, and an open one needs a network connection and may be
     * refused for priority. After that its pedidos are either opened from the local database or
     * downloaded first.
     */
    private class ListViewClick implements AdapterView.OnItemClickListener {
        /**
         * Set just before the dialog callback or abrirActivityListaPedidos reads it, because the
         * dialog callback runs later than this tap.
         */
        private int idRomaneio;

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int posicao, long l) {
            if (pedidoDAO == null) pedidoDAO = new PedidoDAO(ConferenteHomeActivity.this);

            //Verifica se tem um romaneio sendo conferido.
            if (Util.isKeyLocalStorage(ConferenteHomeActivity.this, Util.KEY_ROMANEIO_ATUAL)) {
                int romaneioAtual = Util.GetIntLocalStorage(ConferenteHomeActivity.this, Util.KEY_ROMANEIO_ATUAL);
                // The stored key holds the romaneio whose pedidos were last downloaded (written
                // after the download below). A positive value that differs from the tapped row
                // blocks the tap, so only that romaneio, or any row when the value is 0, can
                // proceed.
                if (romaneioAtual > 0 && romaneioAtual != romaneiosList.get(posicao).getIdRomaneio()) {
                    new ToastMessage(ConferenteHomeActivity.this).showMessage("Já existe romaneio em conferência " + String.valueOf(romaneioAtual), Toast.LENGTH_SHORT, ToastType.INFO);
                    return;
                }

            }

            //Verifica se o romaneio já foi finalizado;
            if (romaneiosList.get(posicao).isFinalizado()) {
                idRomaneio = romaneiosList.get(posicao).getIdRomaneio();
                Util.MessageInfo(ConferenteHomeActivity.this, "Atenção", "Romaneio já finalizado favor enviar.", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (pedidoDAO.isExistePedidoPorRomaneio(idRomaneio)) {
                            abrirActivityListaPedidos();
                        }
                    }
                });
            } else {
                // This network check applies to every non-finalized row, even when its pedidos are
                // already stored and no request would be made.
                if (!Util.VerificaConexao(ConferenteHomeActivity.this)) {
                    new ToastMessage(ConferenteHomeActivity.this).showMessage("Falha de conexão com a rede de dados Wifi", Toast.LENGTH_SHORT, ToastType.INFO);
                    return;
                }
                // se não existir pedidos na tabela, chama a função para buscar os pedidos no servidor
                idRomaneio = romaneiosList.get(posicao).getIdRomaneio();
                // The priority check runs only when no romaneio is marked current (value 0) and
                // the tapped one is BAIXA or MEDIA; the braceless outer if governs only the inner
                // if. ALTA rows and the romaneio already in progress skip it.
                if ((Util.GetIntLocalStorage(ConferenteHomeActivity.this, Util.KEY_ROMANEIO_ATUAL)) == 0 && (romaneiosList.get(posicao).getPrioridade() == PrioridadeRomaneio.BAIXA || romaneiosList.get(posicao).getPrioridade() == PrioridadeRomaneio.MEDIA))
                    if (romaneioConferenteDAO.isPrioridadeMaisAlta(romaneiosList.get(posicao).getPrioridade(), romaneiosList.get(posicao).getIdRomaneio())) {
                        //Avisando que existe romaneio com prioridade mais alta e deve ser tratado primeiro.
                        new ToastMessage(ConferenteHomeActivity.this).showMessage("Existe romaneio com prioridade mais alta, favor verificar", Toast.LENGTH_SHORT, ToastType.INFO);
                        return;
                    }

                // Stored pedidos mean the romaneio was downloaded before, so the screen opens
                // directly from local data; otherwise BuscarPedidosRomaneio fetches them and opens
                // the screen on success.
                if (pedidoDAO.isExistePedidoPorRomaneio(idRomaneio)) {
                    abrirActivityListaPedidos();
                } else {
                    BuscarPedidosRomaneio(idRomaneio);
                }
            }
        }

        /**
         * Uses the field idRomaneio, so callers must set it first; here both callers set it from
         * the tapped row.
         */
        private void abrirActivityListaPedidos() {
            Intent intent = new Intent(ConferenteHomeActivity.this, PedidosRomaneioConferenteActivity.class);
            intent.putExtra("idRomaneio", idRomaneio);
            //Abre TElA Lista de pedidos para o conferente se fechar a tela ele atualiza lista de romaneios
            RomaneioListLaucher.launch(intent);
            Util.setAnimacao(ConferenteHomeActivity.this);
        }

        /**
         * The idRomaneio parameter hides the field, so the callback below saves the pedidos and
         * the current-romaneio key with this argument; abrirActivityListaPedidos still reads the
         * field, which onItemClick set to the same value.
         */
        private void BuscarPedidosRomaneio(int idRomaneio) {
            if (!Util.VerificaConexao(ConferenteHomeActivity.this)) {
                Util.MessageError(ConferenteHomeActivity.this, "Sem conexão", "Sem conexão com a rede", null);
                return;
            }
            if (pedidoDAO == null) pedidoDAO = new PedidoDAO(ConferenteHomeActivity.this);
            if (itemPedidoDAO == null) itemPedidoDAO = new ItemPedidoDAO(ConferenteHomeActivity.this);

            final AlertDialog alertDialog = Util.loading(ConferenteHomeActivity.this, "Aguarde carregando dados");
            alertDialog.show();
            // The romaneio id and the selected conferente id are path segments, for example
            // .../PedidosPorRomaneio/57/3 for romaneio 57 and conferente 3.
            String url = "http://" + config.getIp() + ":" + String.valueOf(config.getPorta()) + "/" + repositorio.getBaseUrl()
                    + "/PedidosPorRomaneio/" + String.valueOf(idRomaneio) + "/" + String.valueOf(repositorio.getSeparadorSelecionado().getId());
            Ion.with(ConferenteHomeActivity.this)
                    .load(url)
                    .setTimeout(30 * 500)
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            if (e != null) {
                                alertDialog.dismiss();
                                new ToastMessage(ConferenteHomeActivity.this).showMessage(e.getMessage(), Toast.LENGTH_SHORT, ToastType.DANGER);
                                return;
                            }
                            // With a null result the dialog is dismissed here and nothing is
                            // stored, so the next tap retries the download.
                            if (result == null) {
                                alertDialog.dismiss();
                                new ToastMessage(ConferenteHomeActivity.this).showMessage("Nenhuma informação retornada, tente novamente mais tarde.", Toast.LENGTH_SHORT, ToastType.DANGER);
                                return;
                            }
                            // Any failure while reading the reply or saving rows is shown as an
                            // error dialog; the loading dialog is then closed after the catch.
                            // Pedidos saved before the failure stay in the database, so a later
                            // tap opens them instead of downloading again.
                            try {
                                if (result.get("result").getAsJsonArray().get(0).getAsJsonObject().get("error") != null
                                        && !result.get("result").getAsJsonArray().get(0).getAsJsonObject().get("error").isJsonNull()) {
                                    // This branch dismisses the dialog itself because its return
                                    // skips the dismiss after the catch.
                                    Util.MessageError(ConferenteHomeActivity.this, "Erro", "Erro no servidor: "
                                            + result.get("result").getAsJsonArray().get(0).getAsJsonObject().get("error").getAsString(), null);
                                    alertDialog.dismiss();
                                    return;
                                }

                                /**
                                 * Essa parte do IF verifica se alguem já iniciou a separação;
                                 * nesse caso remove o romaneio da lista local e exibe uma mensagem.
                                 */
                                if (result.get("result").getAsJsonArray().get(0).getAsJsonObject().get("rmIniciado") != null
                                        && !result.get("result").getAsJsonArray().get(0).getAsJsonObject().get("rmIniciado").isJsonNull()) {

                                    // The romaneio is removed locally and the adapter is given the
                                    // reloaded list, so the tapped row disappears and later
                                    // positions map to the new list.
                                    romaneioConferenteDAO.deleteByIdRomaneio(idRomaneio);
                                    romaneiosList = romaneioConferenteDAO.getAll();
                                    adapter.setRomaneiosList(romaneiosList);
                                    adapter.notifyDataSetChanged();
                                    alertDialog.dismiss();
                                    new ToastMessage(ConferenteHomeActivity.this).showMessage("Romaneio já iniciado a separação por: "
                                            + result.get("result").getAsJsonArray().get(0).getAsJsonObject().get("rmIniciado").getAsString(), Toast.LENGTH_SHORT, ToastType.INFO);
                                    return;
                                }
                                JsonArray pedidosJsonArray = result.get("result").getAsJsonArray().get(0).getAsJsonObject().get("pedidos").getAsJsonArray();

                                // Inserção dos Pedidos e itens para conferentes 
                                repositorio.getConexao().getWritableDatabase();
                                for (int i = 0; i < pedidosJsonArray.size(); i++) {
                                    JsonObject item = pedidosJsonArray.get(i).getAsJsonObject();
                                    Pedido pedido = new Pedido();
                                    pedido.setIdPedido(item.get("id_pedido").getAsInt());
                                    pedido.setQtdPecas(item.get("qtde_pecas").getAsInt());
                                    // Missing or null text fields from the server are stored as
                                    // fixed defaults ("Cliente não localizado" for the client
                                    // name, "" for the rest), never as null.
                                    if (item.get("nome_cliente") != null && !item.get("nome_cliente").isJsonNull())
                                        pedido.setNomeCliente(item.get("nome_cliente").getAsString());
                                    else
                                        pedido.setNomeCliente("Cliente não localizado");
                                    if (item.get("obs") != null && !item.get("obs").isJsonNull())
                                        pedido.setObservacao(item.get("obs").getAsString());
                                    else
                                        pedido.setObservacao("");
                                    if (item.get("cidade") != null && !item.get("cidade").isJsonNull())
                                        pedido.setCidade(item.get("cidade").getAsString());
                                    else
                                        pedido.setCidade("");
                                    if (item.get("nome_vendedor") != null && !item.get("nome_vendedor").isJsonNull())
                                        pedido.setNomeVendedor(item.get("nome_vendedor").getAsString());
                                    else
                                        pedido.setNomeVendedor("");
                                    if (item.get("fone_vendedor") != null && !item.get("fone_vendedor").isJsonNull())
                                        pedido.setFoneVendedor(item.get("fone_vendedor").getAsString());
                                    else
                                        pedido.setFoneVendedor("");
                                    if (item.get("uf") != null && !item.get("uf").isJsonNull())
                                        pedido.setUf(item.get("uf").getAsString());
                                    else
                                        pedido.setUf("");

                                    // Every downloaded pedido starts unfinished and is tied to the
                                    // requested romaneio, whatever the server reply says.
                                    pedido.setFinalizado(false);
                                    pedido.setIdRomaneio(idRomaneio);
                                    // A pedido already stored is skipped together with its items,
                                    // so repeating a download does not duplicate pedidos or items.
                                    if (!pedidoDAO.isExistePedido(pedido.getIdPedido())) {
                                        pedidoDAO.salvar(pedido);
                                        JsonArray itensJsonArray = item.get("itens").getAsJsonArray();
                                        for (int y = 0; y < itensJsonArray.size(); y++) {
                                            JsonObject jsonObject = itensJsonArray.get(y).getAsJsonObject();
                                            ItemPedido itemPedido = new ItemPedido();
                                            itemPedido.setIdPedido(jsonObject.get("id_pedido").getAsInt());
                                            itemPedido.setNitem(jsonObject.get("nitem").getAsInt());
                                            itemPedido.setCodProd(jsonObject.get("codprod").getAsInt());
                                            itemPedido.setDescProd(jsonObject.get("descricao").getAsString());
                                            // A missing "secao" key makes get return null and the
                                            // call fail; the catch turns that into "", and the
                                            // same pattern applies to the fields below.
                                            try {
                                                itemPedido.setSecao(jsonObject.get("secao").getAsString());
                                            } catch (Exception exception) {
                                                itemPedido.setSecao("");
                                            }
                                            try {
                                                itemPedido.setSubSecao(jsonObject.get("sub_secao").getAsString());
                                            } catch (Exception exception) {
                                                itemPedido.setSubSecao("");
                                            }
                                            try {
                                                // A missing, null or empty "observacao" is stored as
                                                // "".
                                                if (jsonObject.get("observacao") != null && !jsonObject.get("observacao").isJsonNull()
                                                        && !"".equals(jsonObject.get("observacao").getAsString()))
                                                    itemPedido.setObservacao(jsonObject.get("observacao").getAsString());
                                                else
                                                    itemPedido.setObservacao("");
                                            } catch (Exception exception) {
                                                itemPedido.setObservacao("");
                                            }
                                            try {
                                                // A missing, null or empty "qtd_falta" becomes 0,
                                                // and a value that is not a number falls into the
                                                // catch and also becomes 0.
                                                if (jsonObject.get("qtd_falta") != null && !jsonObject.get("qtd_falta").isJsonNull()
                                                        && !"".equals(jsonObject.get("qtd_falta").getAsString()))
                                                    itemPedido.setQtdFalta(jsonObject.get("qtd_falta").getAsInt());
                                                else
                                                    itemPedido.setQtdFalta(0);
                                            } catch (Exception exception) {
                                                itemPedido.setQtdFalta(0);
                                            }
                                            try {
                                                itemPedido.setQtde(jsonObject.get("qtde").getAsInt());
                                            } catch (Exception exception) {
                                                itemPedido.setQtde(0);
                                            }
                                            try {
                                                // The server codes "", "N", "E" and "F" map to
                                                // NAO_RESOLVIDO, NAO_LOCALIZADO, RESOLVIDO and
                                                // FALTA. Any other code leaves the status unset,
                                                // while a missing or null value falls into the catch
                                                // as NAO_RESOLVIDO.
                                                switch (jsonObject.get("status_separacao").getAsString()) {
                                                    case "":
                                                        itemPedido.setStatusSeparacao(SituacaoDetalheRomaneio.NAO_RESOLVIDO);
                                                        break;
                                                    case "N":
                                                        itemPedido.setStatusSeparacao(SituacaoDetalheRomaneio.NAO_LOCALIZADO);
                                                        break;
                                                    case "E":
                                                        itemPedido.setStatusSeparacao(SituacaoDetalheRomaneio.RESOLVIDO);
                                                        break;
                                                    case "F":
                                                        itemPedido.setStatusSeparacao(SituacaoDetalheRomaneio.FALTA);
                                                        break;
                                                }
                                            } catch (Exception exception) {
                                                itemPedido.setStatusSeparacao(SituacaoDetalheRomaneio.NAO_RESOLVIDO);
                                            }
                                            itemPedidoDAO.salvar(itemPedido);
                                        }
                                    }
                                }

                                // Marks this romaneio as the one in progress; onItemClick then
                                // refuses any other row until the key is cleared or set to 0. It
                                // is written only after all pedidos were processed without an
                                // exception.
                                Util.GravarDadosLocalStorage(ConferenteHomeActivity.this, Util.KEY_ROMANEIO_ATUAL, idRomaneio);
                                abrirActivityListaPedidos();
                            } catch (Exception ex) {
                                Util.MessageError(ConferenteHomeActivity.this, "Erro", ex.getMessage(), null);
                            }
                            // Runs after both the success path and the catch; the branches that
                            // returned earlier inside the try already dismissed the dialog.
                            alertDialog.dismiss();
                        }
                    });
        }
    }
}
