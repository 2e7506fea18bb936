/*
 * Supplies MotivoFalta descriptions to a spinner, one row per list entry, inflated from
 * model_spinner_motivo_falta or reused from convertView. With no view holder, getView looks up
 * txvDescMotivo on every call, whether the row is new or recycled. BaseAdapter's default
 * getDropDownView delegates to getView, so the same row is used for the closed spinner and the
 * open list.
 */
package br.com.garvelor.separacao_romaneio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.garvelor.separacao_romaneio.R;
import br.com.garvelor.separacao_romaneio.beans.MotivoFalta;

import java.util.List;

public class SpinnerMotivoFaltaAdapter extends BaseAdapter {

    private List<MotivoFalta> motivosFaltaList;
    private Context context;

    public SpinnerMotivoFaltaAdapter(Context context, List<MotivoFalta> motivosFaltaList) {
        this.context = context;
        this.motivosFaltaList = motivosFaltaList;
    }

    @Override
    public int getCount() {
        return motivosFaltaList.size();
    }

    @Override
    public Object getItem(int i) {
        return motivosFaltaList.get(i);
    }

    /**
     * Ids are just positions, so an item's id changes if the list is reordered.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view;

        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.model_spinner_motivo_falta, null);
        } else {
            view = convertView;
        }

        TextView txvDescMotivo = view.findViewById(R.id.txvDescMotivo);
        txvDescMotivo.setText(motivosFaltaList.get(position).getDescricao());

        return view;
    }
}
