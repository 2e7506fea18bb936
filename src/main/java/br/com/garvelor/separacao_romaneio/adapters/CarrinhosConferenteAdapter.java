/*
 * Read-only adapter that shows the cart numbers from a list, one row each. It uses the same row
 * layout as the editable cart list but hides that layout's remove button.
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
import br.com.garvelor.separacao_romaneio.beans.Carrinho;

import java.util.List;

public class CarrinhosConferenteAdapter extends BaseAdapter {

    private Context contexto;
    private List<Carrinho> carrinhosList;
    /**
     * These view fields are overwritten on every getView call, so they only point at the row bound
     * most recently.
     */
    private TextView txvNumeroCarrinho;
    private ImageView btnRemoveCart;
    private View layout;


    public CarrinhosConferenteAdapter(Context contexto, List<Carrinho> carrinhosList){
        this.contexto = contexto;
        this.carrinhosList = carrinhosList;
    }


    @Override
    public int getCount() {
        return carrinhosList.size();
    }

    @Override
    public Object getItem(int position) {
        return carrinhosList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Both branches look up the two views again, because the row keeps no holder in its tag.
        if (convertView == null){
            layout = LayoutInflater.from(contexto).inflate(R.layout.model_carrinho_list,null);
            txvNumeroCarrinho = layout.findViewById(R.id.txvNumeroCarrinho);
            btnRemoveCart = layout.findViewById(R.id.btnRemoveCart);
        }else{
            layout = convertView;
            txvNumeroCarrinho = layout.findViewById(R.id.txvNumeroCarrinho);
            btnRemoveCart = layout.findViewById(R.id.btnRemoveCart);
        }

        // Hidden on every bind, so a recycled row never shows the remove button.
        btnRemoveCart.setVisibility(View.GONE);
        txvNumeroCarrinho.setText(String.valueOf(carrinhosList.get(position).getNumero()));

        return layout;
    }
}
