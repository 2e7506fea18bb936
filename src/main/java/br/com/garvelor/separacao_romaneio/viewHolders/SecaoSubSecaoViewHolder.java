/*
 * Caches the single description text view of a section or sub-section row, resolved once by id.
 */
package br.com.garvelor.separacao_romaneio.viewHolders;

import android.view.View;
import android.widget.TextView;

import br.com.garvelor.separacao_romaneio.R;

public class SecaoSubSecaoViewHolder {

    public TextView txvDescSecaoSubSecao;

    public SecaoSubSecaoViewHolder(View view) {
        txvDescSecaoSubSecao = view.findViewById(R.id.txvDescSecaoSubSecao);
    }

}
