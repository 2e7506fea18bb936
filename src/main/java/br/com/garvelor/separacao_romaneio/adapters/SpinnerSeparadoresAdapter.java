/*
 * Feeds a spinner with Separador names. It inflates model_separadores_spinner_adapter for new
 * rows, reuses convertView otherwise, and then looks up txvSpinerNomeSeparador on each call to set
 * the name. The position indexes separadores directly, so getCount, getItem and getView must all
 * see the same non-null list.
 */
package br.com.garvelor.separacao_romaneio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.garvelor.separacao_romaneio.R;
import br.com.garvelor.separacao_romaneio.beans.Separador;

import java.util.List;

public class SpinnerSeparadoresAdapter extends BaseAdapter {
    private Context context;
    private List<Separador> separadores;

    /**
     * Holds only the view returned by the latest getView call; each call overwrites it before use,
     * so no state passes between rows.
     */
    private View layout;

    public SpinnerSeparadoresAdapter(Context context, List<Separador> separadores) {
        this.context = context;
        this.separadores = separadores;
    }

    @Override
    public int getCount() {
        return separadores.size();
    }

    @Override
    public Object getItem(int i) {
        return separadores.get(i);
    }

    /**
     * The position doubles as the id, so ids are stable only while the list order is unchanged.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        Separador separador = separadores.get(position);

        if (convertView == null)
            layout = LayoutInflater.from(context).inflate(R.layout.model_separadores_spinner_adapter, null);
        else
            layout = convertView;

        TextView txvSpinerNomeSeparador = layout.findViewById(R.id.txvSpinerNomeSeparador);
        txvSpinerNomeSeparador.setText(separador.getNome());

        return layout;
    }
}
