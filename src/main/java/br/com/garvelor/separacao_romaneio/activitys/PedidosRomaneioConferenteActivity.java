/*
 * Shows the orders of one romaneio to the checker and opens the item screen for the order tapped.
 * onCreate binds the views, then registers the result launcher, then loads data; the adapter is
 * built with that launcher, so registration must come first. Each tap records a check start time
 * and launches the item screen through the launcher. When that screen returns RESULT_OK, the
 * orders are reloaded from the database. If none are left, the romaneio is saved as finished and
 * this screen closes with RESULT_OK.
 */
package br.com.garvelor.separacao_romaneio.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import br.com.garvelor.separacao_romaneio.R;
import br.com.garvelor.separacao_romaneio.adapters.PedidosRomaneioAdapter;
import br.com.garvelor.separacao_romaneio.beans.Carrinho;
import br.com.garvelor.separacao_romaneio.beans.Pedido;
import br.com.garvelor.separacao_romaneio.beans.RomaneioConferente;
import br.com.garvelor.separacao_romaneio.dao.CarrinhoConferenteDAO;
import br.com.garvelor.separacao_romaneio.dao.CarrinhoRomaneioDAO;
import br.com.garvelor.separacao_romaneio.dao.PedidoDAO;
import br.com.garvelor.separacao_romaneio.dao.RomaneioConferenteDAO;
import br.com.garvelor.separacao_romaneio.util.Repositorio;
import br.com.garvelor.separacao_romaneio.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PedidosRomaneioConferenteActivity extends AppCompatActivity {

    private ListView listViewPedidos;
    private TextView txvTitulo;
    private TextView txvSubTitulo;
    private ImageView menuToBack;
    private ImageView menuConfig;
    private ImageView menuCloseApp;
    private PedidosRomaneioAdapter adapter;
    private RomaneioConferenteDAO romaneioConferenteDAO;
    private CarrinhoConferenteDAO carrinhoConferenteDAO;
    private PedidoDAO pedidoDAO;
    /**
     * Registered in setEventListenners during onCreate. The Activity Result API requires
     * registration before the activity starts, so it cannot be created lazily on a click.
     */
    private ActivityResultLauncher<Intent> itensPedidoLauncher;
    private CarrinhoRomaneioDAO carrinhoRomaneioDAO;
    /**
     * Read from the "idRomaneio" extra, defaulting to 0 when the extra is missing.
     */
    private int idRomaneio;
    private TextView txvVersao;
    private Repositorio repositorio;
    private RomaneioConferente romaneioConferente;
    /**
     * Backs both the adapter and the click handler, which indexes it by row position; whenever it
     * is replaced, the adapter must be rebuilt with the same list so positions still match.
     */
    private List<Pedido> pedidosList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pedidos_romaneio);
        carregarComponentes();
        setEventListenners();
        carregarDados();
    }

    private void setEventListenners() {
        menuToBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back icon reports RESULT_OK to the caller, so the caller treats a manual
                // exit the same as a finished romaneio.
                setResult(RESULT_OK);
                PedidosRomaneioConferenteActivity.this.finish();
                Util.setAnimacao(PedidosRomaneioConferenteActivity.this);
            }
        });

        listViewPedidos.setOnItemClickListener(new ListViewItemClick());

        itensPedidoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {

                // pedidoDAO is normally created on the first item click and romaneioConferenteDAO
                // in carregarDados. These null checks keep the callback from failing if it runs
                // without them.
                if (pedidoDAO == null) pedidoDAO = new PedidoDAO(this);
                if (carrinhoRomaneioDAO == null)
                    carrinhoRomaneioDAO = new CarrinhoRomaneioDAO(this);
                if (romaneioConferenteDAO == null)
                    romaneioConferenteDAO = new RomaneioConferenteDAO(PedidosRomaneioConferenteActivity.this);


                // Replaces the cached orders with a fresh query, so orders no longer returned by
                // getByIdRomaneio drop out of the list.
                romaneioConferente.setPedidos(pedidoDAO.getByIdRomaneio(romaneioConferente.getIdRomaneio()));

                pedidosList = romaneioConferente.getPedidos();

                // Non-result codes skip this whole block, so cancelling the item screen leaves the
                // list exactly as it was.
                if (!pedidosList.isEmpty()) {
                    // The rebuilt adapter gets the new list and the same launcher, so later taps
                    // still report back to this callback.
                    adapter = new PedidosRomaneioAdapter(PedidosRomaneioConferenteActivity.this, idRomaneio, pedidosList, itensPedidoLauncher);
                    listViewPedidos.setAdapter(adapter);

                } else {
                    // no pending orders left: mark the romaneio as finished
                    romaneioConferente.setFinalizado(true);
                    romaneioConferenteDAO.Salvar(romaneioConferente);

                    setResult(RESULT_OK);
                    PedidosRomaneioConferenteActivity.this.finish();
                    Util.setAnimacao(PedidosRomaneioConferenteActivity.this);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // back navigation only through menuToBack
    }

    private void carregarComponentes() {
        listViewPedidos = findViewById(R.id.listViewPedidos);
        txvTitulo = findViewById(R.id.txvTitulo);
        txvSubTitulo = findViewById(R.id.txvSubTitulo);
        menuToBack = findViewById(R.id.menuToBack);
        menuConfig = findViewById(R.id.menuConfig);
        menuCloseApp = findViewById(R.id.menuCloseApp);
        txvVersao = findViewById(R.id.txvVersao);
        txvVersao.setText(getString(R.string.app_version));
        menuConfig.setVisibility(View.GONE);
        menuCloseApp.setVisibility(View.GONE);
        repositorio = (Repositorio) getApplication();
    }

    private void carregarDados() {
        // An id of 0 skips the lookup and uses an empty RomaneioConferente; the cart query below
        // still runs with 0.
        idRomaneio = getIntent().getIntExtra("idRomaneio", 0);

        romaneioConferenteDAO = new RomaneioConferenteDAO(PedidosRomaneioConferenteActivity.this);
        carrinhoConferenteDAO = new CarrinhoConferenteDAO(PedidosRomaneioConferenteActivity.this);
        if (idRomaneio > 0)
            romaneioConferente = romaneioConferenteDAO.getByIdRomaneio(idRomaneio);
        else
            romaneioConferente = new RomaneioConferente();

        txvTitulo.setText("Listagem de pedidos romaneio: " + romaneioConferente.getIdRomaneio());

        List<Carrinho> carrinhoList = carrinhoConferenteDAO.getByRomaneio(idRomaneio);
        String xCarrinhos = "";

        // Builds a comma-separated list of cart numbers. For example, carts 3 and 7 give "3, 7, ".
        for (Carrinho carrinho : carrinhoList) {
            xCarrinhos += carrinho.getNumero() + ", ";
        }

        // Removes the trailing ", ", so "3, 7, " becomes "3, 7" and the subtitle reads "Carrinhos:
        // (3, 7)". With no carts the string stays empty and the subtitle is "Carrinhos: ()".
        if (!"".equals(xCarrinhos))
            xCarrinhos = xCarrinhos.substring(0, xCarrinhos.length() - 2);

        txvSubTitulo.setText("Carrinhos: " + "(" + xCarrinhos + ")");

        pedidosList = romaneioConferente.getPedidos();

        // Stamps every order with the romaneio's separator name and the name of the person
        // selected in the Application-level Repositorio. That selection must already exist when
        // this screen opens.
        for (int i = 0; i < pedidosList.size(); i++) {
            pedidosList.get(i).setNomeSeparador(romaneioConferente.getSeparador());
            pedidosList.get(i).setNomeConferente(repositorio.getSeparadorSelecionado().getNome());
        }

        adapter = new PedidosRomaneioAdapter(PedidosRomaneioConferenteActivity.this, romaneioConferente.getIdRomaneio(), pedidosList, itensPedidoLauncher);
        listViewPedidos.setAdapter(adapter);
    }

    private class ListViewItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

            if (pedidoDAO == null) pedidoDAO = new PedidoDAO(PedidosRomaneioConferenteActivity.this);
            // The check start time is recorded on every tap, before the item screen opens, as
            // local time in the pattern yyyy-MM-dd HH:mm:ss.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            pedidoDAO.gravaDataInicioConferencia(pedidosList.get(position).getIdPedido(), sdf.format(new Date()));

            Intent intent = new Intent(PedidosRomaneioConferenteActivity.this,
                    ItensPedidoActivity.class);

            // The item screen receives its ids under "id_pedido" and "id_romaneio", which are
            // different keys from the "idRomaneio" this screen reads.
            intent.putExtra("id_pedido", pedidosList.get(position).getIdPedido());
            intent.putExtra("id_romaneio",idRomaneio);

            itensPedidoLauncher.launch(intent);

            Util.setAnimacao(PedidosRomaneioConferenteActivity.this);
        }
    }

}
