/*
 * Shows each order of a shipment list (romaneio) as a row and handles the row's four actions,
 * keeping the in-memory list and the locally stored order records in step. getView binds a
 * recycled row through its view holder, colours it by state and attaches listeners. Tapping the
 * row records the conference start time and opens the order's items through the given launcher.
 * The volume dialog saves a count, and the label button asks the server to print that many labels.
 * The send button checks the order, posts it to the server and, once no unfinished order remains,
 * marks the romaneio finished and closes the activity.
 */
package br.com.garvelor.separacao_romaneio.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import br.com.garvelor.separacao_romaneio.R;
import br.com.garvelor.separacao_romaneio.activitys.ItensPedidoActivity;
import br.com.garvelor.separacao_romaneio.beans.Config;
import br.com.garvelor.separacao_romaneio.beans.Pedido;
import br.com.garvelor.separacao_romaneio.beans.RomaneioConferente;
import br.com.garvelor.separacao_romaneio.dao.ItemPedidoDAO;
import br.com.garvelor.separacao_romaneio.dao.PedidoDAO;
import br.com.garvelor.separacao_romaneio.dao.RomaneioConferenteDAO;
import br.com.garvelor.separacao_romaneio.enuns.ToastType;
import br.com.garvelor.separacao_romaneio.util.Repositorio;
import br.com.garvelor.separacao_romaneio.util.ToastMessage;
import br.com.garvelor.separacao_romaneio.util.Util;
import br.com.garvelor.separacao_romaneio.viewHolders.PedidoViewHolder;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * List adapter over a caller-owned list of orders; click handlers change entries of that same list
 * and then call notifyDataSetChanged, so the caller's list reflects the new flags.
 */
public class PedidosRomaneioAdapter extends BaseAdapter {

    private Context contexto;
    /**
     * Overwritten on every getView call; the click listeners read the clicked view they are given,
     * not this field.
     */
    private View layout;
    private List<Pedido> pedidos;
    private Repositorio repositorio;
    /**
     * Holder of the row most recently bound; like layout, it is only valid during the current
     * getView call.
     */
    private PedidoViewHolder pedidoViewHolder;
    private Config config;
    private PedidoDAO pedidoDAO;
    private ItemPedidoDAO itemPedidoDAO;
    private RomaneioConferenteDAO romaneioConferenteDAO;
    private int idRomaneio;
    private ActivityResultLauncher<Intent> itensPedidoLauncher;

    /**
     * The context must be an Activity whose Application is a Repositorio, otherwise the casts
     * below throw ClassCastException. Config is read once here and reused for every server URL
     * built later.
     */
    public PedidosRomaneioAdapter(Context contexto, int idRomaneio, List<Pedido> pedidos, ActivityResultLauncher<Intent> itensPedidoLauncher)
    {
        this.contexto = contexto;
        this.pedidos = pedidos;
        this.repositorio = (Repositorio) ((Activity) contexto).getApplication();
        this.config = repositorio.getConfig();
        this.pedidoDAO = new PedidoDAO(contexto);
        this.itemPedidoDAO = new ItemPedidoDAO(contexto);
        this.romaneioConferenteDAO = new RomaneioConferenteDAO(contexto);
        this.idRomaneio = idRomaneio;
        this.itensPedidoLauncher = itensPedidoLauncher;
    }

    @Override
    public int getCount()
    {
        return pedidos.size();
    }

    @Override
    public Object getItem(int i)
    {
        return pedidos.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // The row position itself serves as the id, not the order id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        // A null view means a new row must be inflated and its holder stored as the tag; a
        // recycled row already carries its holder.
        if (view == null)
        {
            layout = LayoutInflater.from(contexto).inflate(R.layout.model_pedidos_list, null, false);
            pedidoViewHolder = new PedidoViewHolder(layout);
            layout.setTag(pedidoViewHolder);
        }
        else {
            layout = view;
            pedidoViewHolder = (PedidoViewHolder) view.getTag();
        }

        pedidoViewHolder.txvNumPedido.setText("Pedido: " + String.valueOf(pedidos.get(i).getIdPedido()));
        pedidoViewHolder.txvNomeCliPedido.setText("Cliente: " + pedidos.get(i).getNomeCliente());
        pedidoViewHolder.txvCidCliPedido.setText("Cidade: " + pedidos.get(i).getCidade() + " - " + pedidos.get(i).getUf());
        pedidoViewHolder.txvQtdItensPedido.setText("Qtd itens: " + String.valueOf(pedidos.get(i).getQtdPecas()));

        // The phone part is appended only when the seller phone is non-empty, giving for example
        // "Vendedor: name - formatted phone"; otherwise only the name is shown.
        String foneVendedor = "";
        if(!pedidos.get(i).getFoneVendedor().isEmpty())
            foneVendedor = " - " + Util.formatarTelefone(pedidos.get(i).getFoneVendedor());

        pedidoViewHolder.txvVendedorPedido.setText("Vendedor: " + pedidos.get(i).getNomeVendedor() + foneVendedor);

        //Envia Pedido para API
       pedidoViewHolder.btnEnviarPedido.setOnClickListener(new EnviarPedidoClick(pedidos.get(i).getIdPedido(), i, pedidoViewHolder.btnVolume));
       // Sent orders hide the send button so the same order is not posted twice from this screen.
       if (pedidos.get(i).isEnviado())
           pedidoViewHolder.btnEnviarPedido.setVisibility(View.GONE);
       else
           pedidoViewHolder.btnEnviarPedido.setVisibility(View.VISIBLE);

        //impimir etiqueta
        pedidoViewHolder.btnEtiqueta.setId(pedidos.get(i).getIdPedido());
        // Together with the order id stored as the button's view id, the position in the tag lets
        // the label listener recover both values from the clicked view.
        pedidoViewHolder.btnEtiqueta.setTag(i);
        // The label button turns to the "ok" background once a label has been printed for this
        // order.
        if(pedidos.get(i).isEtiqueta())
            pedidoViewHolder.btnEtiqueta.setBackground(contexto.getDrawable(R.drawable.bg_etiq_ok));
        else
            pedidoViewHolder.btnEtiqueta.setBackground(contexto.getDrawable(R.drawable.bg_volume_button));

        pedidoViewHolder.btnEtiqueta.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The order is reloaded from the local database so the volume count is the saved
                // value. Printing stops here if no volume was set.
                Pedido p = pedidoDAO.getByIdPedido(view.getId());
                int posicao = (int)view.getTag();
                if(p.getVolumes() == 0)
                {
                    new ToastMessage(contexto)
                            .showMessage("Volume não definido", Toast.LENGTH_SHORT, ToastType.INFO);
                    return;
                }
                Util.MessageConfirm(contexto, "Imprimir Etiqueta", "Confirma imprimir etiqueta?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String url = "http://" + config.getIp() + ":" + String.valueOf(config.getPorta()) + "/"
                                + repositorio.getBaseUrl() + "/ImprimirEtiqueta/"
                                + String.valueOf(p.getIdPedido()) + "/"
                                + String.valueOf(p.getVolumes()) + "/" +
                                String.valueOf(config.getMesaConferente());

                        // Asynchronous request; the response body is not inspected, only whether
                        // an exception was reported.
                        Ion.with(contexto).load(url).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject result)
                            {
                                // On failure the label flag stays false, so the button keeps its
                                // default background and the user can retry.
                                if(e != null)
                                {
                                    new ToastMessage(contexto)
                                            .showMessage("Falha ao imprimir etiqueta " + e.getMessage(), Toast.LENGTH_SHORT, ToastType.DANGER);
                                    return;
                                }
                                // Both the stored record and the list entry are flagged so that
                                // the redraw shows the "ok" background and the state survives a
                                // reload.
                                p.setEtiqueta(true);
                                pedidoDAO.salvar(p);
                                pedidos.get(posicao).setEtiqueta(true);
                                notifyDataSetChanged();
                            }
                        });
                    }
                });
            }
        });

        // A new listener is built at each bind so it captures this row's position and order id.
        pedidoViewHolder.btnVolume.setOnClickListener(new AddVolumeClick(i, pedidos.get(i).getIdPedido()));

        // A positive saved volume count switches the volume button to the "ok" background.
        if(pedidos.get(i).getVolumes() > 0)
            pedidoViewHolder.btnVolume.setBackground(contexto.getDrawable(R.drawable.bg_etiq_ok));
        else
            pedidoViewHolder.btnVolume.setBackground(contexto.getDrawable(R.drawable.bg_volume_button));

        //pinta a linha se finalizado
        if (pedidos.get(i).isFinalizado()) {
            // Finalized orders get a green row; others are reset to white, which matters because
            // rows are recycled.
            layout.setBackgroundColor(contexto.getResources().getColor(R.color.green));
        } else
            layout.setBackgroundColor(Color.WHITE);

        //grava o ID do pedido para passar ao clicar no item da lista
        layout.setId(pedidos.get(i).getIdPedido());
        // The order id stored as the row's view id is what this listener reads back from the
        // clicked view.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if(pedidoDAO == null)
                    pedidoDAO = new PedidoDAO(contexto);
                //grava data inicio da conferencia com a data do inicio
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Each tap stores the current local time, formatted as yyyy-MM-dd HH:mm:ss, as the
                // conference start for this order before the items screen opens.
                pedidoDAO.gravaDataInicioConferencia(view.getId(), dateFormat.format(new Date()));

                Intent intent = new Intent(contexto, ItensPedidoActivity.class);

                // The order and romaneio ids are passed under these extra keys.
                intent.putExtra("id_pedido", view.getId());
                intent.putExtra("id_romaneio", idRomaneio);

                // Launched through the caller's launcher, so the return from the items screen is
                // handled by whoever registered it.
                itensPedidoLauncher.launch(intent);
                Util.setAnimacao(contexto);
            }
        });

        return layout;
    }


    /**
     * Send handler for one row; it keeps the order id and list position, and the order it loads on
     * click is reused by the later confirmation and network callbacks.
     */
    private class EnviarPedidoClick implements View.OnClickListener
    {
        private int idPedido;
        private int posicao;
        private Pedido pedido;
        private Button btnAddVolume;

        public EnviarPedidoClick(int idPedido, int posicao, Button btnAddVolume)
        {
            this.idPedido = idPedido;
            this.posicao = posicao;
            this.btnAddVolume = btnAddVolume;
        }

        @Override
        public void onClick(View view)
        {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The order is reloaded from local storage, then enriched with the separator name from
            // the list entry and the conferente from the currently selected separator.
            pedido = pedidoDAO.getByIdPedido(idPedido);
            pedido.setNomeSeparador(pedidos.get(posicao).getNomeSeparador());
            pedido.setNomeConferente(repositorio.getSeparadorSelecionado().getNome());
            pedido.setIdConferente(repositorio.getSeparadorSelecionado().getId());

            // The start date is converted to text only when one was recorded, otherwise the text
            // field is left as loaded.
            if(pedido.getDtInicioConferencia() != null)
                pedido.setDataInicioConf(dateFormat.format(pedido.getDtInicioConferencia()));

            // Three checks run in order: the order is finalized, it has no unresolved items, and a
            // table is configured. The first failing check shows an error and stops before any
            // confirmation.
            if (!pedido.isFinalizado()) {
                Util.MessageError(contexto, "Enviar pedido", "Pedido não finalizado", null);
                return;
            }

            int qtdNaoResolvido = itemPedidoDAO.qtdItensNaoResolvidos(pedido.getIdPedido());

            if (qtdNaoResolvido > 0) {
                Util.MessageError(contexto, "Enviar pedido", "Este pedido possui itens não resolvidos, favor verificar", null);
                return;
            }

            if (repositorio.getConfig().getMesaConferente() == 0) {
                Util.MessageError(contexto, "Enviar pedido", "Mesa não selecionada", null);
                return;
            }

            // The configured table is attached to the order that will be sent.
            pedido.setIdMesa(repositorio.getConfig().getMesaConferente());

            Util.MessageConfirm(contexto, "Enviar pedido", "Confirma o envio do pedido", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    // The loading dialog is shown before the connectivity check, so each exit path
                    // below dismisses it.
                    final AlertDialog alertDialog = Util.loading(contexto, "Aguarde enviando dados");
                    alertDialog.show();

                    String url = "http://" + config.getIp() + ":" + String.valueOf(config.getPorta()) + "/"
                            + repositorio.getBaseUrl() + "/EnviaPedido";

                    if (!Util.VerificaConexao(contexto)) {
                        alertDialog.dismiss();
                        new ToastMessage(contexto)
                                .showMessage("Sem conexão com a rede", Toast.LENGTH_SHORT, ToastType.INFO);
                        return;
                    }

                    // The whole order object is serialized as the JSON body of the request.
                    Ion.with(contexto).load(url)
                            .setJsonPojoBody(pedido)
                            .asJsonObject()
                            .setCallback(new FutureCallback<JsonObject>()
                            {
                                @Override
                                public void onCompleted(Exception e, JsonObject result)
                                {
                                    // Parsing happens inside the try, so a response missing the
                                    // expected keys throws and ends in the "Falha ao enviar
                                    // pedido" message.
                                    try {
                                        if (e != null) {
                                            alertDialog.dismiss();
                                            Util.ShowMessage(contexto, "Atenção", e.getMessage(), ToastType.DANGER);
                                            return;
                                        }

                                        if(result == null)
                                        {
                                            alertDialog.dismiss();
                                            Util.ShowMessage(contexto, "Atenção", "Nenhuma informação retornada, tente novamente mais tarde.", ToastType.DANGER);
                                            return;
                                        }

                                        // The expected response shape is
                                        // {"result":[{"resposta":...}]}; only the first array
                                        // element is read.
                                        final JsonObject resposta = result.get("result").getAsJsonArray().get(0).getAsJsonObject();

                                        if(resposta == null || resposta.get("resposta").isJsonNull())
                                        {
                                            alertDialog.dismiss();
                                            Util.ShowMessage(contexto, "Atenção", "Erro ao obter resposta do servidor.", ToastType.DANGER);
                                            return;
                                        }

                                        // Only the exact text "OK" counts as success; any other
                                        // server text is shown to the user as the error.
                                        if (!"OK".equals(resposta.get("resposta").getAsString())) {
                                            alertDialog.dismiss();
                                            Util.ShowMessage(contexto, "Atenção", resposta.get("resposta").getAsString(), ToastType.DANGER);
                                            return;
                                        }
                                        // The list entry and the stored record are both marked as
                                        // sent, so the redraw hides the send button.
                                        pedidos.get(posicao).setEnviado(true);
                                        pedido.setEnviado(true);
                                        pedidoDAO.salvar(pedido);

                                        //verifica se nao ha mais pedidos nao finalizados e fecha o romaneio(finaliza)
                                        if (pedidoDAO.getQtdNaoFinalizado(idRomaneio) == 0) {
                                            // When no unfinished order remains in this romaneio,
                                            // its conferente record is marked finished and the
                                            // activity closes with RESULT_OK.
                                            RomaneioConferente rm = romaneioConferenteDAO.getByIdRomaneio(idRomaneio);
                                            rm.setFinalizado(true);
                                            romaneioConferenteDAO.Salvar(rm);
                                            ((Activity) contexto).setResult(Activity.RESULT_OK);
                                            ((Activity) contexto).finish();
                                            Util.setAnimacao(contexto);
                                        }

                                        // Redraws the rows so the sent order loses its send
                                        // button.
                                        notifyDataSetChanged();

                                    } catch (Exception ex) {
                                        Util.ShowMessage(contexto, "Atenção", "Falha ao enviar pedido " + ex.getMessage(), ToastType.DANGER);
                                    }
                                    // Runs after the success path and after a caught exception;
                                    // the early returns have already dismissed the dialog
                                    // themselves.
                                    alertDialog.dismiss();
                                }
                            });
                }
            });
        }
    }

    /**
     * Volume handler for one row; it holds the dialog it creates so that the dialog's own buttons
     * can close it.
     */
    private class AddVolumeClick implements View.OnClickListener {

        private int idPedido;
        private int posicao;
        private AlertDialog alertDialog;

        public AddVolumeClick(int posicao, int idPedido) {
            this.idPedido = idPedido;
            this.posicao = posicao;
        }

        @Override
        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(contexto);
            builder.setTitle("Gravar volume pedido: " + String.valueOf(idPedido));

            builder.setIcon(R.drawable.ic_edit);

            LayoutInflater inflater = LayoutInflater.from(contexto);
            View layout = inflater.inflate(R.layout.model_add_volume, null);

            final EditText txtAddVolume = layout.findViewById(R.id.txtAddVolume);
            Button btnAddVolume = layout.findViewById(R.id.btnAddVolume);
            Button btnCloseAddVolume = layout.findViewById(R.id.btnCloseAddVolume);

            // The order is loaded when the dialog opens, and a positive saved count is pre-filled
            // for editing.
            final Pedido pedido = pedidoDAO.getByIdPedido(idPedido);
            if (pedido.getVolumes() > 0)
                txtAddVolume.setText(String.valueOf(pedido.getVolumes()));

            btnAddVolume.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int volume;
                    String xVolume = txtAddVolume.getText().toString();
                    // An empty entry keeps the dialog open with a hint instead of saving.
                    if ("".equals(xVolume)) {
                        new ToastMessage(contexto)
                                .showMessage("Favor informar o volume do pedido", Toast.LENGTH_SHORT, ToastType.INFO);
                        return;
                    }

                    try {
                        // Non-numeric text throws and is reported as invalid. Any integer is
                        // accepted, so "0" saves zero volumes, which blocks label printing and
                        // resets the button background.
                        volume = new Integer(xVolume);
                    } catch (Exception e) {
                        new ToastMessage(contexto)
                                .showMessage("Volume informado inválido.", Toast.LENGTH_SHORT, ToastType.INFO);
                        return;
                    }

                    // The count goes to both the stored record and the list entry so the redraw
                    // and the label flow agree.
                    pedido.setVolumes(volume);
                    pedidoDAO.salvar(pedido);
                    pedidos.get(posicao).setVolumes(volume);

                    notifyDataSetChanged();

                    alertDialog.dismiss();
                }
            });

            btnCloseAddVolume.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });

            builder.setView(layout);
            // The dialog is created and assigned before it is shown, so both button listeners have
            // a dialog to dismiss by the time they can be clicked.
            alertDialog = builder.create();
            alertDialog.show();
        }
    }
}
