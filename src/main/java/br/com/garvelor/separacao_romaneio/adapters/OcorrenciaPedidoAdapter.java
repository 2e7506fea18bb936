/*
 * Shows a list of order occurrences as rows with the separator name, the occurrence kind and the
 * quantity, and gives each row a delete button. When the button is tapped, the adapter reads the
 * row position from the button id and shows a loading dialog. It then sends a GET to the server's
 * deleteOcorrencia endpoint, whose address comes from the application's configuration. If the
 * server reports success, the item is removed from the list the adapter holds and the rows are
 * redrawn.
 */
package br.com.garvelor.separacao_romaneio.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.garvelor.separacao_romaneio.R;
import br.com.garvelor.separacao_romaneio.beans.OcorrenciaPedido;
import br.com.garvelor.separacao_romaneio.enuns.TipoOcorrencia;
import br.com.garvelor.separacao_romaneio.util.Repositorio;
import br.com.garvelor.separacao_romaneio.util.Util;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.List;

public class OcorrenciaPedidoAdapter extends BaseAdapter {

    private Context contexto;
    private List<OcorrenciaPedido> ocorrenciaPedidoList;
    private Repositorio repositorio;

    private class ViewHolder{
        public TextView txvNomeSeparador;
        public TextView txvOcorrencia;
        public TextView txvQuantidade;
        public ImageButton btnDelete;
    }

    public OcorrenciaPedidoAdapter(Context contexto, List<OcorrenciaPedido> ocorrenciaPedidoList) {
        this.contexto = contexto;
        this.ocorrenciaPedidoList = ocorrenciaPedidoList;
        // The context must be an Activity whose Application is a Repositorio, or this cast throws
        // ClassCastException; the repository supplies the server address for deletes.
        this.repositorio = (Repositorio) ((Activity) contexto).getApplication();
    }

    @Override
    public int getCount() {
        return ocorrenciaPedidoList.size();
    }

    @Override
    public Object getItem(int i) {
        return ocorrenciaPedidoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it changes for later rows after any removal.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        View view = convertView;
        // A recycled row reuses the ViewHolder kept in its tag, so findViewById runs only when a
        // row is first inflated.
        if(view == null){
            LayoutInflater inflater = LayoutInflater.from(contexto);
            view = inflater.inflate(R.layout.model_ocorrencia_adapter, parent, false);
            holder = new ViewHolder();
            holder.txvNomeSeparador = view.findViewById(R.id.txvNomeSeparador);
            holder.txvOcorrencia = view.findViewById(R.id.txvOcorrencia);
            holder.txvQuantidade = view.findViewById(R.id.txvQuantidade);
            holder.btnDelete = view.findViewById(R.id.btnDelete);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }

        holder.txvNomeSeparador.setText(ocorrenciaPedidoList.get(i).getNomeSeparador());
        if(ocorrenciaPedidoList.get(i).getTipoOcorrencia() == TipoOcorrencia.PEGOU_PRODUTO_ERRADO){
            holder.txvOcorrencia.setText("Ocorrência: Pegou produto errado");
        }else if(ocorrenciaPedidoList.get(i).getTipoOcorrencia() == TipoOcorrencia.NAO_PEGOU_PRODUTO){
            holder.txvOcorrencia.setText("Ocorrência: Não pegou produto");
        }else if(ocorrenciaPedidoList.get(i).getTipoOcorrencia() == TipoOcorrencia.PEGOU_QUANTIDADE_ERRADA){
            holder.txvOcorrencia.setText("Ocorrência: Pegou quantidade errada");
        }
        holder.txvQuantidade.setText("Quantidade: " + ocorrenciaPedidoList.get(i).getQtd());
        // the button id carries the list position used by the delete click
        holder.btnDelete.setId(i);

        // A new listener replaces the old one on each bind, so a recycled button acts on the item
        // it currently shows.
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The id set at bind time is the position, so this picks the item the row showed
                // when it was last bound.
                final OcorrenciaPedido ocorrenciaPedido = ocorrenciaPedidoList.get(view.getId());
                final int idOcorrencia = ocorrenciaPedido.getIdOcorrencia();
                final AlertDialog alertDialog = Util.loading(contexto, "Aguarde");

                // The button is disabled and dimmed to 0.4 alpha while the request is pending, so
                // a second tap cannot send a duplicate delete.
                holder.btnDelete.setClickable(false);
                holder.btnDelete.setAlpha(0.4f);
                alertDialog.show();

                String url = "http://"+ repositorio.getConfig().getIp()+":"+String.valueOf(repositorio.getConfig().getPorta())+"/"+repositorio.getBaseUrl()+"/deleteOcorrencia/"+String.valueOf(idOcorrencia);
                Ion.with(contexto)
                        .load("GET", url)
                        .asJsonObject()
                        .setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject result) {

                                // The button is restored and the dialog closed before the outcome
                                // is checked, so every return path below leaves the row usable.
                                holder.btnDelete.setClickable(true);
                                holder.btnDelete.setAlpha(1.0f);
                                alertDialog.dismiss();

                                if(e != null){
                                    Util.MessageInfo(contexto, "Atenção", e.getMessage(), null);
                                    return;
                                }

                                if(result == null){
                                    Util.MessageInfo(contexto, "Atenção", "Nenhuma informação retornada", null);
                                    return;
                                }

                                // Expects a body like {"result":[{"error":...,"msg":...}]} and
                                // reads only the first array element; a missing key makes this
                                // line throw inside the callback.
                                JsonObject resultado = result.get("result").getAsJsonArray().get(0).getAsJsonObject();

                                // Only the string "1" counts as a failure and shows the server's
                                // msg; any other value falls through to removal.
                                if("1".equals(resultado.get("error").getAsString())){
                                    Util.MessageInfo(contexto, "Atenção", resultado.get("msg").getAsString(), null);
                                    return;
                                }

                                // Removal is by object rather than index, so the right item goes
                                // even if positions shifted while the request was running.
                                ocorrenciaPedidoList.remove(ocorrenciaPedido);
                                notifyDataSetChanged();

                            }
                        });
            }
        });

        return view;
    }

    /**
     * Only swaps the reference; it does not call notifyDataSetChanged, so the rows stay as they
     * are until a refresh is triggered.
     */
    public void setOcorrenciaPedidoList(List<OcorrenciaPedido> ocorrenciaPedidoList) {
        this.ocorrenciaPedidoList = ocorrenciaPedidoList;
    }
}
