/*
 * Lets the user enter the server IP, port and, for a conferente profile, a table number, and
 * checks that a server answers at that address before it saves or leaves. On creation it loads the
 * single stored Config from ConfigDAO and shows its values if a saved row exists. Both the save
 * and the back buttons first call VerificaConexaoServidor, which sends an echo request built from
 * the typed fields. Only an "OK" reply lets the chosen operation run. A successful save also
 * replaces the Config held in the shared Repositorio application object.
 */
package br.com.garvelor.separacao_romaneio.activitys;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.garvelor.separacao_romaneio.R;
import br.com.garvelor.separacao_romaneio.beans.Config;
import br.com.garvelor.separacao_romaneio.dao.ConfigDAO;
import br.com.garvelor.separacao_romaneio.enuns.OperacaoConfig;
import br.com.garvelor.separacao_romaneio.enuns.PerfilUsuario;
import br.com.garvelor.separacao_romaneio.enuns.ToastType;
import br.com.garvelor.separacao_romaneio.util.Repositorio;
import br.com.garvelor.separacao_romaneio.util.ToastMessage;
import br.com.garvelor.separacao_romaneio.util.Util;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

public class ConfigActivity extends AppCompatActivity {
    private Button btnVoltarConfig, btnSalvarConfig;
    private EditText txtIpServer, txtPorServer;
    private ConfigDAO configDAO;
    private Config config;
    private TextView txvTitulo, txvSubTitulo, txtMesaConferente;
    private ImageView menuCloseApp, menuToBack, menuConfig;
    private Repositorio repositorio;
    /**
     * Set from the launching intent; true when InitialScreenActivity opened this screen because no
     * configuration was stored, which changes what leaving after a successful check does.
     */
    private boolean initialScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
        // A missing extra reads as false, so an ordinary launch from elsewhere finishes back to
        // its caller instead of starting the initial screen.
        initialScreen = getIntent().getBooleanExtra("initialScreen", false);
        // Order matters: carregarComponentes reads repositorio, which criarVariaveis sets, and
        // carregarDadosBanco writes into views that carregarComponentes looks up.
        criarVariaveis();
        carregarComponentes();
        addEventListener();
        carregarDadosBanco();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Util.setAnimacao(this);
    }

    private void carregarDadosBanco(){
        // An id of 0 means no row has been saved yet, so the fields stay empty for first-time
        // setup.
        if(config.getId() > 0){
            txtIpServer.setText(config.getIp());
            txtPorServer.setText(String.valueOf(config.getPorta()));
            txtMesaConferente.setText(String.valueOf(config.getMesaConferente()));
        }
    }

    private void criarVariaveis(){
        configDAO = new ConfigDAO(this);
        config = configDAO.getConfig();
        repositorio =  ((Repositorio) getApplication());
    }

    private void addEventListener(){

        btnVoltarConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VerificaConexaoServidor(OperacaoConfig.SAIR_CONFIG);
            }
        });

        menuToBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnSalvarConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VerificaConexaoServidor(OperacaoConfig.SALVAR_CONFIG);
            }
        });
    }

    private void carregarComponentes() {
        btnVoltarConfig = findViewById(R.id.btnVoltarConfig);
        btnSalvarConfig = findViewById(R.id.btnSalvarConfig);
        txtIpServer = findViewById(R.id.txtIpServer);
        txtPorServer = findViewById(R.id.txtPorServer);
        txtMesaConferente = findViewById(R.id.txtMesaConferente);
        menuCloseApp = findViewById(R.id.menuCloseApp);
        menuToBack = findViewById(R.id.menuToBack);
        menuConfig = findViewById(R.id.menuConfig);

        menuConfig.setVisibility(View.GONE);
        menuCloseApp.setVisibility(View.GONE);
        menuToBack.setVisibility(View.GONE);

        txvTitulo = findViewById(R.id.txvTitulo);
        txvSubTitulo = findViewById(R.id.txvSubTitulo);

        txvTitulo.setText("Lista de romaneios pendentes de separação");
        txvSubTitulo.setText("");

        // A SEPARADOR profile never edits the table number; a null profile keeps the field
        // visible.
        if(repositorio.getPerfilUsuario() != null && repositorio.getPerfilUsuario() == PerfilUsuario.SEPARADOR ){
            txtMesaConferente.setVisibility(View.GONE);
        }
    }

    /**
     * Runs only after the server check has succeeded, so the values being saved have already
     * answered the echo request.
     */
    private void SalvarDados(){
        if("".equals(txtIpServer.getText().toString())){
            new ToastMessage(this).showMessage("Favor informar o ip do servidor", Toast.LENGTH_SHORT, ToastType.INFO);
            return;
        }

        if("".equals(txtPorServer.getText().toString())){
            new ToastMessage(this).showMessage("Favor informar a porta do servidor", Toast.LENGTH_SHORT, ToastType.INFO);
            return;
        }

        config.setIp(txtIpServer.getText().toString());
        // The port is parsed with new Integer, so the field must hold a plain decimal number such
        // as "8080".
        config.setPorta(new Integer(txtPorServer.getText().toString()));

        // Only a CONFERENTE profile writes the table number, and an empty field stores 0; any
        // other or null profile keeps whatever value was loaded from the database.
        if(repositorio.getPerfilUsuario() != null && repositorio.getPerfilUsuario() == PerfilUsuario.CONFERENTE){
            config.setMesaConferente("".equals(txtMesaConferente.getText().toString()) ? 0 : new Integer(txtMesaConferente.getText().toString()));
        }

        // The shared Repositorio copy is updated only when the DAO reports success, so memory and
        // database stay in step.
        if(configDAO.salvar(config)) {
            repositorio.setConfig(config);
            new ToastMessage(this).showMessage("Dados salvos com sucesso", Toast.LENGTH_SHORT, ToastType.SUCCESS);
        }
    }

    /**
     * Shows a loading dialog, calls the echo endpoint and then performs the requested operation;
     * every branch of the callback dismisses the dialog.
     */
    private void VerificaConexaoServidor(OperacaoConfig operacaoConfig){
        AlertDialog alertDialog = Util.loading(this, "Aguarde verificando servidor");
        alertDialog.show();
        String url;
        url = "http://" + txtIpServer.getText().toString() + ":" + txtPorServer.getText().toString() + "/" + repositorio.getBaseUrl() + "/EchoString/OK";

        // A 15000 ms timeout means an unreachable host ends in the e != null branch after about 15
        // seconds.
        Ion.with(this).load(url).setTimeout(15000).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e != null) {
                    alertDialog.dismiss();
                    Util.MessageError(ConfigActivity.this, "Atenção", e.getMessage(), null);
                } else if (result == null) {
                    alertDialog.dismiss();
                    Util.MessageError(ConfigActivity.this, "Nenhuma informação retornada, tente novamente mais tarde.", "Nenhuma informação retornada", null);
                } else {
                     // Expects a reply shaped like {"result":["OK"]}; the first element of the
                     // "result" array must equal "OK".
                     String resposta = result.get("result").getAsJsonArray().get(0).getAsString();
                    if (!"OK".equals(resposta)){
                        alertDialog.dismiss();
                        Util.MessageError(ConfigActivity.this , "Atenção", "Falha de comunicação com o servidor", null);
                    } else {
                        if(operacaoConfig == OperacaoConfig.SALVAR_CONFIG){
                            SalvarDados();
                        } else if(operacaoConfig == OperacaoConfig.SAIR_CONFIG){
                            // Opened as the first screen, leaving starts a fresh
                            // InitialScreenActivity, which reloads the just-saved config and
                            // fetches server data; otherwise it simply finishes.
                            if(initialScreen) {
                                Intent i = new Intent(ConfigActivity.this, InitialScreenActivity.class);
                                startActivity(i);
                            } else {
                                finish();
                            }

                            Util.setAnimacao(ConfigActivity.this);
                        }
                        alertDialog.dismiss();
                        return;
                    }
                }
            }
        });
    }
}
