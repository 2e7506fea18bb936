/*
 * Holds final references to one list row's text views, its two image buttons and a data container
 * layout. These are bound once in the constructor so that binding code can reuse them.
 */
package br.com.garvelor.separacao_romaneio.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.garvelor.separacao_romaneio.R;

public class RomaneioListViewHolder {

    public final TextView txvRomaneio;
    public final TextView txvPrioridade;
    public final TextView txvDtInicioSeparacao;
    public final ImageView btnAddCarrinhos;
    public final ImageView btnEnviarRomaneio;
    public final LinearLayout layoutDadosRomaneio;


    /**
     * Each lookup returns null when the id is not in the given view's hierarchy, and a final field
     * left null cannot be reassigned later.
     */
    public RomaneioListViewHolder(View view) {
        txvRomaneio = view.findViewById(R.id.txvRomaneio);
        txvPrioridade = view.findViewById(R.id.txvPrioridade);
        txvDtInicioSeparacao = view.findViewById(R.id.txvDtInicioSeparacao);
        btnAddCarrinhos = view.findViewById(R.id.btnAddCarrinhos);
        btnEnviarRomaneio = view.findViewById(R.id.btnEnviarRomaneio);
        layoutDadosRomaneio = view.findViewById(R.id.layoutDadosRomaneio);
    }

}
