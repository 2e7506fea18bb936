/*
 * Shows the romaneios stored on the device for the selected separador, opens a detail screen for
 * each one, and keeps the list in step with a server when the user swipes to refresh. Opening the
 * screen reads only the local RomaneioDAO; no network call is made until a swipe. A swipe first
 * runs ConsultarStatusRomaneios, which sends the local ids and deletes transmitted romaneios the
 * server reports with status "C". Only when that call succeeds does AtualizaListaRomaneios fetch
 * the separador's romaneios and insert whatever header, observation or detail rows are missing.
 * The result callback, the swipe chain and onCreate all share romaneioList, adapter and
 * romaneioDAO, and each reloads the list from the DAO before rebinding the adapter.
 */
package br.com.garvelor.separacao_romaneio.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.garvelor.separacao_romaneio.R;
import br.com.garvelor.separacao_romaneio.adapters.RomaneioAdapter;
import br.com.garvelor.separacao_romaneio.beans.Config;
import br.com.garvelor.separacao_romaneio.beans.DetalheRomaneio;
import br.com.garvelor.separacao_romaneio.beans.Observacao;
import br.com.garvelor.separacao_romaneio.beans.Romaneio;
import br.com.garvelor.separacao_romaneio.beans.RomaneioAux;
import br.com.garvelor.separacao_romaneio.beans.Separador;
import br.com.garvelor.separacao_romaneio.dao.DetalheRomaneioDAO;
import br.com.garvelor.separacao_romaneio.dao.ObservacaoDAO;
import br.com.garvelor.separacao_romaneio.dao.RomaneioDAO;
import br.com.garvelor.separacao_romaneio.enuns.SituacaoDetalheRomaneio;
import br.com.garvelor.separacao_romaneio.enuns.ToastType;
import br.com.garvelor.separacao_romaneio.util.Repositorio;
import br.com.garvelor.separacao_romaneio.util.ToastMessage;
import br.com.garvelor.separacao_romaneio.util.Util;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class ListaRomaneiosSeparadorActivity extends AppCompatActivity {

    private TextView txvTitulo, txvSubTitulo, txvVersao;
    /**
     * Backing list for the adapter, replaced by romaneioDAO.getAll() after every change; item
     * clicks index into it, so it must hold the same rows the adapter shows.
     */
    private List<Romaneio> romaneioList;
    private ListView listViewRomaneiosList;
    /**
     * Created in onCreate only when the local list is non-empty; otherwise it stays null until
     * AtualizaListaRomaneios builds it after the first successful refresh.
     */
    private RomaneioAdapter adapter;
    /**
     * Both are read from the same repository getter: separador supplies the subtitle, while
     * separadorSelecionado supplies the id used in the list URL and stored on new romaneios.
     */
    private Separador separador, separadorSelecionado;
    private ImageView menuToBack, btnRefreshRomaneio;
    private ImageView menuCloseApp;
    private ImageView menuConfig;
    private RomaneioDAO romaneioDAO;
    private DetalheRomaneioDAO detalheRomaneioDAO;
    private Config config;
    private Repositorio repositorio;
    private LinearLayout emptyRegister;
    private FloatingActionButton buttonSair;
    private SwipeRefreshLayout swipeRefreshRomaneios;
    private ActivityResultLauncher<Intent> detalheRomaneioLaucher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_romaneios_list);

        romaneioDAO = new RomaneioDAO(ListaRomaneiosSeparadorActivity.this);
        detalheRomaneioDAO = new DetalheRomaneioDAO(ListaRomaneiosSeparadorActivity.this);
        // The Application object is cast to Repositorio and holds the selected separador, the
        // server Config and the base URL path used by both requests.
        repositorio = (Repositorio) getApplication();
        separadorSelecionado = repositorio.getSeparadorSelecionado();
        config = ((Repositorio)getApplication()).getConfig();
        separador = repositorio.getSeparadorSelecionado();
        txvVersao = findViewById(R.id.txvVersao);
        txvVersao.setText(getString(R.string.app_version));
        // Registered during onCreate because AndroidX requires result launchers to be registered
        // before the activity is started.
        detalheRomaneioLaucher = registerForActivityResult(
          new ActivityResultContracts.StartActivityForResult(),
          new ActivityResultCallback<ActivityResult>() {
              @Override
              public void onActivityResult(ActivityResult result) {
                  if (result.getResultCode() == Activity.RESULT_OK){
                      // The returned "romaneio" extra is matched against getId(), and both extras
                      // default to 0 when absent; if no row matches, no flag is written, but the
                      // list is still reloaded.
                      int idRomaneio = result.getData().getIntExtra("romaneio", 0);
                      double percentual = result.getData().getDoubleExtra("percentual", 0);
                      int i = 0;
                      for (Romaneio romaneio : romaneioList) {
                          if (romaneio.getId() == idRomaneio){
                              // The finished flag is written in memory and persisted as "S" or
                              // "N": a returned 100.0 stores "S", while 99.5 stores "N".
                              if (percentual >= 100) {
                                  romaneioList.get(i).setFinalizado(true);
                                  romaneioDAO.updatFinalizado("S", romaneio.getId());
                              }else{
                                  romaneioList.get(i).setFinalizado(false);
                                  romaneioDAO.updatFinalizado("N", romaneio.getId());
                              }
                              break;
                          }
                          i++;
                      }
                      // Reloading from the DAO makes the adapter show the persisted state rather
                      // than the in-memory edit made just above.
                      romaneioList = romaneioDAO.getAll();
                      adapter.setRomaneioList(romaneioList);
                      adapter.notifyDataSetChanged();
                  }
              }
          }
        );
        swipeRefreshRomaneios = findViewById(R.id.swipeRefreshRomaneios);
        emptyRegister = findViewById(R.id.emptyRegister);
        listViewRomaneiosList = findViewById(R.id.listViewRomaneiosList);
        menuCloseApp = findViewById(R.id.menuCloseApp);
        menuToBack = findViewById(R.id.menuToBack);
        menuConfig = findViewById(R.id.menuConfig);
        txvTitulo = findViewById(R.id.txvTitulo);
        txvSubTitulo = findViewById(R.id.txvSubTitulo);

        romaneioList = romaneioDAO.getAll();

        menuToBack.setVisibility(View.GONE);
        menuCloseApp.setVisibility(View.VISIBLE);
        menuConfig.setVisibility(View.VISIBLE);

        menuCloseApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing returns to LoginActivity and finishes this screen, so back navigation
                // does not return here.
                Intent i = new Intent(ListaRomaneiosSeparadorActivity.this, LoginActivity.class);
                startActivity(i);
                Util.setAnimacao(ListaRomaneiosSeparadorActivity.this);
                finish();
            }
        });

        menuConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ListaRomaneiosSeparadorActivity.this, ConfigActivity.class);
                startActivity(i);
            }
        });

        swipeRefreshRomaneios.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ConsultarStatusRomaneios();
            }
        });

        // With no local rows, only the empty-state view is shown and no adapter is attached yet.
        if (romaneioList.size() == 0){
            emptyRegister.setVisibility(View.VISIBLE);
            listViewRomaneiosList.setVisibility(View.GONE);
        }else{
            emptyRegister.setVisibility(View.GONE);
            listViewRomaneiosList.setVisibility(View.VISIBLE);
            adapter = new RomaneioAdapter(this, romaneioList);
            listViewRomaneiosList.setAdapter(adapter);
        }

        listViewRomaneiosList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent i = new Intent(ListaRomaneiosSeparadorActivity.this, DetalheRomaneioSeparadorActivity.class);
                // The detail screen receives getIdRomaneio() for the tapped position and reports
                // its result to detalheRomaneioLaucher.
                i.putExtra("romaneio", romaneioList.get(position).getIdRomaneio());
                detalheRomaneioLaucher.launch(i);
                Util.setAnimacao(ListaRomaneiosSeparadorActivity.this);
            }
        });

        txvTitulo.setText("Lista de romaneios pendentes de separação");
        txvSubTitulo.setText("Separador: " + separador.getNome());
    }

    /**
     * First step of a refresh: it reports the local romaneio ids to the server, removes the ones
     * the server marks "C", then hands off to AtualizaListaRomaneios.
     */
    private void ConsultarStatusRomaneios(){
        romaneioDAO = new RomaneioDAO(this);
        Gson gson = new Gson();
        List<RomaneioAux> romaneioAuxList = new ArrayList<>();
        // Each RomaneioAux carries only the idRomaneio, so two local romaneios 10 and 11 serialize
        // to a JSON array of two objects with those ids.
        for (Romaneio romaneio : romaneioDAO.getAll()){
            RomaneioAux rmAux =new RomaneioAux();
            rmAux.setId(romaneio.getIdRomaneio());
            romaneioAuxList.add(rmAux);
        }
        String romaneiosAuxJson = gson.toJson(romaneioAuxList);
        AlertDialog alertDialog = Util.loading(ListaRomaneiosSeparadorActivity.this, "Aguarde buscando romaneios");
        alertDialog.show();

        String url = "http://" + config.getIp() + ":" + String.valueOf(config.getPorta()) + "/" + repositorio.getBaseUrl() + "/StatusRomaneiosList/" + romaneiosAuxJson;
        Ion.with(this)
          .load("GET", url)
          .setTimeout(15000)
          .asJsonObject()
          .setCallback(new FutureCallback<JsonObject>() {
              @Override
              public void onCompleted(Exception e, JsonObject result) {
                  alertDialog.dismiss();
                  // On any failure, the refresh indicator and dialog are stopped, the exception
                  // message or a generic text is shown, and no list fetch follows.
                  if (e != null){
                      swipeRefreshRomaneios.setRefreshing(false);
                      alertDialog.dismiss();
                      if (e.getMessage() != null && !"".equals(e.getMessage())){
                          new ToastMessage(ListaRomaneiosSeparadorActivity.this).showMessage(e.getMessage(), Toast.LENGTH_SHORT, ToastType.DANGER);
                      }else{
                          new ToastMessage(ListaRomaneiosSeparadorActivity.this).showMessage("Erro desconhecido, tente novamente" , Toast.LENGTH_SHORT, ToastType.DANGER);
                      }
                      return;
                  }

                  if (result == null){
                      swipeRefreshRomaneios.setRefreshing(false);
                      alertDialog.dismiss();
                      new ToastMessage(ListaRomaneiosSeparadorActivity.this).showMessage("Nenhuma informação retornada, tente novamente mais tarde." , Toast.LENGTH_SHORT, ToastType.DANGER);
                      return;
                  }

                  // The response must be an object whose "result" array holds, as its first
                  // element, an array of {id, status} objects; a different shape throws here.
                  JsonArray romaneiosJson = result.get("result").getAsJsonArray().get(0).getAsJsonArray();
                  int idRomaneio;
                  String xStatus;
                  for (int i = 0; i < romaneiosJson.size(); i++) {
                      JsonObject romaneioJsonObject = romaneiosJson.get(i).getAsJsonObject();
                      idRomaneio = romaneioJsonObject.get("id").getAsInt();
                      xStatus = romaneioJsonObject.get("status").getAsString();
                      // Only romaneios with status "C" that are also marked transmitted locally
                      // are deleted; untransmitted ones stay on the device.
                      if ("C".equals(xStatus)){
                          if (romaneioDAO.getByIdRomaneio(idRomaneio).isTransmitido()){
                              romaneioDAO.deleteById(idRomaneio);
                          }
                      }
                  }
                  alertDialog.dismiss();
                  // The list fetch starts only after the status pass has finished, so deletions
                  // are applied before new rows are merged.
                  AtualizaListaRomaneios();
              }
          });
    }

    /**
     * Second step of a refresh: it downloads the selected separador's romaneios and inserts
     * locally only the parts that are missing, then rebinds the list.
     */
    private void AtualizaListaRomaneios()
    {
        AlertDialog alertDialog = Util.loading(ListaRomaneiosSeparadorActivity.this, "Aguarde buscando romaneios");
        ObservacaoDAO observacaoDAO = new ObservacaoDAO(ListaRomaneiosSeparadorActivity.this);
        swipeRefreshRomaneios.setRefreshing(true);
        alertDialog.show();
        // The URL ends with the selected separador's id, so only that separador's romaneios are
        // returned.
        String url = "http://" + config.getIp() + ":" + String.valueOf(config.getPorta()) + "/" + repositorio.getBaseUrl() + "/RomaneiosList/" + String.valueOf(separadorSelecionado.getId());
        Ion.with(this)
          .load(url)
          .setTimeout(15000)
          .asJsonObject()
          .setCallback(new FutureCallback<JsonObject>() {
              @Override
              public void onCompleted(Exception e, JsonObject result) {
                  if (e != null){
                      swipeRefreshRomaneios.setRefreshing(false);
                      alertDialog.dismiss();
                      if (e.getMessage() != null && !"".equals(e.getMessage())){
                          new ToastMessage(ListaRomaneiosSeparadorActivity.this).showMessage(e.getMessage(), Toast.LENGTH_SHORT, ToastType.DANGER);
                      }else{
                          new ToastMessage(ListaRomaneiosSeparadorActivity.this).showMessage("Erro desconhecido, tente novamente" , Toast.LENGTH_SHORT, ToastType.DANGER);
                      }
                      return;
                  }

                  if (result == null){
                      swipeRefreshRomaneios.setRefreshing(false);
                      alertDialog.dismiss();
                      new ToastMessage(ListaRomaneiosSeparadorActivity.this).showMessage("Nenhuma informação retornada, tente novamente mais tarde." , Toast.LENGTH_SHORT, ToastType.DANGER);
                      return;
                  }

                  // The response has the same shape as the status call: the first element of
                  // "result" is the array of romaneio objects.
                  JsonArray romaneiosJson = result.get("result").getAsJsonArray().get(0).getAsJsonArray();
                  romaneioDAO = new RomaneioDAO(ListaRomaneiosSeparadorActivity.this);
                  detalheRomaneioDAO = new DetalheRomaneioDAO(ListaRomaneiosSeparadorActivity.this);
                  Romaneio romaneio;
                  for (int i = 0; i < romaneiosJson.size(); i++) {
                      romaneio = new Romaneio();
                      JsonObject romaneioJsonObject = romaneiosJson.get(i).getAsJsonObject();
                      romaneio.setIdRomaneio(romaneioJsonObject.get("idRomaneio").getAsInt());
                      romaneio.setPrioridade(romaneioJsonObject.get("prioridade").getAsString());
                      // The separador id is taken from the current selection, not from the JSON.
                      romaneio.setIdSeparador(separadorSelecionado.getId());
                      romaneio.setDtInicioSeparacao(Util.strToDate(romaneioJsonObject.get("dhInicioSeparacao").getAsString(), "/"));
                      romaneio.setHoraInicioSeparacao(Util.strToTime(romaneioJsonObject.get("hInicioSeparacao").getAsString()));

                      // getDetalhe() is called even for a romaneio that is not stored yet, so
                      // getByIdRomaneio must return a non-null object with a non-null detail list
                      // for unknown ids.
                      Romaneio romaneioSearch = romaneioDAO.getByIdRomaneio(romaneio.getIdRomaneio());
                      boolean isExisteRomaneio = romaneioDAO.isExisteRomaneio(romaneio.getIdRomaneio());
                      boolean isExisteDetalhe = (romaneioSearch.getDetalhe().size() > 0);
                      boolean isExisteObs = (observacaoDAO.getByIdRomaneio(romaneio.getIdRomaneio()).size() > 0);
                      // Header, observations and details are each inserted only when absent, and
                      // existing rows are never updated. For example, a stored romaneio with
                      // details but no observations gets only its observations saved. A romaneio
                      // the server sends with no observations re-enters this branch on every sync
                      // but inserts nothing new.
                      if (!isExisteRomaneio || !isExisteDetalhe || !isExisteObs){
                          if (!isExisteRomaneio)
                              romaneioDAO.salvar(romaneio);

                          if (!isExisteObs){
                              // Each observation keeps the idRomaneio given inside the observation
                              // JSON rather than the parent romaneio's id.
                              JsonArray observacaoArray = romaneioJsonObject.get("observacoes").getAsJsonArray();
                              JsonObject observacaoObj;
                              Observacao observacao;
                              for (int x = 0; x < observacaoArray.size(); x++) {
                                  observacaoObj = observacaoArray.get(x).getAsJsonObject();
                                  observacao = new Observacao();
                                  observacao.setIdProd(observacaoObj.get("codprod").getAsInt());
                                  observacao.setIdRomaneio(observacaoObj.get("idRomaneio").getAsInt());
                                  observacao.setQtd(observacaoObj.get("qtd").getAsInt());
                                  observacao.setObservacao(observacaoObj.get("observacao").getAsString());
                                  observacaoDAO.salvar(observacao);
                              }
                          }

                          if (!isExisteDetalhe){
                              JsonArray detalheRomaneioArray = romaneioJsonObject.get("detalhe").getAsJsonArray();
                              DetalheRomaneio detalheRomaneio;
                              // idSecao holds the section of the previous line, so the header flag
                              // is set on the first line and whenever the section changes. For
                              // example, the sections 3, 3, 5, 3 give true, false, true, true.
                              int idSecao = 0;
                              for (int y = 0; y < detalheRomaneioArray.size(); y++) {
                                  detalheRomaneio = new DetalheRomaneio();
                                  JsonObject detalheObject = detalheRomaneioArray.get(y).getAsJsonObject();
                                  // exibe o cabeçalho da seção só no primeiro item de cada seção
                                  detalheRomaneio.setExibirSecao(false);
                                  if (y == 0){
                                      idSecao = detalheObject.get("idSecao").getAsInt();
                                      detalheRomaneio.setExibirSecao(true);
                                  }else{
                                      if (idSecao != detalheObject.get("idSecao").getAsInt()){
                                          idSecao = detalheObject.get("idSecao").getAsInt();
                                          detalheRomaneio.setExibirSecao(true);
                                      }
                                  }

                                  // Every downloaded line starts unresolved with a shortage of 0,
                                  // which is the starting state for separation on the detail
                                  // screen.
                                  detalheRomaneio.setSituacaoDetalheRomaneio(SituacaoDetalheRomaneio.NAO_RESOLVIDO);
                                  detalheRomaneio.setIdRomaneio(romaneio.getIdRomaneio());
                                  detalheRomaneio.setDescProd(detalheObject.get("descProd").getAsString());
                                  detalheRomaneio.setIdProd(detalheObject.get("codProd").getAsInt());
                                  detalheRomaneio.setQtd(detalheObject.get("qtd").getAsInt());
                                  detalheRomaneio.setIndiceSecao(detalheObject.get("indiceSecao").getAsInt());
                                  detalheRomaneio.setIndiceSubSecao(detalheObject.get("indiceSubSecao").getAsInt());
                                  detalheRomaneio.setIdSecao(detalheObject.get("idSecao").getAsInt());
                                  // descSecao, pulmao and descSubSecao are optional: a missing key
                                  // or JSON null makes getAsString throw, and the line stores ""
                                  // instead. The other fields are required, and a missing one
                                  // aborts the whole callback.
                                  try{
                                      detalheRomaneio.setSecao(detalheObject.get("descSecao").getAsString());
                                  }catch (Exception erro){
                                      detalheRomaneio.setSecao("");
                                  }
                                  try{
                                      detalheRomaneio.setPulmao(detalheObject.get("pulmao").getAsString());
                                  }catch (Exception erro){
                                      detalheRomaneio.setPulmao("");
                                  }
                                  detalheRomaneio.setIdSubSecao(detalheObject.get("idSubSecao").getAsInt());
                                  try{
                                      detalheRomaneio.setSubSecao(detalheObject.get("descSubSecao").getAsString());
                                  }catch (Exception erro){
                                      detalheRomaneio.setSubSecao("");
                                  }
                                  detalheRomaneio.setQtdFalta(0);
                                  detalheRomaneioDAO.salvar(detalheRomaneio);
                              }
                          }
                      }
                  }

                  // The adapter is created here when onCreate found no rows; otherwise the
                  // existing one gets the reloaded list.
                  romaneioList = romaneioDAO.getAll();
                  if (adapter == null){
                      adapter = new RomaneioAdapter(ListaRomaneiosSeparadorActivity.this, romaneioList);
                      listViewRomaneiosList.setAdapter(adapter);
                  }else{
                      adapter.setRomaneioList(romaneioList);
                      adapter.notifyDataSetChanged();
                  }

                  if (romaneioList.size() > 0){
                      emptyRegister.setVisibility(View.GONE);
                      listViewRomaneiosList.setVisibility(View.VISIBLE);
                  }else{
                      emptyRegister.setVisibility(View.VISIBLE);
                      listViewRomaneiosList.setVisibility(View.GONE);
                  }

                  // The dialog and the refresh indicator are stopped only on this success path or
                  // in the early returns above; an exception thrown while parsing leaves both
                  // running.
                  alertDialog.dismiss();
                  swipeRefreshRomaneios.setRefreshing(false);
              }
          });
    }

    /**
     * Toggles the empty view against the current romaneioList only; it neither reloads from the
     * DAO nor touches the adapter.
     */
    public void atualizarTela(){
        if (romaneioList.size() > 0){
            emptyRegister.setVisibility(View.GONE);
            listViewRomaneiosList.setVisibility(View.VISIBLE);
        }else{
            emptyRegister.setVisibility(View.VISIBLE);
            listViewRomaneiosList.setVisibility(View.GONE);
        }
    }
}
