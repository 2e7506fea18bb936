/*
 * Caches the text views, image view and buttons of one order row. The constructor resolves them
 * once by id from the given view, so later binding code can use the public fields directly.
 */
package br.com.garvelor.separacao_romaneio.viewHolders;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.garvelor.separacao_romaneio.R;

public class PedidoViewHolder {

    public TextView txvNumPedido;
    public TextView txvQtdItensPedido;
    public TextView txvNomeCliPedido;
    public TextView txvCidCliPedido;
    /**
     * This field is typed as an ImageView, not a Button, so callers reach only ImageView and View
     * methods through it.
     */
    public ImageView btnEnviarPedido;
    public Button btnEtiqueta;
    public Button btnVolume;
    public TextView txvVendedorPedido;

    /**
     * Any id missing from the passed layout leaves its field null rather than failing here.
     */
    public PedidoViewHolder(View view) {
        txvNumPedido = view.findViewById(R.id.txvNumPedido);
        txvQtdItensPedido = view.findViewById(R.id.txvQtdItensPedido);
        txvNomeCliPedido = view.findViewById(R.id.txvNomeCliPedido);
        txvCidCliPedido = view.findViewById(R.id.txvCidCliPedido);
        btnEnviarPedido = view.findViewById(R.id.btnEnviarPedido);
        btnEtiqueta = view.findViewById(R.id.btnEtiqueta);
        btnVolume = view.findViewById(R.id.btnVolume);
        txvVendedorPedido = view.findViewById(R.id.txvVendedorPedido);

    }

}
