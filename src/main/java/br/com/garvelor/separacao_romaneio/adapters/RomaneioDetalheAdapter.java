/*
 * Binds each line of a romaneio's detail list to a recycled row. A row shows a buffer-stock
 * marker, an optional section header, a background colour by situation, the product code,
 * description, subsection and quantity, and up to three observation lines. Every visible element
 * is set or hidden explicitly, so a recycled view never carries data from the item it showed
 * before.
 */
package br.com.garvelor.separacao_romaneio.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import br.com.garvelor.separacao_romaneio.R;
import br.com.garvelor.separacao_romaneio.beans.DetalheRomaneio;
import br.com.garvelor.separacao_romaneio.beans.Observacao;
import br.com.garvelor.separacao_romaneio.enuns.SituacaoDetalheRomaneio;
import br.com.garvelor.separacao_romaneio.viewHolders.RomaneioDetalheListViewHolder;

import java.util.List;

public class RomaneioDetalheAdapter extends BaseAdapter {
    private Context context;
    private List<DetalheRomaneio> detalheRomaneioList;
    private RomaneioDetalheListViewHolder viewHolder;
    private String ruaAtual;
    private boolean finalizado;

    public RomaneioDetalheAdapter(Context context, List<DetalheRomaneio> detalheRomaneioList) {
        this.context = context;
        this.detalheRomaneioList = detalheRomaneioList;
        this.finalizado = false;
    }

    @Override
    public int getCount() {
        return this.detalheRomaneioList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.detalheRomaneioList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View layout = null;
        DetalheRomaneio detalheRomaneio = this.detalheRomaneioList.get(position);
        if (convertView == null) {
            //Inflando o layout para pegar os objetos da tela
            layout = LayoutInflater.from(context).inflate(R.layout.model_romaneio_detalhe_adapter, null);
            // The holder is stored as the view's tag so recycled rows reuse it instead of calling
            // findViewById again.
            layout.setTag(viewHolder = new RomaneioDetalheListViewHolder(layout));

        } else {
            layout = convertView;
            viewHolder = (RomaneioDetalheListViewHolder) layout.getTag();
        }

        // Exibir o indicador de pulmão quando marcado com "S"
        if ("S".equals(detalheRomaneio.getPulmao())) {
            // Only the exact value "S" shows the marker; null or any other value hides it.
            viewHolder.layoutPulmao.setVisibility(View.VISIBLE);
        } else {
            viewHolder.layoutPulmao.setVisibility(View.GONE);
        }

        // Exibir a seção do item quando indicado
        if (detalheRomaneio.isExibirSecao() && detalheRomaneio.getSecao() != null && !"".equals(detalheRomaneio.getSecao().trim())) {
            // The header needs the flag set and a section that is not blank after trimming: "  A3
            // " shows "A3", while "   " hides it.
            viewHolder.txvRua.setText(detalheRomaneio.getSecao().trim());
            viewHolder.txvRua.setVisibility(View.VISIBLE);
        } else {
            // The text is cleared as well as hidden so a recycled row cannot reveal an old
            // section.
            viewHolder.txvRua.setText("");
            viewHolder.txvRua.setVisibility(View.GONE);
        }


        // RESOLVIDO is green, NAO_LOCALIZADO uses color_ne, FALTA uses color_falta, and any other
        // situation, including null, is white.
        if (detalheRomaneio.getSituacaoDetalheRomaneio() == SituacaoDetalheRomaneio.RESOLVIDO)
            layout.setBackgroundColor(context.getResources().getColor(R.color.green));
        else if (detalheRomaneio.getSituacaoDetalheRomaneio() == SituacaoDetalheRomaneio.NAO_LOCALIZADO)
            layout.setBackgroundColor(context.getResources().getColor(R.color.color_ne));
        else if (detalheRomaneio.getSituacaoDetalheRomaneio() == SituacaoDetalheRomaneio.FALTA)
            layout.setBackgroundColor(context.getResources().getColor(R.color.color_falta));
        else
            layout.setBackgroundColor(Color.WHITE);

        viewHolder.txvCodProd.setText(String.valueOf(detalheRomaneio.getIdProd()));
        viewHolder.txvDescProd.setText(detalheRomaneio.getDescProd());
        // An empty or null subsection gives a blank label rather than a bare "Seção: " prefix.
        if (detalheRomaneio.getSubSecao() != null && !"".equals(detalheRomaneio.getSubSecao()))
            viewHolder.txvSubSecao.setText("Seção: " + detalheRomaneio.getSubSecao());
        else
            viewHolder.txvSubSecao.setText("");
        viewHolder.txvQtdSubSecao.setText(String.valueOf(detalheRomaneio.getQtd()));


        // All three observation lines are hidden first, so the loop below only has to reveal the
        // ones it fills.
        viewHolder.txvObsDetalhe1.setVisibility(View.GONE);
        viewHolder.txvObsDetalhe2.setVisibility(View.GONE);
        viewHolder.txvObsDetalhe3.setVisibility(View.GONE);
        // indice maps observations to the three fixed text views. With five observations, the
        // first three are shown and the loop stops at the fourth; with none, all three stay
        // hidden.
        int indice = 0;
        for (Observacao observacao : detalheRomaneio.getObservacoes()) {
            if (indice > 2)
                break;

            switch (indice) {
                case 0:
                    viewHolder.txvObsDetalhe1.setText("Obs: " + String.valueOf(observacao.getQtd()) + " - " + observacao.getObservacao());
                    viewHolder.txvObsDetalhe1.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    viewHolder.txvObsDetalhe2.setText("Obs: " + String.valueOf(observacao.getQtd()) + " - " + observacao.getObservacao());
                    viewHolder.txvObsDetalhe2.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    viewHolder.txvObsDetalhe3.setText("Obs: " + String.valueOf(observacao.getQtd()) + " - " + observacao.getObservacao());
                    viewHolder.txvObsDetalhe3.setVisibility(View.VISIBLE);
                    break;
            }
            indice++;
        }

        return layout;

    }

}
