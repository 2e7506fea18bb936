/*
 * Lists pending romaneios, turning one-letter status codes and numeric priority codes into text,
 * icons and colours. A fresh row is inflated on every call, so nothing carries over between items.
 */
package br.com.garvelor.separacao_romaneio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.garvelor.separacao_romaneio.R;
import br.com.garvelor.separacao_romaneio.beans.Romaneio;

import java.util.List;

public class RomaneiosPendentesAdapter extends BaseAdapter {

    private Context contexto;
    private List<Romaneio> romaneioList;
    /**
     * Holds only the row inflated by the latest getView call.
     */
    private View layout;

    public RomaneiosPendentesAdapter(Context contexto, List<Romaneio> romaneioList) {
        this.contexto = contexto;
        this.romaneioList = romaneioList;
    }

    @Override
    public int getCount() {
        return this.romaneioList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.romaneioList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates a fresh row; unmatched codes therefore
        // show the layout's default text and icon.
        this.layout = LayoutInflater.from(contexto).inflate(R.layout.model_romaneios_pendentes, null);
        TextView txvIdRomaneio = this.layout.findViewById(R.id.txvIdRomaneio);
        TextView txvPrioridade = this.layout.findViewById(R.id.txvPrioridade);
        TextView txvStatus = this.layout.findViewById(R.id.txvStatus);
        ImageView imgStatusRomaneio = this.layout.findViewById(R.id.imgStatusRomaneio);

        txvIdRomaneio.setText("Romaneio-> " + String.valueOf(this.romaneioList.get(position).getIdRomaneio()));
        // L means released with the plain card icon. C, F and S (checking, finished, separating)
        // show the separator's name with the full-card icon, D shows typing without a name, and P
        // shows paused with the name and a clock icon.
        if ("L".equals(this.romaneioList.get(position).getStatus())) {
            txvStatus.setText("Liberado");
            imgStatusRomaneio.setImageDrawable(contexto.getResources().getDrawable(R.drawable.ic_card));
        } else if ("C".equals(this.romaneioList.get(position).getStatus())) {
            txvStatus.setText("Em conferência (" + this.romaneioList.get(position).getNomeSeparador() + ")");
            imgStatusRomaneio.setImageDrawable(contexto.getResources().getDrawable(R.drawable.ic_card_full));
        } else if ("F".equals(this.romaneioList.get(position).getStatus())) {
            txvStatus.setText("Finalizado (" + this.romaneioList.get(position).getNomeSeparador() + ")");
            imgStatusRomaneio.setImageDrawable(contexto.getResources().getDrawable(R.drawable.ic_card_full));
        } else if ("S".equals(this.romaneioList.get(position).getStatus())) {
            txvStatus.setText("Em separação (" + this.romaneioList.get(position).getNomeSeparador() + ")");
            imgStatusRomaneio.setImageDrawable(contexto.getResources().getDrawable(R.drawable.ic_card_full));
        } else if ("D".equals(this.romaneioList.get(position).getStatus())) {
            txvStatus.setText("Em digitação");
            imgStatusRomaneio.setImageDrawable(contexto.getResources().getDrawable(R.drawable.ic_card_full));
        } else if ("P".equals(this.romaneioList.get(position).getStatus())) {
            txvStatus.setText("Pausado (" + this.romaneioList.get(position).getNomeSeparador() + ")");
            imgStatusRomaneio.setImageDrawable(contexto.getResources().getDrawable(R.drawable.ic_time));
        }

        // Priority arrives as a string: "1" is low, "2" is medium and "3" is high, each with its
        // own colour resource. Any other value keeps the layout's default.
        if ("1".equals(this.romaneioList.get(position).getPrioridade())) {
            txvPrioridade.setText("Baixa");
            txvPrioridade.setTextColor(contexto.getResources().getColor(R.color.bg_priority_low));
        } else if ("2".equals(this.romaneioList.get(position).getPrioridade())) {
            txvPrioridade.setText("Média");
            txvPrioridade.setTextColor(contexto.getResources().getColor(R.color.bg_priority_medium));
        } else if ("3".equals(this.romaneioList.get(position).getPrioridade())) {
            txvPrioridade.setText("Alta");
            txvPrioridade.setTextColor(contexto.getResources().getColor(R.color.bg_priority_high));
        }

        return layout;
    }

    /**
     * Only swaps the list reference; the caller must call notifyDataSetChanged for the new list to
     * appear.
     */
    public void setRomaneioList(List<Romaneio> romaneioList) {
        this.romaneioList = romaneioList;
    }
}
