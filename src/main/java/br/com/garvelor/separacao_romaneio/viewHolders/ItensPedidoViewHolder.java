/*
 * Holds direct references to the ten widgets of one order-item row layout. The constructor looks
 * each one up once by resource id, so callers can fill the row through these fields without
 * searching the view hierarchy again. Fields are public and not final, so callers may reassign
 * them.
 */
package br.com.garvelor.separacao_romaneio.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.garvelor.separacao_romaneio.R;

public class ItensPedidoViewHolder {

    public TextView txvCodProdItem;
    public TextView txvDescProdItem;
    public TextView txvQtdItem;
    public TextView txvQtdItemFalta;
    public TextView txvStatusItem;
    public TextView txvObsItem;
    public TextView txvSecao;
    public TextView txvSubSecao;
    public TextView txvObsConferente;
    public ImageView iconMessage;

    /**
     * Expects the inflated item row as its root. An id that is absent from that layout leaves its
     * field null, because findViewById returns null for ids it cannot find.
     */
    public ItensPedidoViewHolder(View view) {
        txvCodProdItem = view.findViewById(R.id.txvCodProdItem);
        txvDescProdItem = view.findViewById(R.id.txvDescProdItem);
        txvQtdItem = view.findViewById(R.id.txvQtdItem);
        txvQtdItemFalta = view.findViewById(R.id.txvQtdItemFalta);
        txvStatusItem = view.findViewById(R.id.txvStatusItem);
        txvObsItem = view.findViewById(R.id.txvObsItem);
        txvSecao = view.findViewById(R.id.txvSecao);
        txvSubSecao = view.findViewById(R.id.txvSubSecao);
        txvObsConferente = view.findViewById(R.id.txvObsConferente);
        iconMessage = view.findViewById(R.id.icon_message);
    }

}
