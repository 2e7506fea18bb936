/*
 * Shows a checker's romaneios in a ListView and lets the user send each finished romaneio to the
 * server. getView binds each row from a RomaneioConferente, including a priority label and a
 * background colour for finished or current state. It also attaches a fresh EnviarRomaneioClick to
 * the row's send button. That listener checks the connection, checks that the romaneio is finished
 * and asks for confirmation. It then posts the romaneio as JSON to FinalizaRomaneio, and on an
 * "OK" reply deletes the romaneio, its pedidos and their items locally, clears the stored current
 * romaneio if it matched, and asks the host ConferenteHomeActivity to reload.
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
import android.widget.ListView;
import android.widget.Toast;

import br.com.garvelor.separacao_romaneio.R;
import br.com.garvelor.separacao_romaneio.activitys.ConferenteHomeActivity;
import br.com.garvelor.separacao_romaneio.beans.Config;
import br.com.garvelor.separacao_romaneio.beans.Pedido;
import br.com.garvelor.separacao_romaneio.beans.RomaneioConferente;
import br.com.garvelor.separacao_romaneio.dao.CarrinhoConferenteDAO;
import br.com.garvelor.separacao_romaneio.dao.ItemPedidoDAO;
import br.com.garvelor.separacao_romaneio.dao.PedidoDAO;
import br.com.garvelor.separacao_romaneio.dao.RomaneioConferenteDAO;
import br.com.garvelor.separacao_romaneio.enuns.PerfilUsuario;
import br.com.garvelor.separacao_romaneio.enuns.ToastType;
import br.com.garvelor.separacao_romaneio.util.Repositorio;
import br.com.garvelor.separacao_romaneio.util.ToastMessage;
import br.com.garvelor.separacao_romaneio.util.Util;
import br.com.garvelor.separacao_romaneio.viewHolders.RomaneioListViewHolder;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.List;

public class RomaneioConferenteListAdapter extends BaseAdapter {
    private RomaneioListViewHolder viewHolder;
    private Context context;
    private List<RomaneioConferente> romaneiosList;
    private Config config;
    private Repositorio repositorio;
    private CarrinhoConferenteDAO carrinhoConferenteDAO;

    public RomaneioConferenteListAdapter(Context context, List<RomaneioConferente> romaneiosList) {
        this.context = context;
        // The context must be an Activity whose Application is a Repositorio; any other context
        // fails this cast with a ClassCastException.
        this.repositorio = (Repositorio) ((Activity) context).getApplication();
        this.config = repositorio.getConfig();
        this.romaneiosList = romaneiosList;
    }

    @Override
    public int getCount() {
        return this.romaneiosList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.romaneiosList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when rows are removed and cannot identify a
        // romaneio.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View layout = null;
        RomaneioConferente romaneio = romaneiosList.get(position);
        // Standard recycling: a view is inflated only when none is offered, and its holder rides
        // along as the tag so reused views skip findViewById.
        if (convertView == null) {
            //Inflando o layout para pegar os objetos da tela
            layout = LayoutInflater.from(context).inflate(R.layout.model_romaneio_list_adapter, null);
            // The shared viewHolder field is reassigned on every call, so it only refers to the
            // row currently being bound.
            layout.setTag(viewHolder = new RomaneioListViewHolder(layout));

        } else {
            layout = convertView;
            viewHolder = (RomaneioListViewHolder) layout.getTag();
        }

        viewHolder.txvRomaneio.setText("Romaneio: " + String.valueOf(romaneio.getIdRomaneio()));
        viewHolder.txvDtInicioSeparacao.setText("Separador: " + romaneio.getSeparador());

        // Only ALTA, MEDIA and BAIXA set the label; any other value leaves the text and colour the
        // view already had.
        switch (romaneio.getPrioridade()) {
            case ALTA:
                viewHolder.txvPrioridade.setText("Prioridade: Alta");
                viewHolder.txvPrioridade.setTextColor(Color.RED);
                break;
            case MEDIA:
                viewHolder.txvPrioridade.setText("Prioridade: Média");
                viewHolder.txvPrioridade.setTextColor(Color.YELLOW);
                break;
            case BAIXA:
                viewHolder.txvPrioridade.setText("Prioridade: Baixa");
                viewHolder.txvPrioridade.setTextColor(Color.GREEN);
                break;
        }


        // Only the CONFERENTE profile changes the add-carts button; other profiles keep whatever
        // visibility the view already has.
        if (this.repositorio.getPerfilUsuario() == PerfilUsuario.CONFERENTE) {
            viewHolder.btnAddCarrinhos.setVisibility(View.GONE);
        }
        // A new listener is built on every bind, and its constructor queries the local database,
        // so scrolling triggers DAO reads. The position is captured so a later success can remove
        // that row.
        this.viewHolder.btnEnviarRomaneio.setOnClickListener(new EnviarRomaneioClick(romaneio.getIdRomaneio(), position));

        // Finished wins over current: a finished romaneio is green even if it is the stored
        // current one. Example: romaneio 15, not finished, stored current 15 gives color_ne;
        // otherwise white.
        if (romaneio.isFinalizado())
            layout.setBackgroundColor(context.getResources().getColor(R.color.green));
        else if (romaneio.getIdRomaneio() == Util.GetIntLocalStorage(context,Util.KEY_ROMANEIO_ATUAL))
            layout.setBackgroundColor(context.getResources().getColor(R.color.color_ne));
        else
            layout.setBackgroundColor(Color.WHITE);
        return layout;
    }

    /**
     * Only swaps the list reference; the caller must call notifyDataSetChanged for the ListView to
     * redraw.
     */
    public void setRomaneiosList(List<RomaneioConferente> romaneiosList) {
        this.romaneiosList = romaneiosList;
    }

    /**
     * Written by CarrinhoClick to keep the last carts dialog and its adapter.
     */
    private AlertDialog alertDialog;
    private CarrinhosConferenteAdapter carrinhosAdapter;

    private class CarrinhoClick implements View.OnClickListener {
        private int idRomaneio;

        public CarrinhoClick(int idRomaneio) {
            this.idRomaneio = idRomaneio;
            // Reassigns the outer carrinhoConferenteDAO field, which EnviarRomaneioClick's
            // constructor also overwrites.
            carrinhoConferenteDAO = new CarrinhoConferenteDAO(context);
        }

        @Override
        public void onClick(View v) {
            // The carts are read synchronously on the UI thread, so the loading dialog is
            // dismissed as soon as the carts dialog has been built.
            AlertDialog dialogMessage = Util.loading(context, "Aguarde carregando dados");
            dialogMessage.show();

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Carrinhos do romaneio");
            builder.setIcon(R.drawable.ic_card);

            View layout = LayoutInflater.from(context).inflate(R.layout.model_view_carrinho_conferente, null);

            ListView listViewCartsConferente = layout.findViewById(R.id.listViewCartsConferente);

            builder.setPositiveButton("Fechar", null);

            carrinhosAdapter = new CarrinhosConferenteAdapter(context, carrinhoConferenteDAO.getByRomaneio(idRomaneio));
            listViewCartsConferente.setAdapter(carrinhosAdapter);

            builder.setView(layout);
            alertDialog = builder.create();
            alertDialog.show();

            dialogMessage.dismiss();
        }

    }

    /**
     * Sends one romaneio to the server and, on success, removes it and its data from the local
     * database and the list.
     */
    private class EnviarRomaneioClick implements View.OnClickListener {
        private RomaneioConferente romaneioConferente;
        private String url;
        private RomaneioConferenteDAO romaneioConferenteDAO;
        private PedidoDAO pedidoDAO;
        private ItemPedidoDAO itemPedidoDAO;
        private int posicao;

        public EnviarRomaneioClick(int idRomaneio, int posicao) {
            this.posicao = posicao;
            romaneioConferenteDAO = new RomaneioConferenteDAO(context);
            pedidoDAO = new PedidoDAO(context);
            itemPedidoDAO = new ItemPedidoDAO(context);
            carrinhoConferenteDAO = new CarrinhoConferenteDAO(context);
            // The romaneio is loaded from the database by id rather than taken from the list, so
            // the finished check and the request body reflect the database as of bind time.
            this.romaneioConferente = romaneioConferenteDAO.getByIdRomaneio(idRomaneio);
            carrinhoConferenteDAO.getByRomaneio(idRomaneio);
            this.url = "http://" + repositorio.getConfig().getIp() + ":" + repositorio.getConfig().getPorta() + "/" + repositorio.getBaseUrl() + "/FinalizaRomaneio";
        }

        @Override
        public void onClick(View v) {
            // Checked here before the confirmation dialog and again in EnviarRomaneio, because the
            // connection can drop while the dialog is open.
            if (!Util.VerificaConexao(context)) {
                new ToastMessage(context).showMessage("Sem conexão com a rede.", Toast.LENGTH_SHORT, ToastType.INFO);
                return;
            }

            // Only finished romaneios may be sent; unfinished ones stop here with a message.
            if (!romaneioConferente.isFinalizado()) {
                new ToastMessage(context).showMessage("Romaneio não finalizado.", Toast.LENGTH_SHORT, ToastType.INFO);
                return;
            }

            Util.MessageConfirm(
                    context,
                    "Enviar Romaneio",
                    "Confirmar o envio do Romaneio " + String.valueOf(romaneioConferente.getIdRomaneio() + "?"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EnviarRomaneio();
                        }
                    }
            );

        }

        private void EnviarRomaneio() {
            if (!Util.VerificaConexao(context)) {
                new ToastMessage(context).showMessage("Sem conexão com a rede.", Toast.LENGTH_SHORT, ToastType.INFO);
                return;
            }

            final AlertDialog alertDialog = Util.loading(context, "Aguarde enviando dados");
            alertDialog.show();

            // Ion serialises the romaneio with Gson into a JSON request body and parses the reply
            // as a JsonObject, delivering the callback on the main thread.
            Ion.with(context)
                    .load(this.url)
                    .setJsonPojoBody(this.romaneioConferente)
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            // Every exit path from this callback dismisses the loading dialog
                            // first.
                            if (e != null) {
                                alertDialog.dismiss();
                                new ToastMessage(context).showMessage(e.getMessage(), Toast.LENGTH_SHORT, ToastType.DANGER);
                                return;
                            }

                            if (result == null) {
                                alertDialog.dismiss();
                                new ToastMessage(context).showMessage("Nenhuma informação retornada, tente novamente mais tarde.", Toast.LENGTH_SHORT, ToastType.DANGER);
                                return;
                            }

                            // The reply is read as {"result":[{"resposta":...}]}, and only the
                            // first array element is used.
                            JsonObject resposta = result.get("result").getAsJsonArray().get(0).getAsJsonObject();
                            if (resposta != null) {

                                // Any answer other than the exact string "OK" is shown to the user
                                // as the error text.
                                if (!"OK".equals(resposta.get("resposta").getAsString())) {
                                    alertDialog.dismiss();
                                    new ToastMessage(context).showMessage(resposta.get("resposta").getAsString(), Toast.LENGTH_SHORT, ToastType.DANGER);
                                    return;
                                }

                                // romaneio enviado com sucesso. Remover o romaneio e itens da base de dados
                                romaneiosList.remove(posicao);
                                // The romaneio row is removed first, then its pedidos, then the
                                // items of each pedido listed in the romaneio loaded by the
                                // constructor.
                                romaneioConferenteDAO.deleteByIdRomaneio(romaneioConferente.getIdRomaneio());

                                pedidoDAO.deleteByIdRomaneio(romaneioConferente.getIdRomaneio());
                                for (Pedido pedido : romaneioConferente.getPedidos()) {
                                    itemPedidoDAO.delete(pedido.getIdPedido());
                                }
                                // If this was the romaneio stored as current, the stored value is
                                // reset to 0.
                                if (romaneioConferente.getIdRomaneio() == Util.GetIntLocalStorage(context,Util.KEY_ROMANEIO_ATUAL))
                                    Util.GravarDadosLocalStorage(context,Util.KEY_ROMANEIO_ATUAL,0);

                                alertDialog.dismiss();
                                ((ConferenteHomeActivity)context).BuscarListaRomaneiosConferente();
                                new ToastMessage(context).showMessage("Romaneio enviado com sucesso.", Toast.LENGTH_SHORT, ToastType.INFO);
                                // Refreshes the ListView after the row at posicao was removed from
                                // romaneiosList.
                                notifyDataSetChanged();
                            } else {
                                alertDialog.dismiss();
                                new ToastMessage(context).showMessage("Erro desconhecido tente novamente.", Toast.LENGTH_SHORT, ToastType.DANGER);
                            }
                        }
                    });
        }

    }

}
