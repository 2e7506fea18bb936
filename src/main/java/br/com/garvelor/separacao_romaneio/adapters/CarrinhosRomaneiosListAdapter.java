/*
 * Lists carts with a remove button on each row. Pressing it deletes the cart through
 * CarrinhoRomaneioDAO, removes it from the list passed to the constructor, and refreshes the rows.
 * The caller keeps a reference to that same list object, so it shrinks as well.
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
import br.com.garvelor.separacao_romaneio.dao.CarrinhoRomaneioDAO;

import java.util.List;

public class CarrinhosRomaneiosListAdapter extends BaseAdapter {

    private Context context;
    private List<Carrinho> carrinhoList;
    private CarrinhoRomaneioDAO carrinhoRomaneioDAO;
    private View layout;

    public CarrinhosRomaneiosListAdapter(Context context, List<Carrinho> carrinhoList) {
        this.context = context;
        this.carrinhoList = carrinhoList;
        // A single DAO is created per adapter and shared by every row's remove button.
        carrinhoRomaneioDAO = new CarrinhoRomaneioDAO(this.context);
    }

    @Override
    public int getCount() {
        return carrinhoList.size();
    }

    @Override
    public Object getItem(int i) {
        return carrinhoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        Carrinho carrinho = carrinhoList.get(position);

        if (convertView == null){
            layout = LayoutInflater.from(this.context).inflate(R.layout.model_carrinho_list,null);
        }else{
            layout = convertView;
        }

        TextView txvNumeroCarrinho = layout.findViewById(R.id.txvNumeroCarrinho);
        ImageView btnRemoveCart = layout.findViewById(R.id.btnRemoveCart);
        // The tag carries the bound cart, so the click handler reads the cart's database id from
        // the view it was given.
        btnRemoveCart.setTag(carrinho);
        // A new listener replaces the old one each time a recycled row is rebound.
        btnRemoveCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Carrinho car = (Carrinho) view.getTag();
                // The cart is deleted from the database first and then from the in-memory list.
                // notifyDataSetChanged then redraws the rows from the shortened list.
                carrinhoRomaneioDAO.deletar(car.getId());
                // Removes by the position captured when this row was bound, not by the cart taken
                // from the tag.
                carrinhoList.remove(position);
                CarrinhosRomaneiosListAdapter.this.notifyDataSetChanged();

            }
        });

        txvNumeroCarrinho.setText( String.valueOf(carrinho.getNumero()));

        return layout;
    }
}
