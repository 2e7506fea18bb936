/*
 * Caches five final text views of a detail row, looked up once by id from the view passed to the
 * constructor.
 */
package br.com.garvelor.separacao_romaneio.viewHolders;

import android.view.View;
import android.widget.TextView;

import br.com.garvelor.separacao_romaneio.R;

/**
 * Silences unused-code warnings from IDE inspections for this class.
 */
@SuppressWarnings("unused")
public class RomaneioDetalheViewHolder {

    public final TextView txvRua;
    public final TextView txvCodProd;
    public final TextView txvDescProd;
    public final TextView txvSubSecao;
    public final TextView txvQtdSubSecao;

    public RomaneioDetalheViewHolder(View view) {
        txvRua = view.findViewById(R.id.txvRua);
        txvCodProd = view.findViewById(R.id.txvCodProd);
        txvDescProd = view.findViewById(R.id.txvDescProd);
        txvSubSecao = view.findViewById(R.id.txvSubSecao);
        txvQtdSubSecao = view.findViewById(R.id.txvQtdSubSecao);
    }

}
