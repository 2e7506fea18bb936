/*
 * RomaneioAdapter binds each Romaneio in a list to a row view and drives two actions from buttons
 * on that row. The send button needs a finalized romaneio with at least one stored cart. After the
 * user confirms, it builds a payload from the stored details and carts, posts it as JSON, and on
 * an "OK" reply marks the romaneio as transmitted and removes its row. The add-carts button opens
 * a dialog with a numeric keypad. Each digit key appends to one text field through the adapter's
 * own onClick, and each accepted cart number is saved through CarrinhoRomaneioDAO at once. The
 * dialog's views and cart list are kept in adapter fields that are reassigned whenever a dialog
 * opens, so the keypad and entry handlers always act on the most recently opened dialog.
 */
package br.com.garvelor.separacao_romaneio.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import br.com.garvelor.separacao_romaneio.R;
import br.com.garvelor.separacao_romaneio.activitys.ListaRomaneiosSeparadorActivity;
import br.com.garvelor.separacao_romaneio.beans.Carrinho;
import br.com.garvelor.separacao_romaneio.beans.CarrinhoAux;
import br.com.garvelor.separacao_romaneio.beans.Config;
import br.com.garvelor.separacao_romaneio.beans.DetalheRomaneio;
import br.com.garvelor.separacao_romaneio.beans.DetalheRomaneioAux;
import br.com.garvelor.separacao_romaneio.beans.ParametroEnvioDetalhe;
import br.com.garvelor.separacao_romaneio.beans.Romaneio;
import br.com.garvelor.separacao_romaneio.dao.CarrinhoRomaneioDAO;
import br.com.garvelor.separacao_romaneio.dao.RomaneioDAO;
import br.com.garvelor.separacao_romaneio.enuns.ToastType;
import br.com.garvelor.separacao_romaneio.util.Repositorio;
import br.com.garvelor.separacao_romaneio.util.ToastMessage;
import br.com.garvelor.separacao_romaneio.util.Util;
import br.com.garvelor.separacao_romaneio.viewHolders.RomaneioListViewHolder;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener so the adapter itself can be the one listener shared by the ten
 * digit keys of the add-carts dialog.
 */
public class RomaneioAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Backs getCount, getItem and getView. A successful send removes entries from it, and
     * setRomaneioList can replace it.
     */
    private List<Romaneio> romaneioList;
    private Context context;
    /**
     * Holds the holder of whichever row getView bound last. getView reassigns it on every call
     * before reading it.
     */
    private RomaneioListViewHolder romaneioListViewHolder;
    /**
     * Used with timeFormat to show the separation start as "dd/MM/yyyy HH:mm:ss", from two
     * separate Romaneio getters.
     */
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;
    /**
     * Reads and saves carts by romaneio id. Both the send check and the add-carts dialog go
     * through it.
     */
    private CarrinhoRomaneioDAO carrinhoRomaneioDAO;
    private RomaneioDAO romaneioDAO;
    private Repositorio repositorio;
    /**
     * Read once here. EnviarDadosSeparacao builds the server address from its ip and port.
     */
    private Config config;

    public RomaneioAdapter(Context context, List<Romaneio> romaneioList) {
        this.context = context;
        this.romaneioList = romaneioList;
        this.dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        this.timeFormat = new SimpleDateFormat("HH:mm:ss");
        carrinhoRomaneioDAO = new CarrinhoRomaneioDAO(context);
        romaneioDAO = new RomaneioDAO(context);
        // The constructor requires context to be an Activity whose Application is a Repositorio;
        // any other context fails this cast.
        repositorio = (Repositorio) ((Activity) context).getApplication();
        config = repositorio.getConfig();
    }

    @Override
    public int getCount() {
        return this.romaneioList.size();
    }

    @Override
    public Object getItem(int i) {
        return this.romaneioList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is simply the list position.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        Romaneio romaneio = this.romaneioList.get(i);
        View v = view;
        // A recycled row already carries its holder as tag, so only a new row inflates the layout
        // and creates a holder.
        if (view == null) {
            v = LayoutInflater.from(context).inflate(R.layout.model_romaneio_list_adapter, null);
            v.setTag(romaneioListViewHolder = new RomaneioListViewHolder(v));
        } else {
            romaneioListViewHolder = (RomaneioListViewHolder) v.getTag();
        }

        // Both branches set a color because a recycled row would otherwise keep the background of
        // the romaneio it showed before.
        if (romaneio.isFinalizado())
            v.setBackgroundColor(context.getResources().getColor(R.color.green));
        else
            v.setBackgroundColor(Color.WHITE);

        romaneioListViewHolder.txvRomaneio.setText("Romaneio: " + String.valueOf(romaneio.getIdRomaneio()));
        romaneioListViewHolder.txvPrioridade.setText("Prioridade: " + romaneio.getPrioridade());
        romaneioListViewHolder.txvDtInicioSeparacao.setText("Início separação: " + dateFormat.format(romaneio.getDtInicioSeparacao()) + " " + timeFormat.format(romaneio.getHoraInicioSeparacao()));

        // Only ALTA, MEDIA and BAIXA, in any case, change the text color. Any other value leaves
        // whatever color the view already had.
        if ("ALTA".equalsIgnoreCase(romaneio.getPrioridade())) {
            romaneioListViewHolder.txvPrioridade.setTextColor(Color.RED);
        } else if ("MEDIA".equalsIgnoreCase(romaneio.getPrioridade())) {
            romaneioListViewHolder.txvPrioridade.setTextColor(Color.YELLOW);
        } else if ("BAIXA".equalsIgnoreCase(romaneio.getPrioridade())) {
            romaneioListViewHolder.txvPrioridade.setTextColor(Color.GREEN);
        }

        // the button id carries the list position, the tag the romaneio
        romaneioListViewHolder.btnEnviarRomaneio.setTag(romaneio);
        romaneioListViewHolder.btnEnviarRomaneio.setId(i);

        romaneioListViewHolder.btnEnviarRomaneio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Position and romaneio are read back from the clicked view, not from the
                // enclosing getView call.
                final int position = view.getId();
                final Romaneio romaneioObj = (Romaneio) view.getTag();
                // Sending takes two checks: the romaneio must be finalized, and the DAO must
                // return at least one cart for its id.
                if (!romaneioObj.isFinalizado()) {
                    new ToastMessage(context).showMessage("Romaneio ainda não finalizado.", Toast.LENGTH_SHORT, ToastType.INFO);
                } else if (carrinhoRomaneioDAO.getByRomaneio(romaneioObj.getIdRomaneio()).size() == 0) {
                    new ToastMessage(context).showMessage("Favor informar os números dos carrinhos para este romaneio.", Toast.LENGTH_SHORT, ToastType.INFO);
                } else {
                    Util.MessageConfirm(context, "Enviar separação", "Confirma o envio dos dados?", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The romaneio is reloaded from RomaneioDAO by id, so the details sent
                            // come from storage rather than from the row object.
                            EnviarDadosSeparacao(romaneioDAO.getByIdRomaneio(romaneioObj.getIdRomaneio()), position);
                        }
                    });
                }
            }
        });

        romaneioListViewHolder.btnAddCarrinhos.setTag(romaneio);
        romaneioListViewHolder.btnAddCarrinhos.setId(i);

        romaneioListViewHolder.btnAddCarrinhos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The romaneio comes from the button's tag, set during binding.
                final Romaneio rm = (Romaneio) view.getTag();

                // Replaces the shared carrinhoList. The dialog's list adapter and the duplicate
                // check below both use this same list object.
                carrinhoList = carrinhoRomaneioDAO.getByRomaneio(rm.getIdRomaneio());

                AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);

                builderSingle.setTitle("Adicionar carrinhos");
                builderSingle.setIcon(R.drawable.ic_card);
                // Both buttons only dismiss the dialog. Every cart was already saved when it was
                // entered, so Cancelar does not undo anything.
                builderSingle.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        alertDialog.dismiss();
                    }
                });
                builderSingle.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        alertDialog.dismiss();
                    }
                });

                // A fresh layout is inflated for each dialog, and the view fields below are
                // pointed at its widgets.
                View layout = LayoutInflater.from(context).inflate(R.layout.model_add_carts, null);
                btnAddCart = layout.findViewById(R.id.btnAddCart);
                listViewCarts = layout.findViewById(R.id.listViewCarts);
                carrinhosRomaneiosListAdapter = new CarrinhosRomaneiosListAdapter(context, carrinhoList);
                listViewCarts.setAdapter(carrinhosRomaneiosListAdapter);

                txtAddCart = layout.findViewById(R.id.txtAddCart);
                btnCalcEnter = layout.findViewById(R.id.btnCalcEnter);
                btnCalcEnter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Rejects an empty field and the value zero. For example, "" and "0" show
                        // the invalid-number message, while "12" goes on.
                        if (!"".equals(txtAddCart.getText().toString()) && new Integer(txtAddCart.getText().toString()) != 0) {
                            int numCarrinho = new Integer(txtAddCart.getText().toString());
                            // A number already in this romaneio's cart list is refused with a
                            // message, and nothing is saved.
                            for (Carrinho car : carrinhoList) {
                                if (car.getNumero() == numCarrinho) {
                                    new ToastMessage(context).showMessage("Número do carrinho já lançado.", Toast.LENGTH_SHORT, ToastType.DANGER);
                                    return;
                                }
                            }
                            Carrinho carrinho = new Carrinho();
                            carrinho.setIdRomaneio(rm.getIdRomaneio());
                            carrinho.setNumero(numCarrinho);
                            // Adds the cart to the shown list and persists it, then refreshes the
                            // list and clears the field for the next entry.
                            carrinhoList.add(carrinho);
                            carrinhoRomaneioDAO.salvar(carrinho);
                            carrinhosRomaneiosListAdapter.notifyDataSetChanged();
                            txtAddCart.setText("");
                        } else {
                            new ToastMessage(context).showMessage("Número do carrinho inválido", Toast.LENGTH_SHORT, ToastType.INFO);
                        }
                    }
                });

                // The digit keys all use the adapter's onClick, which appends the key's own label
                // to txtAddCart.
                btnCalc7 = layout.findViewById(R.id.btnCalc7);
                btnCalc7.setOnClickListener(RomaneioAdapter.this);

                btnCalc8 = layout.findViewById(R.id.btnCalc8);
                btnCalc8.setOnClickListener(RomaneioAdapter.this);

                btnCalc9 = layout.findViewById(R.id.btnCalc9);
                btnCalc9.setOnClickListener(RomaneioAdapter.this);

                btnCalc4 = layout.findViewById(R.id.btnCalc4);
                btnCalc4.setOnClickListener(RomaneioAdapter.this);

                btnCalc5 = layout.findViewById(R.id.btnCalc5);
                btnCalc5.setOnClickListener(RomaneioAdapter.this);

                btnCalc6 = layout.findViewById(R.id.btnCalc6);
                btnCalc6.setOnClickListener(RomaneioAdapter.this);

                btnCalc1 = layout.findViewById(R.id.btnCalc1);
                btnCalc1.setOnClickListener(RomaneioAdapter.this);

                btnCalc2 = layout.findViewById(R.id.btnCalc2);
                btnCalc2.setOnClickListener(RomaneioAdapter.this);

                btnCalc3 = layout.findViewById(R.id.btnCalc3);
                btnCalc3.setOnClickListener(RomaneioAdapter.this);

                btnCalc0 = layout.findViewById(R.id.btnCalc0);
                btnCalc0.setOnClickListener(RomaneioAdapter.this);

                btnCalcDel = layout.findViewById(R.id.btnCalcDel);
                btnCalcDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Drops the last character. The empty check keeps substring from being
                        // called with an end of -1.
                        if (!"".equals(txtAddCart.getText().toString()))
                            txtAddCart.setText(txtAddCart.getText().toString().substring(0, txtAddCart.getText().toString().length() - 1));
                    }
                });


                builderSingle.setView(layout);

                // Kept in the alertDialog field so the two button handlers can dismiss it. Being
                // non-cancelable, the dialog closes only through those buttons.
                alertDialog = builderSingle.create();
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
        });

        return v;
    }

    /**
     * State of the add-carts dialog most recently opened; each click on btnAddCarrinhos reassigns
     * all of it.
     */
    private List<Carrinho> carrinhoList = new ArrayList<>();
    private AlertDialog alertDialog;
    private EditText txtAddCart;
    private ImageView btnAddCart;
    private Button btnCalc7, btnCalc8, btnCalc9, btnCalc4, btnCalc5, btnCalc6, btnCalc1, btnCalc2, btnCalc3, btnCalc0, btnCalcDel, btnCalcEnter;
    private ListView listViewCarts;
    private CarrinhosRomaneiosListAdapter carrinhosRomaneiosListAdapter;

    /**
     * Only swaps the list reference; the caller must call notifyDataSetChanged for the rows to
     * change.
     */
    public void setRomaneioList(List<Romaneio> romaneioList) {
        this.romaneioList = romaneioList;
    }

    /**
     * Appends the pressed key's label to the cart number. For example, "12" followed by the key
     * labelled "3" gives "123".
     */
    @Override
    public void onClick(View view) {
        txtAddCart.setText(txtAddCart.getText().toString() + ((Button) view).getText().toString());
    }

    /**
     * Converts the romaneio and its carts into a ParametroEnvioDetalhe, posts it, and reacts to
     * the server's reply on the callback. The position is the row to remove on success.
     */
    private void EnviarDadosSeparacao(final Romaneio romaneioObj, final int position) {
        // This local loading dialog shadows the alertDialog field, so it does not touch the
        // add-carts dialog.
        final AlertDialog alertDialog = Util.loading(context, "Aguarde enviando dados");
        alertDialog.show();
        List<DetalheRomaneioAux> detalheRomaneioAuxList = new ArrayList<>();
        // Carts are read in their CarrinhoAux form for the payload.
        List<CarrinhoAux> carrinhosList = carrinhoRomaneioDAO.getByRomaneioAux(romaneioObj.getIdRomaneio());

        // Each detail is copied field by field into a DetalheRomaneioAux, and the boolean update
        // flag becomes "S" or "N".
        for (DetalheRomaneio detalhe : romaneioObj.getDetalhe()) {
            DetalheRomaneioAux detalheAux = new DetalheRomaneioAux();
            detalheAux.setId(detalhe.getId());
            detalheAux.setIdRomaneio(detalhe.getIdRomaneio());
            detalheAux.setDescProd(detalhe.getDescProd());
            detalheAux.setIdProd(detalhe.getIdProd());
            detalheAux.setIdSecao(detalhe.getIdSecao());
            detalheAux.setIdSubSecao(detalhe.getIdSubSecao());
            detalheAux.setSecao(detalhe.getSecao());
            detalheAux.setMotivoFalta(detalhe.getMotivoFalta());
            detalheAux.setIdMotivoFalta(detalhe.getIdMotivoFalta());
            detalheAux.setUpdateLocalizacao(detalhe.isUpdateLocalizacao() ? "S":"N");
            detalheAux.setSubSecao(detalhe.getSubSecao());
            // Maps the situation to a one-letter status: RESOLVIDO gives "E", FALTA gives "F",
            // NAO_LOCALIZADO gives "N", and NAO_RESOLVIDO gives an empty string.
            switch (detalhe.getSituacaoDetalheRomaneio()) {
                case NAO_RESOLVIDO:
                    detalheAux.setStatus("");
                    break;
                case RESOLVIDO:
                    detalheAux.setStatus("E");
                    break;
                case FALTA:
                    detalheAux.setStatus("F");
                    break;
                case NAO_LOCALIZADO:
                    detalheAux.setStatus("N");
                    break;
            }
            detalheAux.setQtd(detalhe.getQtd());
            detalheAux.setQtdFalta(detalhe.getQtdFalta());

            detalheRomaneioAuxList.add(detalheAux);
        }

        ParametroEnvioDetalhe parametroEnvioDetalhe = new ParametroEnvioDetalhe();
        parametroEnvioDetalhe.setCarrinhosList(carrinhosList);
        parametroEnvioDetalhe.setRomaneiosList(detalheRomaneioAuxList);

        String url = "http://" + config.getIp() + ":" + config.getPorta() + "/" + repositorio.getBaseUrl() + "/EnviaDetalheRomaneio";

        // Ion serializes the parameter object as a JSON body, waits up to ten seconds, and hands
        // the raw response string to the callback.
        Ion.with(context)
                .load(url)
                .setTimeout(10000).setJsonPojoBody(parametroEnvioDetalhe)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Each path through the callback dismisses the loading dialog; a transport
                        // error shows its message.
                        if (e != null) {
                            alertDialog.dismiss();
                            new ToastMessage(context).showMessage(e.getMessage(), Toast.LENGTH_SHORT, ToastType.DANGER);
                            return;
                        }

                        if (result == null) {
                            alertDialog.dismiss();
                            return;
                        }
                        alertDialog.dismiss();
                        try {
                            Gson gson = new Gson();
                            JsonObject json = gson.fromJson(result, JsonObject.class);
                            // Expects a reply shaped like {"result":["OK"]} and reads the first
                            // array element. A missing key or another shape throws and is caught
                            // below.
                            String retorno = json.get("result").getAsJsonArray().get(0).getAsString();
                            if ("OK".equals(retorno)) {
                                // On "OK", marks the romaneio as transmitted "S", removes the row
                                // at the captured position, and redraws the list.
                                romaneioDAO.updatTransmitido("S", romaneioObj.getIdRomaneio());
                                romaneioList.remove(position);
                                RomaneioAdapter.this.notifyDataSetChanged();
                                new ToastMessage(context).showMessage("Dados enviados com sucesso", Toast.LENGTH_SHORT, ToastType.SUCCESS);
                            } else {
                                new ToastMessage(context).showMessage("Erro ao enviar dados", Toast.LENGTH_SHORT, ToastType.DANGER);
                            }
                            ((ListaRomaneiosSeparadorActivity)context).atualizarTela();
                        } catch (Exception ex) {
                            // Parse errors and errors from the success handling are shown as a
                            // toast; in those cases atualizarTela may not run.
                            new ToastMessage(context).showMessage(ex.getMessage(), Toast.LENGTH_SHORT, ToastType.DANGER);
                        }
                        return;
                    }
                });
    }
}
