/*
 * Binds each Separador to a row from model_separador_adapter that shows its name and its
 * getQtdRomaneios count, hiding the count container when that count is 0. Recycled rows are reused
 * through a SeparadorViewHolder stored as the view's tag. separadorList is read directly on every
 * call, so it must be non-null; an empty list yields no rows.
 */
package br.com.garvelor.separacao_romaneio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import br.com.garvelor.separacao_romaneio.R;
import br.com.garvelor.separacao_romaneio.beans.Separador;
import br.com.garvelor.separacao_romaneio.viewHolders.SeparadorViewHolder;

import java.util.List;

public class SeparadoresAdapter extends BaseAdapter {

    private Context context;
    private List<Separador> separadorList;
    /**
     * Overwritten on each getView call and used only within that call.
     */
    private SeparadorViewHolder separadorViewHolder;

    public SeparadoresAdapter(Context context, List<Separador> separadorList) {
        this.context = context;
        this.separadorList = separadorList;
    }

    @Override
    public int getCount() {
        return separadorList.size();
    }

    @Override
    public Object getItem(int i) {
        return separadorList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view;

        // The item is read before inflation, so a position outside the list fails before any view
        // work is done.
        Separador separador = separadorList.get(position);

        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.model_separador_adapter, null);
            separadorViewHolder = new SeparadorViewHolder(view);
            view.setTag(separadorViewHolder);
        } else {
            view = convertView;
            separadorViewHolder = (SeparadorViewHolder) view.getTag();
        }

        separadorViewHolder.txvNomeSeparador.setText(separador.getNome());
        // Both branches are needed because a recycled row keeps the visibility left by its
        // previous Separador; for example, a row last bound to a count of 3 would otherwise stay
        // visible for a separator whose count is 0.
        if (separador.getQtdRomaneios() == 0) {
            separadorViewHolder.containerQtdRomaneio.setVisibility(View.GONE);
        } else {
            separadorViewHolder.containerQtdRomaneio.setVisibility(View.VISIBLE);
        }
        // The text is written even when the container is hidden, keeping the field in step with
        // the current item should the row be reused.
        separadorViewHolder.txvQtdRomaneio.setText(String.valueOf(separador.getQtdRomaneios()));

        return view;
    }
}
