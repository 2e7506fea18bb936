/*
 * Shows the items of one order with section, product, quantity and a coloured status line.
 * Separated items get a green background. Each row has a message icon that opens a dialog for the
 * checker's note on that item. Saving the note writes it through ItemPedidoDAO, copies it into the
 * in-memory item, and redraws the list. The icon is hidden when the order has already been sent.
 */
package br.com.garvelor.separacao_romaneio.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import br.com.garvelor.separacao_romaneio.R;
import br.com.garvelor.separacao_romaneio.beans.ItemPedido;
import br.com.garvelor.separacao_romaneio.dao.ItemPedidoDAO;
import br.com.garvelor.separacao_romaneio.util.Repositorio;
import br.com.garvelor.separacao_romaneio.viewHolders.ItensPedidoViewHolder;

import java.util.List;

public class ItensPedidoAdapter extends BaseAdapter {
    private Context contexto;
    private List<ItemPedido> itensPedidoList;
    /**
     * Holds the dialog opened most recently, so its Save and Cancel buttons can dismiss it.
     */
    private AlertDialog dialogMessage;
    private ItemPedidoDAO itemPedidoDAO;
    private Repositorio repositorio;
    /**
     * Reassigned on every getView call; it is only the holder of the row currently being bound.
     */
    private ItensPedidoViewHolder viewHolder;

    /**
     * When true, the message icon is hidden on every row, so notes cannot be edited.
     */
    private boolean pedidoEnviado;

    public ItensPedidoAdapter(Context contexto, List<ItemPedido> itensPedidoList, boolean pedidoEnviado) {
        this.contexto = contexto;
        this.itemPedidoDAO = new ItemPedidoDAO(this.contexto);
        this.itensPedidoList = itensPedidoList;
        this.pedidoEnviado = pedidoEnviado;

    }

    @Override
    public int getCount() {
        return itensPedidoList.size();
    }

    @Override
    public Object getItem(int position) {
        return itensPedidoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View layout = null;

        // The holder is stored in the row's tag, so a recycled row gets its views back without
        // calling findViewById.
        if (convertView == null) {
            layout = LayoutInflater.from(contexto).
                    inflate(R.layout.model_itens_pedidos_adapter, null);
            viewHolder = new ItensPedidoViewHolder(layout);
            layout.setTag(viewHolder);
        } else {

            layout = convertView;
            viewHolder = (ItensPedidoViewHolder) layout.getTag();

        }

        viewHolder.txvSecao.setText("Seção: " + itensPedidoList.get(position).getSecao());
        viewHolder.txvSubSecao.setText("SubSeção: " + itensPedidoList.get(position).getSubSecao());
        viewHolder.txvCodProdItem.setText(String.valueOf(itensPedidoList.get(position).getCodProd()));
        viewHolder.txvDescProdItem.setText(itensPedidoList.get(position).getDescProd());
        // The quantity is followed by " - ", for example "5 - ".
        viewHolder.txvQtdItem.setText(String.valueOf(itensPedidoList.get(position).getQtde()) + " - ");

        if (itensPedidoList.get(position).isItemSeparado())
            layout.setBackgroundColor(contexto.getResources().getColor(R.color.green));
        else
            layout.setBackgroundColor(Color.WHITE);


        // The supplier note line is shown only when the note is neither null nor empty; otherwise
        // it is collapsed with GONE.
        if (itensPedidoList.get(position).getObservacao() != null && !"".equals(itensPedidoList.get(position).getObservacao())) {
            viewHolder.txvObsItem.setText("Obs: " + itensPedidoList.get(position).getObservacao());
            viewHolder.txvObsItem.setVisibility(View.VISIBLE);
        } else {
            viewHolder.txvObsItem.setVisibility(View.GONE);
        }

        viewHolder.txvObsConferente.setText(itensPedidoList.get(position).getObsConferente());

        // The shortage quantity view is collapsed on every row; the shortage count appears in the
        // status text instead.
        viewHolder.txvQtdItemFalta.setVisibility(View.GONE);
        // Statuses not listed here leave the status text and colour as the recycled row last had
        // them.
        switch (itensPedidoList.get(position).getStatusSeparacao()) {
            case FALTA:
                viewHolder.txvStatusItem.setTextColor(ContextCompat.getColor(contexto, R.color.color_falta));
                // Picks singular or plural text. A shortage of 1 gives "Falta (1 item)" and 3
                // gives "Faltam (3 itens)".
                if (itensPedidoList.get(position).getQtdFalta() == 1) {
                    viewHolder.txvStatusItem.setText("Falta (" + itensPedidoList.get(position).getQtdFalta() + " item)");
                } else {
                    viewHolder.txvStatusItem.setText("Faltam (" + itensPedidoList.get(position).getQtdFalta() + " itens)");
                }
                break;
            case RESOLVIDO:
                // A separated item already has a green background, so its "Localizado" text is
                // black instead of green.
                if (itensPedidoList.get(position).isItemSeparado())
                    viewHolder.txvStatusItem.setTextColor(Color.BLACK);
                else
                    viewHolder.txvStatusItem.setTextColor(ContextCompat.getColor(contexto, R.color.green));

                viewHolder.txvStatusItem.setText("Localizado");

                break;
            case NAO_LOCALIZADO:
                viewHolder.txvStatusItem.setText("Não localizado");
                viewHolder.txvStatusItem.setTextColor(ContextCompat.getColor(contexto, R.color.color_falta));
                break;

            case NAO_RESOLVIDO:
                viewHolder.txvStatusItem.setTextColor(ContextCompat.getColor(contexto, R.color.color_toast_info));
                viewHolder.txvStatusItem.setText("Complemento");
                break;


        }

        // the icon's id carries the row position for the click handler
        viewHolder.iconMessage.setId(position);
        if (pedidoEnviado)
            viewHolder.iconMessage.setVisibility(View.GONE);
        else
            viewHolder.iconMessage.setVisibility(View.VISIBLE);

        viewHolder.iconMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads back the position stored in the icon's id to find which item was clicked.
                int posicao = view.getId();

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(contexto);
                dialogBuilder.setTitle("Inserir observação");

                View dialogView = LayoutInflater.from(contexto).
                        inflate(R.layout.model_obs_item_conferente, null);

                EditText txtObsItemConferente = dialogView.findViewById(R.id.txtObsItemConferente);
                Button btnObsItemConferenteSave = dialogView.findViewById(R.id.btnObsItemConferenteSave);
                Button btnObsItemConferenteCancel = dialogView.findViewById(R.id.btnObsItemConferenteCancel);

                // Pre-fills the dialog with the note already stored on the item.
                txtObsItemConferente.setText(itensPedidoList.get(posicao).getObsConferente());

                btnObsItemConferenteCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        dialogMessage.dismiss();
                    }
                });

                btnObsItemConferenteSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Writes the note to the database by order id and item number, copies it
                        // into the in-memory item, and redraws the rows so the new note appears.
                        itemPedidoDAO.updateObsConferente(
                                itensPedidoList.get(posicao).getIdPedido(),
                                itensPedidoList.get(posicao).getNitem(),
                                txtObsItemConferente.getText().toString());

                        itensPedidoList.get(posicao).setObsConferente(txtObsItemConferente.getText().toString());
                        ItensPedidoAdapter.this.notifyDataSetChanged();
                        dialogMessage.dismiss();
                    }
                });

                dialogBuilder.setView(dialogView);
                // The dialog is created only after setView, and is stored in the field the buttons
                // use to dismiss it.
                dialogMessage = dialogBuilder.create();
                dialogMessage.show();
            }
        });
        return layout;
    }



    /**
     * Swaps in a new backing list without calling notifyDataSetChanged. Rows keep showing the old
     * data until the adapter is notified or redrawn.
     */
    public void setItensPedidoList(List<ItemPedido> itensPedidoList) {
        this.itensPedidoList = itensPedidoList;
    }
}
