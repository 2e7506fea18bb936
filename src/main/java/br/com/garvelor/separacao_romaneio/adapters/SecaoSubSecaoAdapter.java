/*
 * Feeds a list widget with descriptions from either a Secao list or a SubSecao list, whichever the
 * constructor received non-null. secaoList is checked first, so it wins if both are given.
 * getCount, getItem and getView all apply that same precedence, so the row count and the text
 * bound to each row come from the same list. Rows are inflated from model_secao_subsecao only when
 * no recycled view is offered, and a SecaoSubSecaoViewHolder is kept in the view's tag for reuse.
 */
package br.com.garvelor.separacao_romaneio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import br.com.garvelor.separacao_romaneio.R;
import br.com.garvelor.separacao_romaneio.beans.Secao;
import br.com.garvelor.separacao_romaneio.beans.SubSecao;
import br.com.garvelor.separacao_romaneio.viewHolders.SecaoSubSecaoViewHolder;

import java.util.List;

public class SecaoSubSecaoAdapter extends BaseAdapter {

    private List<Secao> secaoList;
    private List<SubSecao> subSecaoList;
    private Context context;
    /**
     * Reassigned on every getView call, so it only refers to the holder of the row most recently
     * bound and carries nothing between rows.
     */
    private SecaoSubSecaoViewHolder viewHolder;

    public SecaoSubSecaoAdapter(Context context, List<Secao> secaoList, List<SubSecao> subSecaoList) {
        this.secaoList = secaoList;
        this.subSecaoList = subSecaoList;
        this.context = context;
    }

    /**
     * With both lists null the count is 0, so the widget requests no rows; getItem's null return
     * is then reached only by a direct call.
     */
    @Override
    public int getCount() {
        if (secaoList != null)
            return secaoList.size();
        else if (subSecaoList != null) {
            return subSecaoList.size();
        }

        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (secaoList != null)
            return secaoList.get(position);
        else if (subSecaoList != null) {
            return subSecaoList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View layout;

        // A recycled row already carries its holder in its tag, so a new holder is built only when
        // a fresh row is inflated.
        if (view == null) {
            layout = LayoutInflater.from(context).inflate(R.layout.model_secao_subsecao, null);
            viewHolder = new SecaoSubSecaoViewHolder(layout);
            layout.setTag(viewHolder);
        } else {
            layout = view;
            viewHolder = (SecaoSubSecaoViewHolder) layout.getTag();
        }

        if (secaoList != null) {
            viewHolder.txvDescSecaoSubSecao.setText(secaoList.get(position).getDescricao());
        } else if (subSecaoList != null) {
            viewHolder.txvDescSecaoSubSecao.setText(subSecaoList.get(position).getDescricao());
        }

        return layout;
    }
}
