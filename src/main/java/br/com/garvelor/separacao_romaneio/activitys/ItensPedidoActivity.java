/*
 * Shows the items of one order and lets the picker mark each item as separated, or record it as
 * found, not located, or short with a quantity and a reason, and then close the order. onCreate
 * binds the views, loads the order and the shortage reasons from the local DAOs using the ids
 * passed in the Intent, and then wires the listeners; each step needs the one before it. Item
 * changes are saved one item at a time through ItemPedidoDAO, and the order's finalizado flag is
 * saved through PedidoDAO when leaving. A second dialog fetches order incidents from a web service
 * and posts new ones to it. When the order is already sent, tapping items does nothing and the
 * confirm button is hidden.
 */
package br.com.garvelor.separacao_romaneio.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import br.com.garvelor.separacao_romaneio.R;
import br.com.garvelor.separacao_romaneio.adapters.ItensPedidoAdapter;
import br.com.garvelor.separacao_romaneio.adapters.OcorrenciaPedidoAdapter;
import br.com.garvelor.separacao_romaneio.adapters.SpinnerMotivoFaltaAdapter;
import br.com.garvelor.separacao_romaneio.beans.Config;
import br.com.garvelor.separacao_romaneio.beans.ItemPedido;
import br.com.garvelor.separacao_romaneio.beans.MotivoFalta;
import br.com.garvelor.separacao_romaneio.beans.OcorrenciaPedido;
import br.com.garvelor.separacao_romaneio.beans.Pedido;
import br.com.garvelor.separacao_romaneio.dao.ItemPedidoDAO;
import br.com.garvelor.separacao_romaneio.dao.MotivoFaltaDAO;
import br.com.garvelor.separacao_romaneio.dao.PedidoDAO;
import br.com.garvelor.separacao_romaneio.enuns.SituacaoDetalheRomaneio;
import br.com.garvelor.separacao_romaneio.enuns.TipoOcorrencia;
import br.com.garvelor.separacao_romaneio.enuns.ToastType;
import br.com.garvelor.separacao_romaneio.util.Repositorio;
import br.com.garvelor.separacao_romaneio.util.ToastMessage;
import br.com.garvelor.separacao_romaneio.util.Util;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

import static br.com.garvelor.separacao_romaneio.util.Util.JsonArrayToOcorrenciaList;
import static br.com.garvelor.separacao_romaneio.util.Util.MessageInfo;
import static br.com.garvelor.separacao_romaneio.util.Util.loading;
import static br.com.garvelor.separacao_romaneio.util.Util.setAnimacao;

/**
 * Keeps the loaded order in memory as the working copy: the list adapter, the item dialogs and the
 * exit checks all read and change pedido.getItensPedidoList() directly, and the DAOs persist those
 * same objects.
 */
public class ItensPedidoActivity extends AppCompatActivity {

    /**
     * Loaded once in carregarDados from idPedido. It is never reloaded, so every change made on
     * this screen has to be applied to this object before it is saved.
     */
    private Pedido pedido;
    private int idPedido, idRomaneio;
    private PedidoDAO pedidoDAO;
    /**
     * Created once and reused for every incident sent from the incident dialog. Each save
     * overwrites its fields before the object is posted as the request body.
     */
    private OcorrenciaPedido ocorrencia;
    private ItemPedidoDAO itemPedidoDAO;
    private FloatingActionButton btnConfirmarPedido, btnAddOcorrencia;
    private MotivoFaltaDAO motivoFaltaDAO;
    private ImageView menuToBack, menuConfig, menuObsPedido, menuCloseApp;
    private LinearLayout layoutObsPedido, containerNoRegister;
    private EditText txtQtdFalta;
    private Button btnEncontrado, btnCalc7, btnCalc8, btnCalc9, btnCalc4, btnCalc5, btnCalc6, btnCalc1, btnCalc2, btnCalc3, btnCalc0, btnCalcDel;
    /**
     * Holds the item status dialog opened on long press. Its buttons close it through this field,
     * because the dialog is created after their listeners are attached.
     */
    private AlertDialog alertDialog;
    /**
     * Reason chosen in the shortage spinner. Zero is treated as "no reason selected", and the
     * Falta button refuses to save in that case. As a field it keeps its value from one dialog to
     * the next until the spinner reports a new selection.
     */
    private int idMotivoFalta = 0;
    private List<MotivoFalta> motivoFaltaList;
    private List<OcorrenciaPedido> ocorrenciaPedidoList;
    private ListView listViewItensPedido, listViewOcorrencias;
    /**
     * loading is reassigned for each web request and dismissed in that request's callback.
     * modalOcorrency is the incident dialog, which its Fechar button closes.
     */
    private AlertDialog loading, modalDialog, modalOcorrency;
    private ItensPedidoAdapter adapter;
    private Config config;
    /**
     * Rebuilt before each web call: first as the incident lookup address, then as the incident
     * insert address.
     */
    private String url;
    private SpinnerMotivoFaltaAdapter motivoFaltaAdapter;
    /**
     * Created on the first incident fetch and kept after that. Later fetches swap its list instead
     * of creating a new adapter.
     */
    private OcorrenciaPedidoAdapter ocorrenciaPedidoAdapter;
    private TextView txvObsPedido, txvTitulo, txvSubTitulo, txvVersao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The three calls below must run in this order. carregarDados writes to views found by
        // carregarComponentes, and setEventListenners reads pedido, which carregarDados loads.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itens_pedido);
        carregarComponentes();
        carregarDados();
        setEventListenners();
    }

    private void setEventListenners() {
        // The observation icon is only made visible when there is text, but the check is repeated
        // here. Blank or whitespace-only text shows a toast instead of an empty dialog.
        menuObsPedido.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String obsPedido = pedido.getObservacao();
                if (obsPedido != null && !"".equals(obsPedido.trim())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ItensPedidoActivity.this);
                    builder.setTitle("Observação do pedido");
                    // The dialog uses a local TextView from the inflated layout, not the field
                    // with the same name from the activity layout.
                    View layout = LayoutInflater.from(ItensPedidoActivity.this).inflate(R.layout.model_obs_pedido, null);
                    builder.setView(layout);
                    TextView txvObsPedido = layout.findViewById(R.id.txvObsPedido);
                    txvObsPedido.setText(obsPedido);
                    builder.setPositiveButton("Ok", null);
                    modalDialog = builder.create();
                    modalDialog.show();
                } else {
                    new ToastMessage(ItensPedidoActivity.this).showMessage("Pedido não possui observação", Toast.LENGTH_SHORT, ToastType.INFO);
                }
            }
        });
        btnAddOcorrencia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createModalOcorrrency();
            }
        });
        // The back icon is the only way out other than confirming, because onBackPressed is empty.
        // If any item is still unseparated, the order is saved once as not finalized, and the loop
        // stops at the first such item. If every item is separated, the stored flag is left
        // unchanged. RESULT_OK is returned in both cases.
        menuToBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < pedido.getItensPedidoList().size(); i++) {
                    if (!pedido.getItensPedidoList().get(i).isItemSeparado()) {
                        pedido.setFinalizado(false);
                        pedidoDAO.salvar(pedido);
                        break;
                    }
                }
                setResult(RESULT_OK);
                finish();
                setAnimacao(ItensPedidoActivity.this);
            }
        });
        // Tap and long-press handlers are attached only for orders not yet sent, so a sent order's
        // items cannot be toggled or given a status.
        if (!pedido.isEnviado()) {
            listViewItensPedido.setOnItemClickListener(new ItensPedidoClick());
            listViewItensPedido.setOnItemLongClickListener(new ItensPedidoClick());
        }
        // Confirming checks the items in list order. The first unseparated item triggers a toast,
        // scrolls the list to it, and saves the order as not finalized. Only when every item is
        // separated does the confirmation dialog appear, and finalizado becomes true only on its
        // positive button.
        btnConfirmarPedido.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts true, so an order with no items goes straight to the confirmation dialog.
                boolean Ok = true;
                for (int i = 0; i < pedido.getItensPedidoList().size(); i++) {
                    if (!pedido.getItensPedidoList().get(i).isItemSeparado()) {
                        Ok = false;
                        new ToastMessage(ItensPedidoActivity.this).showMessage("Produto " + pedido.getItensPedidoList().get(i).getDescProd() + " não separado", Toast.LENGTH_SHORT, ToastType.INFO);
                        listViewItensPedido.setSelection(i);
                        pedido.setFinalizado(false);
                        pedidoDAO.salvar(pedido);
                        break;
                    }
                }
                if (Ok) {
                    Util.MessageConfirm(ItensPedidoActivity.this, "Finalizar pedido", "Confirma finalizar pedido?", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            pedido.setFinalizado(true);
                            pedidoDAO.salvar(pedido);
                            setResult(RESULT_OK);
                            finish();
                            setAnimacao(ItensPedidoActivity.this);
                        }
                    });
                }
            }
        });
    }

    /**
     * Empty on purpose, so the system back button does nothing. Leaving must go through menuToBack
     * or the confirm flow, both of which update finalizado.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Both ids default to 0 when the Intent lacks them. idRomaneio is used only to build the
     * incident URLs and to fill the incident body.
     */
    private void carregarDados() {
        pedidoDAO = new PedidoDAO(this);
        itemPedidoDAO = new ItemPedidoDAO(this);
        motivoFaltaDAO = new MotivoFaltaDAO(this);
        idPedido = getIntent().getIntExtra("id_pedido", 0);
        idRomaneio = getIntent().getIntExtra("id_romaneio", 0);
        pedido = pedidoDAO.getByIdPedido(idPedido);
        motivoFaltaList = motivoFaltaDAO.getAll();
        ocorrencia = new OcorrenciaPedido();
        // The IP and port used by the incident requests come from the Config held by the
        // Application subclass.
        config = ((Repositorio) getApplication()).getConfig();
        ocorrenciaPedidoList = new ArrayList<>();

        // The adapter receives the sent flag along with the items, so it can render sent orders
        // differently.
        adapter = new ItensPedidoAdapter(this, pedido.getItensPedidoList(), pedido.isEnviado());
        listViewItensPedido.setAdapter(adapter);
        // Built once and shared by every item status dialog's spinner. The spinner position i maps
        // to motivoFaltaList.get(i) in onItemSelected.
        motivoFaltaAdapter = new SpinnerMotivoFaltaAdapter(this, motivoFaltaList);

        txvTitulo.setText("Pedido: " + pedido.getIdPedido());
        txvSubTitulo.setText("Cliente: " + pedido.getNomeCliente());
        if (pedido.getObservacao() != null && !"".equals(pedido.getObservacao().trim())) {
            menuObsPedido.setVisibility(View.VISIBLE);
        } else {
            menuObsPedido.setVisibility(View.GONE);
        }
        // The inline observation area stays hidden; observations are shown only through the menu
        // dialog.
        layoutObsPedido.setVisibility(View.GONE);
        if (pedido.isEnviado()) {
            btnConfirmarPedido.setVisibility(View.GONE);
        }
    }

    /**
     * Only looks up views from activity_itens_pedido and hides the config and close-app icons,
     * which this screen does not use. It must run before carregarDados.
     */
    private void carregarComponentes() {
        txvTitulo = findViewById(R.id.txvTitulo);
        txvSubTitulo = findViewById(R.id.txvSubTitulo);
        txvObsPedido = findViewById(R.id.txvObsPedido);
        layoutObsPedido = findViewById(R.id.layoutObsPedido);
        menuToBack = findViewById(R.id.menuToBack);
        menuConfig = findViewById(R.id.menuConfig);
        menuObsPedido = findViewById(R.id.menuObsPedido);
        menuCloseApp = findViewById(R.id.menuCloseApp);
        btnConfirmarPedido = findViewById(R.id.btnConfirmarPedido);
        btnAddOcorrencia = findViewById(R.id.btnAddOcorrencia);
        listViewItensPedido = findViewById(R.id.listViewItensPedido);
        txvVersao = findViewById(R.id.txvVersao);
        txvVersao.setText(getString(R.string.app_version));
        menuConfig.setVisibility(View.GONE);
        menuCloseApp.setVisibility(View.GONE);
    }

    /**
     * Opens a non-cancelable dialog for the item at posicao with three outcomes: Encontrado, NE
     * and Falta. Each outcome marks the item separated, saves it through ItemPedidoDAO, refreshes
     * the adapter and closes the dialog. The Voltar button closes the dialog without changes.
     */
    private void AbrirModalAlteraStatus(final int posicao) {
        final ItemPedido itemPedido = pedido.getItensPedidoList().get(posicao);
        // Despite its name, this holds the item's ordered quantity. It prefills the shortage field
        // and is the upper limit a shortage may reach. For example, with qtde 10, entering 12 is
        // rejected and entering 4 is accepted.
        final int qtdFalta = itemPedido.getQtde();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_edit);
        builder.setTitle("Selecione uma opção");
        View layout = LayoutInflater.from(this).inflate(R.layout.model_opcao_detalhe_romaneio, null);

        Button botaoVoltar = layout.findViewById(R.id.btnDetalhePedidoVoltar);
        Button btnNE = layout.findViewById(R.id.btnNE);
        Button btnFalta = layout.findViewById(R.id.btnFalta);
        final Spinner cbMotivoFalta = layout.findViewById(R.id.cbMotivoFalta);
        final LinearLayout layout1 = layout.findViewById(R.id.containerMotivoFalta);
        // txtQtdFalta and btnEncontrado are fields because BtnCalculadoraClick, a separate inner
        // class, writes to the current dialog's txtQtdFalta.
        txtQtdFalta = layout.findViewById(R.id.txtQtdFalta);
        btnEncontrado = layout.findViewById(R.id.btnEncontrado);

        cbMotivoFalta.setAdapter(motivoFaltaAdapter);
        cbMotivoFalta.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Spinner positions line up one to one with motivoFaltaList, because the same list
                // backs motivoFaltaAdapter.
                idMotivoFalta = motivoFaltaList.get(i).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Each digit button appends its own label to txtQtdFalta through a new
        // BtnCalculadoraClick. btnCalcDel gets its own listener below.
        btnCalc7 = layout.findViewById(R.id.btnCalc7);
        btnCalc7.setOnClickListener(new BtnCalculadoraClick());
        btnCalc8 = layout.findViewById(R.id.btnCalc8);
        btnCalc8.setOnClickListener(new BtnCalculadoraClick());
        btnCalc9 = layout.findViewById(R.id.btnCalc9);
        btnCalc9.setOnClickListener(new BtnCalculadoraClick());
        btnCalc4 = layout.findViewById(R.id.btnCalc4);
        btnCalc4.setOnClickListener(new BtnCalculadoraClick());
        btnCalc5 = layout.findViewById(R.id.btnCalc5);
        btnCalc5.setOnClickListener(new BtnCalculadoraClick());
        btnCalc6 = layout.findViewById(R.id.btnCalc6);
        btnCalc6.setOnClickListener(new BtnCalculadoraClick());
        btnCalc1 = layout.findViewById(R.id.btnCalc1);
        btnCalc1.setOnClickListener(new BtnCalculadoraClick());
        btnCalc2 = layout.findViewById(R.id.btnCalc2);
        btnCalc2.setOnClickListener(new BtnCalculadoraClick());
        btnCalc3 = layout.findViewById(R.id.btnCalc3);
        btnCalc3.setOnClickListener(new BtnCalculadoraClick());
        btnCalc0 = layout.findViewById(R.id.btnCalc0);
        btnCalc0.setOnClickListener(new BtnCalculadoraClick());
        btnCalcDel = layout.findViewById(R.id.btnCalcDel);

        btnEncontrado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Found: status RESOLVIDO and shortage cleared to 0, so a shortage recorded
                // earlier is wiped out.
                pedido.getItensPedidoList().get(posicao).setStatusSeparacao(SituacaoDetalheRomaneio.RESOLVIDO);
                pedido.getItensPedidoList().get(posicao).setItemSeparado(true);
                pedido.getItensPedidoList().get(posicao).setQtdFalta(0);
                itemPedidoDAO.salvar(pedido.getItensPedidoList().get(posicao));
                adapter.setItensPedidoList(pedido.getItensPedidoList());
                adapter.notifyDataSetChanged();
                alertDialog.dismiss();
            }
        });

        // Deletes the last character, for example "12" becomes "1". On an empty field it does
        // nothing, so substring is never called with a length of -1.
        btnCalcDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!"".equals(txtQtdFalta.getText().toString())) {
                    txtQtdFalta.setText(txtQtdFalta.getText().toString().substring(0, txtQtdFalta.getText().toString().length() - 1));
                }
            }
        });
        // The field starts at the full ordered quantity. Digit taps append to it, so with qtde 5,
        // tapping 3 gives "53" unless Del is used first.
        txtQtdFalta.setText(String.valueOf(qtdFalta));

        botaoVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        btnNE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Not located: status NAO_LOCALIZADO. Like Found, it sets the shortage to 0 and
                // marks the item separated.
                pedido.getItensPedidoList().get(posicao).setStatusSeparacao(SituacaoDetalheRomaneio.NAO_LOCALIZADO);
                pedido.getItensPedidoList().get(posicao).setItemSeparado(true);
                pedido.getItensPedidoList().get(posicao).setQtdFalta(0);
                itemPedidoDAO.salvar(pedido.getItensPedidoList().get(posicao));
                adapter.setItensPedidoList(pedido.getItensPedidoList());
                adapter.notifyDataSetChanged();
                alertDialog.dismiss();
            }
        });

        btnFalta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation runs in order: empty or zero text, then a quantity above qtde, then a
                // missing reason. The first failure shows a toast and leaves the dialog open.
                if ("".equals(txtQtdFalta.getText().toString()) || new Integer(txtQtdFalta.getText().toString()) == 0) {
                    new ToastMessage(ItensPedidoActivity.this).showMessage("Favor informar a quantidade de falta", Toast.LENGTH_SHORT, ToastType.INFO);
                } else {
                    int qtdFaltatxt = new Integer(txtQtdFalta.getText().toString());
                    if (qtdFaltatxt > qtdFalta) {
                        new ToastMessage(ItensPedidoActivity.this).showMessage("Quantidade informada maior que a quantidade do romaneio.", Toast.LENGTH_SHORT, ToastType.INFO);
                    } else {
                        if (idMotivoFalta == 0) {
                            new ToastMessage(ItensPedidoActivity.this).showMessage("Favor selecionar o motivo de não encontrar o produto", Toast.LENGTH_LONG, ToastType.INFO);
                        } else {
                            // Only after all three checks pass are the quantity, the FALTA status,
                            // the separated flag and the reason id written together and saved.
                            pedido.getItensPedidoList().get(posicao).setQtdFalta(new Integer(txtQtdFalta.getText().toString()));
                            pedido.getItensPedidoList().get(posicao).setStatusSeparacao(SituacaoDetalheRomaneio.FALTA);
                            pedido.getItensPedidoList().get(posicao).setItemSeparado(true);
                            pedido.getItensPedidoList().get(posicao).setIdMotivoFalta(idMotivoFalta);
                            itemPedidoDAO.salvar(pedido.getItensPedidoList().get(posicao));
                            adapter.setItensPedidoList(pedido.getItensPedidoList());
                            adapter.notifyDataSetChanged();
                            alertDialog.dismiss();
                        }
                    }
                }
            }
        });
        builder.setView(layout);
        // Not cancelable, so the dialog closes only through its buttons, each of which dismisses
        // alertDialog.
        builder.setCancelable(false);

        alertDialog = builder.create();
        alertDialog.show();
    }

    private void createModalOcorrrency() {

        url = "http://" + config.getIp() + ":" + config.getPorta() + "/" + ((Repositorio) getApplication()).getBaseUrl() + "/buscarOcorrencia/" + idRomaneio + "/" + idPedido;

        //exibir loading enquanto carrega dados
        loading = loading(ItensPedidoActivity.this, "Aguarde buscando dados");
        // The loading dialog stays up until the Ion callback dismisses it, and it is dismissed
        // first on every outcome. The request gives up after 15000 ms, which is 15 seconds.
        loading.show();
        //chama as informacoes via webservices
        Ion.with(this)
                .load(url)
                .setTimeout(15000)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        loading.dismiss();
                        // Three failure paths each show a message: a transport exception, a null
                        // body, and a server reply whose error field is "1".
                        if (e != null) {
                            MessageInfo(ItensPedidoActivity.this, "Atenção", "Falha ao buscar ocorrências " + e.getMessage(), null);
                        } else if (result == null) {
                            MessageInfo(ItensPedidoActivity.this, "Atenção", "Falha ao buscar ocorrência nenhuma informação retornada", null);
                        } else {
                            // The reply is expected as
                            // {"result":[{"error":..,"msg":..,"ocorrencias":[..]}]}. Only the
                            // first element of result is read.
                            JsonObject resposta = result.get("result").getAsJsonArray().get(0).getAsJsonObject();
                            if ("1".equals(resposta.get("error").getAsString())) {
                                MessageInfo(ItensPedidoActivity.this, "Atenção", "Falha ao buscar ocorrência " + resposta.get("msg").getAsString(), null);
                            } else {
                                ocorrenciaPedidoList = JsonArrayToOcorrenciaList(resposta.get("ocorrencias").getAsJsonArray());
                                AlertDialog.Builder builder = new AlertDialog.Builder(ItensPedidoActivity.this);
                                View header = LayoutInflater.from(ItensPedidoActivity.this).inflate(R.layout.model_header, null);
                                ImageView imgHeaderDialog = header.findViewById(R.id.imgHeaderDialog);
                                imgHeaderDialog.setImageDrawable(ContextCompat.getDrawable(ItensPedidoActivity.this, R.drawable.ic_cloud));
                                TextView txvHeaderTitle = header.findViewById(R.id.txvHeaderTitle);
                                txvHeaderTitle.setText("Lançar ocorrência");
                                builder.setCustomTitle(header);

                                View body = LayoutInflater.from(ItensPedidoActivity.this).inflate(R.layout.layout_modal_ocorrencia, null);
                                final RadioButton radioNaoPegouProduto = body.findViewById(R.id.radioNaoPegouProduto);
                                final RadioButton radioPegouProdutoErrado = body.findViewById(R.id.radioPegouProdutoErrado);
                                final RadioButton radioPegouQtdErrada = body.findViewById(R.id.radioPegouQtdErrada);
                                Button btnDiminuir = body.findViewById(R.id.btnDiminuir);
                                final EditText txtQtde = body.findViewById(R.id.txtQtde);
                                Button btnSomar = body.findViewById(R.id.btnSomar);
                                Button btnFechar = body.findViewById(R.id.btnFechar);
                                final Button btnSalvar = body.findViewById(R.id.btnSalvar);
                                // These two views are reassigned each time the dialog is inflated.
                                // They must be set before setDadosOcorrencia, which writes to
                                // them.
                                listViewOcorrencias = body.findViewById(R.id.listViewOcorrencias);
                                containerNoRegister = body.findViewById(R.id.containerNoRegister);
                                setDadosOcorrencia(ocorrenciaPedidoList);

                                // Each radio unchecks the other two when clicked, so at most one
                                // incident type is checked at a time.
                                radioNaoPegouProduto.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        radioPegouProdutoErrado.setChecked(false);
                                        radioPegouQtdErrada.setChecked(false);
                                    }
                                });


                                radioPegouProdutoErrado.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        radioNaoPegouProduto.setChecked(false);
                                        radioPegouQtdErrada.setChecked(false);
                                    }
                                });


                                radioPegouQtdErrada.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        radioNaoPegouProduto.setChecked(false);
                                        radioPegouProdutoErrado.setChecked(false);
                                    }
                                });

                                // A long press turns on focus and numeric input and asks for the
                                // soft keyboard. This lets a quantity be typed instead of stepped
                                // with the plus and minus buttons.
                                txtQtde.setOnLongClickListener(new View.OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View view) {
                                        txtQtde.setFocusable(true);
                                        txtQtde.setFocusableInTouchMode(true);
                                        txtQtde.requestFocus();
                                        txtQtde.setInputType(InputType.TYPE_CLASS_NUMBER);
                                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.showSoftInput(txtQtde, InputMethodManager.SHOW_IMPLICIT);
                                        return true;
                                    }
                                });

                                // Adds one to the current value. Empty or non-numeric text becomes
                                // "1", so "3" goes to "4" and "" goes to "1".
                                btnSomar.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            int qtd = new Integer(txtQtde.getText().toString().trim());
                                            txtQtde.setText(String.valueOf(qtd + 1));
                                        } catch (Exception e) {
                                            txtQtde.setText("1");
                                        }
                                    }
                                });

                                // Subtracts one down to 1. From 1 or below, or from unparsable
                                // text, it clears the field: "3" goes to "2", and "1" goes to "".
                                btnDiminuir.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            int qtd = new Integer(txtQtde.getText().toString().trim());
                                            if (qtd > 1) {
                                                txtQtde.setText(String.valueOf(qtd - 1));
                                            } else {
                                                txtQtde.setText("");
                                            }
                                        } catch (Exception e) {
                                            txtQtde.setText("");
                                        }
                                    }
                                });

                                btnFechar.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        modalOcorrency.dismiss();
                                    }
                                });

                                // Requires one incident type and a non-zero quantity, then fills
                                // the shared ocorrencia object and posts it as JSON to
                                // InsereDadosOcorrencia.
                                btnSalvar.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (!radioNaoPegouProduto.isChecked() && !radioPegouProdutoErrado.isChecked() && !radioPegouQtdErrada.isChecked()) {
                                            MessageInfo(ItensPedidoActivity.this, "Atenção", "Favor selecionar uma ocorrência", null);
                                        } else {
                                            // qtd stays 0 when the text is empty or not a number,
                                            // so the check below catches both cases with the same
                                            // message.
                                            double qtd = 0;
                                            try {
                                                qtd = new Integer(txtQtde.getText().toString());
                                            } catch (Exception e) {

                                            }

                                            if (qtd == 0) {
                                                MessageInfo(ItensPedidoActivity.this, "Atenção", "Favor informar a quantidade da ocorrência", null);
                                            } else {
                                                ocorrencia.setIdPedido(idPedido);
                                                if (radioNaoPegouProduto.isChecked()) {
                                                    ocorrencia.setTipoOcorrencia(TipoOcorrencia.NAO_PEGOU_PRODUTO);
                                                } else if (radioPegouProdutoErrado.isChecked()) {
                                                    ocorrencia.setTipoOcorrencia(TipoOcorrencia.PEGOU_PRODUTO_ERRADO);
                                                } else if (radioPegouQtdErrada.isChecked()) {
                                                    ocorrencia.setTipoOcorrencia(TipoOcorrencia.PEGOU_QUANTIDADE_ERRADA);
                                                }
                                                ocorrencia.setIdRomaneio(idRomaneio);
                                                // The conferente id is taken from the separator
                                                // currently selected in the Application object.
                                                ocorrencia.setIdConferente(((Repositorio) getApplication()).getSeparadorSelecionado().getId());
                                                ocorrencia.setQtd(new Integer(txtQtde.getText().toString()));
                                                // The save button is disabled and dimmed while the
                                                // request is in flight to block double submits. It
                                                // is re-enabled in the callback whatever the
                                                // outcome.
                                                btnSalvar.setClickable(false);
                                                btnSalvar.setAlpha(0.4f);

                                                loading = loading(ItensPedidoActivity.this, "Aguarde enviando dados");
                                                loading.show();
                                                url = "http://" + config.getIp() + ":" + config.getPorta() + "/" + ((Repositorio) getApplication()).getBaseUrl() + "/InsereDadosOcorrencia";
                                                Ion.with(ItensPedidoActivity.this)
                                                        .load(url)
                                                        .setTimeout(15000)
                                                        .setJsonPojoBody(ocorrencia)
                                                        .asJsonObject()
                                                        .setCallback(new FutureCallback<JsonObject>() {
                                                            @Override
                                                            public void onCompleted(Exception e, JsonObject result) {
                                                                loading.dismiss();
                                                                btnSalvar.setClickable(true);
                                                                btnSalvar.setAlpha(1f);

                                                                if (e != null) {
                                                                    MessageInfo(ItensPedidoActivity.this, "Atenção", "Falha ao cadastrar ocorrência " + e.getMessage(), null);
                                                                } else if (result == null) {
                                                                    MessageInfo(ItensPedidoActivity.this, "Atenção", "Falha ao cadastrar ocorrência nenhuma informação retornada", null);
                                                                } else {
                                                                    // Same reply shape as the lookup. On success, the
                                                                    // server's ocorrencias array replaces the displayed
                                                                    // list.
                                                                    JsonObject resposta = result.get("result").getAsJsonArray().get(0).getAsJsonObject();
                                                                    if ("1".equals(resposta.get("error").getAsString())) {
                                                                        MessageInfo(ItensPedidoActivity.this, "Atenção", "Falha ao cadastrar ocorrência " + resposta.get("msg").getAsString(), null);
                                                                    } else {
                                                                        MessageInfo(ItensPedidoActivity.this, "Cadastrar ocorrência", "Dados enviados com sucesso", null);
                                                                        // On success the form is reset for the next
                                                                        // incident. The quantity is set to "0", which the
                                                                        // plus button then turns into "1".
                                                                        txtQtde.setText("0");
                                                                        radioNaoPegouProduto.setChecked(false);
                                                                        radioPegouQtdErrada.setChecked(false);
                                                                        radioPegouProdutoErrado.setChecked(false);
                                                                        ocorrenciaPedidoList = JsonArrayToOcorrenciaList(resposta.get("ocorrencias").getAsJsonArray());
                                                                        setDadosOcorrencia(ocorrenciaPedidoList);
                                                                    }
                                                                }
                                                            }
                                                        });
                                            }
                                        }
                                    }
                                });

                                builder.setView(body);
                                modalOcorrency = builder.create();
                                modalOcorrency.show();
                            }
                        }
                    }
                });
    }

    /**
     * Creates the adapter only the first time. Later calls swap its list and notify it. setAdapter
     * still runs every time, because a new listViewOcorrencias is inflated for each dialog. An
     * empty list shows containerNoRegister in place of the list.
     */
    private void setDadosOcorrencia(List<OcorrenciaPedido> ocorrenciaPedidoList) {

        if (ocorrenciaPedidoAdapter == null) {
            ocorrenciaPedidoAdapter = new OcorrenciaPedidoAdapter(ItensPedidoActivity.this, ocorrenciaPedidoList);
        } else {
            ocorrenciaPedidoAdapter.setOcorrenciaPedidoList(ocorrenciaPedidoList);
            ocorrenciaPedidoAdapter.notifyDataSetChanged();
        }

        listViewOcorrencias.setAdapter(ocorrenciaPedidoAdapter);

        if (ocorrenciaPedidoList.isEmpty()) {
            containerNoRegister.setVisibility(View.VISIBLE);
            listViewOcorrencias.setVisibility(View.GONE);
        } else {
            containerNoRegister.setVisibility(View.GONE);
            listViewOcorrencias.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One class serves both gestures. A tap toggles the separated flag, and a long press opens the
     * status dialog.
     */
    private class ItensPedidoClick implements ListView.OnItemClickListener, ListView.OnItemLongClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int posicao, long l) {
            ItemPedido itemPedido = pedido.getItensPedidoList().get(posicao);
            // An item whose recorded shortage is larger than its quantity cannot be toggled. The
            // user is asked to check it first, for example qtdFalta 6 against qtde 5.
            if (itemPedido.getQtdFalta() > itemPedido.getQtde()) {
                MessageInfo(ItensPedidoActivity.this, "Atenção", "Falta do item inválida, favor verificar.", null);
            } else {
                if (itemPedido.isItemSeparado()) {
                    pedido.getItensPedidoList().get(posicao).setItemSeparado(false);
                    itemPedido.setItemSeparado(false);
                } else {
                    pedido.getItensPedidoList().get(posicao).setItemSeparado(true);
                    itemPedido.setItemSeparado(true);
                }
                // Only the separated flag changes here. Status and shortage are left as they were,
                // and the item is saved before the list is redrawn.
                adapter.setItensPedidoList(pedido.getItensPedidoList());
                itemPedidoDAO.salvar(itemPedido);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int posicao, long l) {
            // Returning true consumes the long press, so the tap listener does not also toggle the
            // item.
            AbrirModalAlteraStatus(posicao);
            return true;
        }
    }

    /**
     * Appends the tapped button's label to txtQtdFalta as text: with "1" in the field, tapping 2
     * gives "12". It writes to whichever txtQtdFalta the most recent status dialog assigned.
     */
    private class BtnCalculadoraClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            txtQtdFalta.setText(txtQtdFalta.getText().toString() + "" + ((Button) view).getText().toString());
        }
    }

}
