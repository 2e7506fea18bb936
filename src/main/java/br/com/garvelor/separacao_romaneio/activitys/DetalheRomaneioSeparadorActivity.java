/*
 * Shows one romaneio's items to the logged-in separator and lets each item be marked found, not
 * located or short, or moved to another section, keeping counts and a resolved percentage up to
 * date. onCreate binds the views first. Then carregarDados loads the romaneio named by the
 * "romaneio" intent extra and the shortage reasons, and only after that are the listeners set. The
 * romaneio's detail list is the shared state: the adapter shows it, calcularTotais counts it, and
 * the status modal and AtualizarLista change its entries after writing them to the database.
 * finalizar hands the romaneio id and the last computed percentage back to the caller as
 * RESULT_OK.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.garvelor.separacao_romaneio.R;
import br.com.garvelor.separacao_romaneio.adapters.RomaneioDetalheAdapter;
import br.com.garvelor.separacao_romaneio.adapters.SpinnerMotivoFaltaAdapter;
import br.com.garvelor.separacao_romaneio.beans.DetalheRomaneio;
import br.com.garvelor.separacao_romaneio.beans.MotivoFalta;
import br.com.garvelor.separacao_romaneio.beans.Romaneio;
import br.com.garvelor.separacao_romaneio.dao.DetalheRomaneioDAO;
import br.com.garvelor.separacao_romaneio.dao.MotivoFaltaDAO;
import br.com.garvelor.separacao_romaneio.dao.RomaneioDAO;
import br.com.garvelor.separacao_romaneio.enuns.SituacaoDetalheRomaneio;
import br.com.garvelor.separacao_romaneio.enuns.ToastType;
import br.com.garvelor.separacao_romaneio.modais.CadSecaoModal;
import br.com.garvelor.separacao_romaneio.util.Repositorio;
import br.com.garvelor.separacao_romaneio.util.ToastMessage;
import br.com.garvelor.separacao_romaneio.util.Util;

import java.util.List;

import static br.com.garvelor.separacao_romaneio.util.Util.setAnimacao;

public class DetalheRomaneioSeparadorActivity extends AppCompatActivity {

    /**
     * The romaneio on screen; its detail list is the one the adapter, the totals and the status
     * modal all read and write.
     */
    private Romaneio romaneio;
    private RomaneioDAO romaneioDAO;
    private DetalheRomaneioDAO detalheRomaneioDAO;
    private MotivoFaltaDAO motivoFaltaDAO;
    private List<MotivoFalta> motivoFaltaList;
    /**
     * Built once in carregarDados and reused by the spinner of every status modal.
     */
    private SpinnerMotivoFaltaAdapter motivoFaltaAdapter;
    private RomaneioDetalheAdapter adapter;
    private ImageView menuToBack, menuConfig, menuCloseApp;
    private TextView txvTitulo, txvSubTitulo, txvVersao, txvTotItens, txvTotSeparados, txvTotFaltas, txvTotNaoEncontrados, txvResolvidos, txvPercentual;
    private ListView listViewDetalheRomaneio;
    private Button buttonConfirmarRomaneio;
    private ProgressBar pgBar;
    /**
     * The quantity field of the modal opened last; the keypad and delete listeners reach it
     * through this field, so each new modal rebinds it.
     */
    private EditText txtQtdFalta;
    /**
     * The status modal currently open; alterarStatus and the Voltar button dismiss it through this
     * field.
     */
    private AlertDialog alertDialog;
    /**
     * Share of items no longer NAO_RESOLVIDO, set by calcularTotais and returned by finalizar.
     */
    private double percentual;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_romaneio_detalhe);
        // Order matters: carregarDados writes into the views bound by carregarComponentes, and the
        // listeners need the romaneio and adapter that carregarDados creates.
        carregarComponentes();
        carregarDados();
        setEventListenners();
    }

    private void carregarComponentes() {
        txvTitulo = findViewById(R.id.txvTitulo);
        txvSubTitulo = findViewById(R.id.txvSubTitulo);
        menuToBack = findViewById(R.id.menuToBack);
        menuConfig = findViewById(R.id.menuConfig);
        menuCloseApp = findViewById(R.id.menuCloseApp);
        listViewDetalheRomaneio = findViewById(R.id.listViewDetalheRomaneio);
        txvTotItens = findViewById(R.id.txvTotItens);
        txvTotSeparados = findViewById(R.id.txvTotSeparados);
        txvTotFaltas = findViewById(R.id.txvTotFaltas);
        txvTotNaoEncontrados = findViewById(R.id.txvTotNaoEncontrados);
        txvResolvidos = findViewById(R.id.txvResolvidos);
        txvPercentual = findViewById(R.id.txvPercentual);
        buttonConfirmarRomaneio = findViewById(R.id.buttonConfirmarRomaneio);
        pgBar = findViewById(R.id.pgBar);
        txvVersao = findViewById(R.id.txvVersao);
        txvVersao.setText(getString(R.string.app_version));
        // Only the back menu is offered on this screen.
        menuConfig.setVisibility(View.GONE);
        menuCloseApp.setVisibility(View.GONE);
    }

    private void carregarDados() {
        romaneioDAO = new RomaneioDAO(this);
        detalheRomaneioDAO = new DetalheRomaneioDAO(this);
        motivoFaltaDAO = new MotivoFaltaDAO(this);
        // The id defaults to 0 when the extra is absent; the lines below use the result of getById
        // without a null check.
        romaneio = romaneioDAO.getById(getIntent().getIntExtra("romaneio", 0));
        motivoFaltaList = motivoFaltaDAO.getAll();
        motivoFaltaAdapter = new SpinnerMotivoFaltaAdapter(this, motivoFaltaList);

        txvTitulo.setText("Romaneio: " + romaneio.getIdRomaneio());
        // The separator chosen earlier is read from the Application object, which must be a
        // Repositorio.
        txvSubTitulo.setText("Separador: " + ((Repositorio) getApplication()).getSeparadorSelecionado().getNome());

        adapter = new RomaneioDetalheAdapter(this, romaneio.getDetalhe());
        listViewDetalheRomaneio.setAdapter(adapter);
        calcularTotais();
    }

    private void setEventListenners() {
        menuToBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalizar();
            }
        });
        // Two instances of the same class: a tap opens the status modal, a long press opens the
        // section modal.
        listViewDetalheRomaneio.setOnItemClickListener(new DetalheRomaneioClick());
        listViewDetalheRomaneio.setOnItemLongClickListener(new DetalheRomaneioClick());
        buttonConfirmarRomaneio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Walks the items in list order and stops at the first NAO_RESOLVIDO one, naming
                // it in a toast and scrolling the list to it. The confirmation is asked only when
                // no such item is left. Example: if index 3 is unresolved, the list jumps to
                // position 3 and no dialog appears.
                for (int i = 0; i < romaneio.getDetalhe().size(); i++) {
                    if (romaneio.getDetalhe().get(i).getSituacaoDetalheRomaneio() == SituacaoDetalheRomaneio.NAO_RESOLVIDO) {
                        new ToastMessage(DetalheRomaneioSeparadorActivity.this).showMessage("Produto " + romaneio.getDetalhe().get(i).getDescProd() + " não separado", Toast.LENGTH_SHORT, ToastType.INFO);
                        listViewDetalheRomaneio.setSelection(i);
                        return;
                    }
                }
                Util.MessageConfirm(DetalheRomaneioSeparadorActivity.this, "Finalizar romaneio", "Confirma finalizar romaneio?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finalizar();
                    }
                });
            }
        });
    }

    /**
     * Does nothing, so the system back key never leaves this screen; leaving goes through
     * finalizar, which always sets a result.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Both the back menu and a confirmed finish end here, so in either case the caller gets
     * RESULT_OK with the percentage and the romaneio's getId value, which is not the getIdRomaneio
     * shown in the title.
     */
    private void finalizar() {
        Intent intent = new Intent();
        intent.putExtra("romaneio", romaneio.getId());
        intent.putExtra("percentual", percentual);
        setResult(RESULT_OK, intent);
        finish();
        setAnimacao(DetalheRomaneioSeparadorActivity.this);
    }

    /**
     * Counts each item once into separados, faltas or naoEncontrados by its status. It also counts
     * the item into resolvidos when its status is anything but NAO_RESOLVIDO. Example: 7 items
     * with 2 resolved, 1 short and 4 unresolved give resolvidos 3, and 300.0 / 7 = 42.857 is shown
     * as 42% because the int cast truncates.
     */
    private void calcularTotais() {
        int separados = 0, faltas = 0, naoEncontrados = 0, resolvidos = 0;
        for (DetalheRomaneio detalhe : romaneio.getDetalhe()) {
            if (detalhe.getSituacaoDetalheRomaneio() == SituacaoDetalheRomaneio.RESOLVIDO) separados++;
            else if (detalhe.getSituacaoDetalheRomaneio() == SituacaoDetalheRomaneio.FALTA) faltas++;
            else if (detalhe.getSituacaoDetalheRomaneio() == SituacaoDetalheRomaneio.NAO_LOCALIZADO) naoEncontrados++;
            if (detalhe.getSituacaoDetalheRomaneio() != SituacaoDetalheRomaneio.NAO_RESOLVIDO) resolvidos++;
        }
        // The 100.0 keeps the division in double, so the fraction survives until the int casts
        // below.
        percentual = resolvidos * 100.0 / romaneio.getDetalhe().size();
        txvTotItens.setText("Itens: " + romaneio.getDetalhe().size());
        txvTotSeparados.setText("Separados: " + separados);
        txvTotFaltas.setText("Faltas: " + faltas);
        txvTotNaoEncontrados.setText("N/E: " + naoEncontrados);
        txvResolvidos.setText("Resolvidos: " + resolvidos);
        txvPercentual.setText((int) percentual + "%");
        pgBar.setProgress((int) percentual);
    }

    /**
     * For changes made on entries of the existing list: the adapter still holds that same list, so
     * notifying it is enough.
     */
    private void atualizarLista() {
        adapter.notifyDataSetChanged();
        calcularTotais();
    }

    /**
     * Moves the item at posicao to a new section and subsection, saves it, and has the DAO
     * recalculate for both the section id it left and the one it joined. The details are then
     * reloaded from the database. Because romaneio now holds the newly returned list, a new
     * adapter is set instead of notifying the old one, which still holds the previous list.
     */
    public void AtualizarLista(int posicao, int idSecao, int idSubSecao, int indiceSecao, int indiceSubSecao, String descSecao, String descSubSecao) {
        DetalheRomaneio detalhe = romaneio.getDetalhe().get(posicao);
        // Read before the setters below overwrite it, because the old section is recalculated with
        // this id.
        int idSecaoAnterior = detalhe.getIdSecao();
        detalhe.setIdSecao(idSecao);
        detalhe.setIdSubSecao(idSubSecao);
        detalhe.setIndiceSecao(indiceSecao);
        detalhe.setIndiceSubSecao(indiceSubSecao);
        detalhe.setSecao(descSecao);
        detalhe.setSubSecao(descSubSecao);
        detalheRomaneioDAO.update(detalhe);
        detalheRomaneioDAO.recalculaExibirSecao(romaneio.getIdRomaneio(), idSecaoAnterior);
        detalheRomaneioDAO.recalculaExibirSecao(romaneio.getIdRomaneio(), idSecao);
        romaneio.setDetalhe(detalheRomaneioDAO.getDetalhes(romaneio.getIdRomaneio()));
        adapter = new RomaneioDetalheAdapter(this, romaneio.getDetalhe());
        listViewDetalheRomaneio.setAdapter(adapter);
        calcularTotais();
    }

    /**
     * Writes the status, then the shortage quantity and reason, to the database keyed by romaneio
     * and product id. It mirrors the same values on the in-memory item, refreshes the list and
     * totals, and closes the open modal.
     */
    private void alterarStatus(DetalheRomaneio detalhe, SituacaoDetalheRomaneio situacao, int qtdFalta, MotivoFalta motivoFalta) {
        detalheRomaneioDAO.updateStatus(situacao, detalhe.getIdRomaneio(), detalhe.getIdProd());
        detalheRomaneioDAO.updateQtdFalta(qtdFalta, detalhe.getIdRomaneio(), detalhe.getIdProd(), motivoFalta.getDescricao(), motivoFalta.getId());
        detalhe.setSituacaoDetalheRomaneio(situacao);
        detalhe.setQtdFalta(qtdFalta);
        detalhe.setMotivoFalta(motivoFalta.getDescricao());
        detalhe.setIdMotivoFalta(motivoFalta.getId());
        atualizarLista();
        alertDialog.dismiss();
    }

    /**
     * Builds the status modal for one item. The quantity field starts with the item's full
     * quantity, which is also the upper bound accepted for a shortage.
     */
    private void AbrirModalAlteraStatus(final int posicao) {
        final DetalheRomaneio detalhe = romaneio.getDetalhe().get(posicao);
        final int qtdFalta = detalhe.getQtd();
        // Passed for found and not-located, so the reason is stored with id 0 (the int default)
        // and a blank description.
        final MotivoFalta semMotivo = new MotivoFalta();
        semMotivo.setDescricao("");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_edit);
        builder.setTitle("Selecione uma opção");
        View layout = LayoutInflater.from(this).inflate(R.layout.model_opcao_detalhe_romaneio, null);

        Button botaoVoltar = layout.findViewById(R.id.btnDetalhePedidoVoltar);
        Button btnNE = layout.findViewById(R.id.btnNE);
        Button btnFalta = layout.findViewById(R.id.btnFalta);
        Button btnEncontrado = layout.findViewById(R.id.btnEncontrado);
        final Spinner cbMotivoFalta = layout.findViewById(R.id.cbMotivoFalta);
        txtQtdFalta = layout.findViewById(R.id.txtQtdFalta);
        cbMotivoFalta.setAdapter(motivoFaltaAdapter);

        int[] botoesCalculadora = {R.id.btnCalc0, R.id.btnCalc1, R.id.btnCalc2, R.id.btnCalc3, R.id.btnCalc4,
                R.id.btnCalc5, R.id.btnCalc6, R.id.btnCalc7, R.id.btnCalc8, R.id.btnCalc9};
        // Each digit button appends its own label through BtnCalculadoraClick.
        for (int idBotao : botoesCalculadora) {
            layout.findViewById(idBotao).setOnClickListener(new BtnCalculadoraClick());
        }
        layout.findViewById(R.id.btnCalcDel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops the last character; an empty field is left alone, so substring never gets
                // a negative end.
                if (!"".equals(txtQtdFalta.getText().toString())) {
                    txtQtdFalta.setText(txtQtdFalta.getText().toString().substring(0, txtQtdFalta.getText().toString().length() - 1));
                }
            }
        });
        txtQtdFalta.setText(String.valueOf(qtdFalta));

        btnEncontrado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alterarStatus(detalhe, SituacaoDetalheRomaneio.RESOLVIDO, 0, semMotivo);
            }
        });

        botaoVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        btnNE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alterarStatus(detalhe, SituacaoDetalheRomaneio.NAO_LOCALIZADO, 0, semMotivo);
            }
        });

        btnFalta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rejects, in this order, an empty or zero quantity, a quantity above the item's,
                // and a reason whose id is 0; only after all three pass is the item marked FALTA.
                // Example: with item quantity 5, a field of 3 and a reason with id 4 save a
                // shortage of 3, while a field of 7 gets the over-quantity toast.
                if ("".equals(txtQtdFalta.getText().toString()) || new Integer(txtQtdFalta.getText().toString()) == 0) {
                    new ToastMessage(DetalheRomaneioSeparadorActivity.this).showMessage("Favor informar a quantidade de falta", Toast.LENGTH_SHORT, ToastType.INFO);
                } else {
                    int qtdFaltatxt = new Integer(txtQtdFalta.getText().toString());
                    MotivoFalta motivoFalta = (MotivoFalta) cbMotivoFalta.getSelectedItem();
                    if (qtdFaltatxt > qtdFalta) {
                        new ToastMessage(DetalheRomaneioSeparadorActivity.this).showMessage("Quantidade informada maior que a quantidade do romaneio.", Toast.LENGTH_SHORT, ToastType.INFO);
                    } else if (motivoFalta.getId() == 0) {
                        new ToastMessage(DetalheRomaneioSeparadorActivity.this).showMessage("Favor selecionar o motivo de não encontrar o produto", Toast.LENGTH_LONG, ToastType.INFO);
                    } else {
                        alterarStatus(detalhe, SituacaoDetalheRomaneio.FALTA, qtdFaltatxt, motivoFalta);
                    }
                }
            }
        });
        builder.setView(layout);
        // Not cancelable, so the modal closes only through Voltar or a status change in
        // alterarStatus.
        builder.setCancelable(false);

        // Stored before show, so the button listeners, which run later, can dismiss this dialog.
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The long press returns true, which consumes it, so the tap listener does not also fire.
     */
    private class DetalheRomaneioClick implements ListView.OnItemClickListener, ListView.OnItemLongClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int posicao, long l) {
            AbrirModalAlteraStatus(posicao);
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int posicao, long l) {
            new CadSecaoModal().show(DetalheRomaneioSeparadorActivity.this, posicao);
            return true;
        }
    }

    /**
     * Appends the pressed button's text. The field starts filled with the item's quantity, so
     * pressing 2 on a prefilled 5 gives 52, and the delete key is needed to enter a smaller
     * number.
     */
    private class BtnCalculadoraClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            txtQtdFalta.setText(txtQtdFalta.getText().toString() + "" + ((Button) view).getText().toString());
        }
    }

}
