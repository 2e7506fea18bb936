/*
 * Acts as the start-up screen: it creates the SQLite connection, resets the romaneio list and
 * shares the stored Config through the Repositorio application object. With no saved config it
 * hands over to ConfigActivity; otherwise BuscarDadosServidor downloads the reference data in one
 * request. The reply fills the separators, sections, subsections and shortage reasons in
 * Repositorio, and the reasons are also rewritten in the local database. After a successful load
 * it opens LoginActivity and finishes. Each failure instead shows an error dialog whose button
 * either reopens the configuration screen or closes this activity.
 */
package br.com.garvelor.separacao_romaneio.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import br.com.garvelor.separacao_romaneio.R;
import br.com.garvelor.separacao_romaneio.beans.Config;
import br.com.garvelor.separacao_romaneio.beans.MotivoFalta;
import br.com.garvelor.separacao_romaneio.beans.Secao;
import br.com.garvelor.separacao_romaneio.beans.Separador;
import br.com.garvelor.separacao_romaneio.beans.SubSecao;
import br.com.garvelor.separacao_romaneio.dao.ConfigDAO;
import br.com.garvelor.separacao_romaneio.dao.MotivoFaltaDAO;
import br.com.garvelor.separacao_romaneio.database.ConSQLite;
import br.com.garvelor.separacao_romaneio.enuns.TipoUsuario;
import br.com.garvelor.separacao_romaneio.util.Repositorio;
import br.com.garvelor.separacao_romaneio.util.Util;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class InitialScreenActivity extends AppCompatActivity {
    private Repositorio repositorio;
    private ConfigDAO configDAO;
    private Config config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initial_screen);

        // Repositorio is the application object, so the values set below stay shared with later
        // activities for the life of the process.
        repositorio = ( (Repositorio) getApplication());

        /*Criando o Banco de dados */
        ((Repositorio) getApplication()).setConexao(ConSQLite.getInstance(this));
        ((Repositorio) getApplication()).setRomaneiosList(new ArrayList<>());
        // Loaded before the id check, so even an unsaved Config with id 0 is placed in
        // Repositorio.
        configDAO = new ConfigDAO(this);
        config = configDAO.getConfig();
        ((Repositorio) getApplication()).setConfig(config);

        // Id 0 means nothing has been saved. ConfigActivity gets initialScreen=true so a
        // successful check there starts a new instance of this screen, and the early return skips
        // the server fetch.
        if (config.getId() == 0 ) {
            Intent i = new Intent(this, ConfigActivity.class);
            i.putExtra("initialScreen", true);
            startActivity(i);
            overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
            return;
        } else {
            BuscarDadosServidor();
        }
    }

    /**
     * Issues one request to updateSeparadoresList and does all parsing in the callback; the lists
     * created here are filled only there.
     */
    public void BuscarDadosServidor(){
        List<Separador> separadoresList = new ArrayList<>();
        List<Secao> secoesList = new ArrayList<>();
        List<SubSecao> subSecoesList = new ArrayList<>();
        String url;
        url = "http://" + config.getIp() + ":" + String.valueOf(config.getPorta()) + "/" + repositorio.getBaseUrl() + "/updateSeparadoresList";

        Ion.with(this).load(url).setTimeout(15000).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {

                // Error handling splits three ways: "No route to host" reopens the configuration
                // screen and keeps this activity, any other message closes this activity, and a
                // null message shows ip and port and both reopens configuration and closes.
                if (e != null) {
                    if (e.getMessage() != null) {
                        if (e.getMessage().indexOf("No route to host") > -1) {
                            Util.MessageError(InitialScreenActivity.this , "Atenção", "Falha de comunicação com o servidor", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(InitialScreenActivity.this, ConfigActivity.class));
                                }
                            });
                        }else{
                            Util.MessageError(InitialScreenActivity.this, "Atenção", e.getMessage(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                        }
                    } else {
                        // The address is included here because the exception gives no text of its
                        // own to show.
                        Util.MessageError(InitialScreenActivity.this, "Atenção", "Falha de comunicação com o servidor " + config.getIp() + " porta: " + String.valueOf(config.getPorta()), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(InitialScreenActivity.this, ConfigActivity.class));
                                finish();
                            }
                        });
                    }
                    return;
                } else if (result == null) {
                    Util.MessageError(InitialScreenActivity.this,"Nenhuma informação retornada, tente novamente mais tarde.", "Nenhuma informação retornada", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                } else if(result.get("result") == null || result.get("result").isJsonNull() || result.get("result").getAsJsonArray().size() == 0
                        || result.get("result").getAsJsonArray().get(0).getAsJsonArray().size() == 0) {
                    // Also reached when "result" is missing, JSON null, an empty array, or its
                    // first element is an empty array; the user can only close the screen.
                    Util.MessageError(InitialScreenActivity.this,"Nenhuma informação retornada, tente novamente mais tarde.", "Nenhuma informação retornada", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                } else {
                    // Expected shape is
                    // {"result":[[{"secao":[…],"subsecao":[…],"separadores":[…],"motivosFalta":[…]}]]};
                    // only the first object of the inner array is read.
                    JsonArray dados = result.get("result").getAsJsonArray().get(0).getAsJsonArray();
                    JsonArray motivosFalta = null;
                    JsonArray separadores = null;
                    JsonArray subSecoes = null;
                    JsonArray secoes = null;
                    List<MotivoFalta> motivosFaltaList = new ArrayList<>();
                    Separador separador = new Separador();

                    // Each of the four keys is optional; an absent or JSON null key leaves its
                    // array null, and the matching Repositorio list is then not set.
                    if(dados.get(0).getAsJsonObject().get("secao") != null && !dados.get(0).getAsJsonObject().get("secao").isJsonNull()){
                        secoes = dados.get(0).getAsJsonObject().get("secao").getAsJsonArray();
                    }

                    if(dados.get(0).getAsJsonObject().get("subsecao") != null && !dados.get(0).getAsJsonObject().get("subsecao").isJsonNull()){
                        subSecoes = dados.get(0).getAsJsonObject().get("subsecao").getAsJsonArray();
                    }

                    if(dados.get(0).getAsJsonObject().get("separadores") != null && !dados.get(0).getAsJsonObject().get("separadores").isJsonNull()){
                        separadores = dados.get(0).getAsJsonObject().get("separadores").getAsJsonArray();
                    }

                    if(dados.get(0).getAsJsonObject().get("motivosFalta") != null && !dados.get(0).getAsJsonObject().get("motivosFalta").isJsonNull()){
                        motivosFalta = dados.get(0).getAsJsonObject().get("motivosFalta").getAsJsonArray();
                    }

                    /*Salvo a lista e motivos de falta no BD*/
                    MotivoFaltaDAO motivoFaltaDAO = new MotivoFaltaDAO(InitialScreenActivity.this);
                    // Clears stored reasons before checking whether the reply has any, so a reply
                    // without motivosFalta leaves the table empty and the Repositorio list
                    // untouched.
                    motivoFaltaDAO.deleteAll();

                    if(motivosFalta != null){
                        for (int i = 0; i < motivosFalta.size(); i++) {
                            MotivoFalta motivoFalta = new MotivoFalta();
                            // Each reason must carry "codigo" as an int and "descricao"; these two
                            // keys have no null check.
                            motivoFalta.setId(motivosFalta.get(i).getAsJsonObject().get("codigo").getAsInt());
                            motivoFalta.setDescricao(motivosFalta.get(i).getAsJsonObject().get("descricao").getAsString());
                            motivoFaltaDAO.salvar(motivoFalta);
                            motivosFaltaList.add(motivoFalta);
                        }
                        ((Repositorio) getApplication()).setMotivosFaltaList(motivosFaltaList);
                    }

                    // A placeholder with id 0 always sits at index 0, so real separators start at
                    // index 1; the list is stored only if the reply had a separadores array.
                    separador.setId(0);
                    separador.setNome("Selecione um separador");
                    separadoresList.add(separador);

                    if(separadores != null){
                        for (int i = 0; i < separadores.size(); i++) {
                            JsonObject jsonObject = separadores.get(i).getAsJsonObject();
                            separador = new Separador();
                            separador.setId(jsonObject.get("codigo").getAsInt());

                            // Missing or null nome and senha become empty strings; codigo has no
                            // such check and must be present.
                            if(jsonObject.get("nome") != null && !jsonObject.get("nome").isJsonNull()){
                                separador.setNome(jsonObject.get("nome").getAsString());
                            } else {
                                separador.setNome("");
                            }

                            if(jsonObject.get("senha") != null && !jsonObject.get("senha").isJsonNull()){
                                separador.setSenha(jsonObject.get("senha").getAsString());
                            } else {
                                separador.setSenha("");
                            }

                            if(jsonObject.get("separador") != null && !jsonObject.get("separador").isJsonNull() && "S".equals(jsonObject.get("separador").getAsString())){
                                separador.setTipoUsuario(TipoUsuario.SEPARADOR);
                            }

                            // Checked after the separador flag, so a user flagged "S" for both
                            // ends as CONFERENTE, and one flagged for neither has no type set.
                            if(jsonObject.get("conferente") != null && !jsonObject.get("conferente").isJsonNull() && "S".equals(jsonObject.get("conferente").getAsString())){
                                separador.setTipoUsuario(TipoUsuario.CONFERENTE);
                            }

                            separadoresList.add(separador);
                        }

                        ((Repositorio) getApplication()).setSeparadorList(separadoresList);
                    }

                    if(secoes != null){
                        for (int i = 0; i < secoes.size(); i++) {
                            JsonObject jsonObject = secoes.get(i).getAsJsonObject();

                            Secao secao = new Secao();

                            if(jsonObject.get("descricao") != null && !jsonObject.get("descricao").isJsonNull()){
                                secao.setDescricao(jsonObject.get("descricao").getAsString());
                            } else {
                                secao.setDescricao("");
                            }

                            // Id and indice are read without a null check, unlike descricao which
                            // defaults to "".
                            secao.setIdSecao(jsonObject.get("id").getAsInt());
                            secao.setIndice(jsonObject.get("indice").getAsInt());
                            secoesList.add(secao);
                        }

                        ((Repositorio) getApplication()).setSecoesList(secoesList);
                    }

                    // Declared outside the loop so the catch below can log the most recently built
                    // subsection.
                    SubSecao subSecao = new SubSecao();

                    if(subSecoes != null){

                        for (int i = 0; i < subSecoes.size(); i++) {
                            try {
                                JsonObject jsonObject = subSecoes.get(i).getAsJsonObject();
                                subSecao = new SubSecao();

                                // Each field has its own try, so a missing or non-numeric id or
                                // indice leaves that setter uncalled and the subsection is still
                                // added.
                                try{
                                    subSecao.setIdSubSecao(jsonObject.get("id").getAsInt());
                                }catch(Exception ee){

                                }

                                try{
                                    if(jsonObject.get("descricao") != null && !jsonObject.get("descricao").isJsonNull()){
                                        subSecao.setDescricao(jsonObject.get("descricao").getAsString());
                                    } else {
                                        subSecao.setDescricao("");
                                    }
                                }catch(Exception e1){
                                    subSecao.setDescricao("");
                                }

                                try{
                                    subSecao.setIndice(jsonObject.get("indice").getAsInt());
                                }catch(Exception ee){

                                }

                                subSecoesList.add(subSecao);
                            } catch (Exception ex) {
                                Log.e("_LOG_", subSecao.toString());
                                Log.e("_LOG_", ex.getMessage());
                                // Stops at the first failing element; subsections parsed before it
                                // are kept and the partial list is still stored.
                                break;
                            }
                        }
                        ((Repositorio) getApplication()).setSubSecoesList(subSecoesList);
                    }

                    // Finishing after starting login takes this screen off the back stack, so Back
                    // from login does not return here.
                    startActivity(new Intent(InitialScreenActivity.this, LoginActivity.class));
                    finish();
                }
            }
        });
    }
}
