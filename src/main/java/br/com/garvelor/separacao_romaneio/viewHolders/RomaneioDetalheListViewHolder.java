/*
 * Keeps references to the widgets of one detail list row: the text fields for location, product,
 * sub-section, quantity and three observations, plus a container layout. All fields are final, so
 * each one is bound exactly once, in the constructor, and stays tied to the view it was built
 * from.
 */
package br.com.garvelor.separacao_romaneio.viewHolders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.garvelor.separacao_romaneio.R;

public class RomaneioDetalheListViewHolder {

    public final TextView txvRua;
    public final TextView txvCodProd;
    public final TextView txvDescProd;
    public final TextView txvSubSecao;
    public final TextView txvQtdSubSecao;
    public final TextView txvObsDetalhe1;
    public final TextView txvObsDetalhe2;
    public final TextView txvObsDetalhe3;
    /**
     * This is a LinearLayout container rather than a text field, so callers act on the whole group
     * it wraps.
     */
    public final LinearLayout layoutPulmao;

    /**
     * Must be given a view whose hierarchy contains every listed id, or the matching final fields
     * stay null.
     */
    public RomaneioDetalheListViewHolder(View view) {
        txvRua = view.findViewById(R.id.txvRua);
        txvCodProd = view.findViewById(R.id.txvCodProd);
        txvDescProd = view.findViewById(R.id.txvDescProd);
        txvSubSecao = view.findViewById(R.id.txvSubSecao);
        txvQtdSubSecao = view.findViewById(R.id.txvQtdSubSecao);
        txvObsDetalhe1 = view.findViewById(R.id.txvObsDetalhe1);
        txvObsDetalhe2 = view.findViewById(R.id.txvObsDetalhe2);
        txvObsDetalhe3 = view.findViewById(R.id.txvObsDetalhe3);
        layoutPulmao = view.findViewById(R.id.layoutPulmao);
    }

}
