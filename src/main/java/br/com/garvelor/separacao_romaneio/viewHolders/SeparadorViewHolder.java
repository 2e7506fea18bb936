/*
 * Keeps final references to one row's name and count text views and to two LinearLayoutCompat
 * containers, all resolved by id once in the constructor.
 */
package br.com.garvelor.separacao_romaneio.viewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import br.com.garvelor.separacao_romaneio.R;

public class SeparadorViewHolder {

    public final TextView txvNomeSeparador;
    public final TextView txvQtdRomaneio;
    /**
     * Both containers are declared in one statement, so they share the final modifier and the
     * AndroidX LinearLayoutCompat type.
     */
    public final LinearLayoutCompat containerQtdRomaneio, container;

    public SeparadorViewHolder(View view) {
        txvNomeSeparador = view.findViewById(R.id.txvNomeSeparador);
        txvQtdRomaneio = view.findViewById(R.id.txvQtdRomaneio);
        containerQtdRomaneio = view.findViewById(R.id.containerQtdRomaneio);
        container = view.findViewById(R.id.container);
    }
}
