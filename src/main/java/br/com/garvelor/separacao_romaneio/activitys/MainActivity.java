/*
 * Shows the separadores held by the Repositorio application object in a list, with the app version
 * in the subtitle and footer. Tapping a separador only shows a fixed informational toast. The
 * config icon opens ConfigActivity with the shared transition animation.
 */
package br.com.garvelor.separacao_romaneio.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.garvelor.separacao_romaneio.R;
import br.com.garvelor.separacao_romaneio.adapters.SeparadoresAdapter;
import br.com.garvelor.separacao_romaneio.beans.Separador;
import br.com.garvelor.separacao_romaneio.enuns.ToastType;
import br.com.garvelor.separacao_romaneio.util.Repositorio;
import br.com.garvelor.separacao_romaneio.util.ToastMessage;
import br.com.garvelor.separacao_romaneio.util.Util;

import java.util.List;

public class MainActivity extends AppCompatActivity {

    private ListView listViewSeparadores;
    private SeparadoresAdapter adapter;
    private List<Separador> separadorList;
    private TextView txvTitulo, txvSubTitulo, txvVersao;
    private ImageView menuConfig;
    private Repositorio repositorio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        listViewSeparadores = findViewById(R.id.listViewSeparadores);
        txvTitulo = findViewById(R.id.txvTitulo);
        txvSubTitulo = findViewById(R.id.txvSubTitulo);
        menuConfig = findViewById(R.id.menuConfig);
        txvVersao = findViewById(R.id.txvVersao);
        txvVersao.setText(getString(R.string.app_version));
        // The adapter is built on the list returned by the Repositorio application object, and
        // this screen never reloads it.
        separadorList = ((Repositorio) getApplication()).getSeparadorList();
        adapter = new SeparadoresAdapter(this, separadorList);
        listViewSeparadores.setAdapter(adapter);

        txvTitulo.setText("Sistema de separação de romaneio");
        txvSubTitulo.setText("Versao: " + getString(R.string.app_version));

        listViewSeparadores.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A tap shows only a fixed toast, with no navigation and no change to the
                // selection.
                new ToastMessage(MainActivity.this).showMessage("teste",
                  Toast.LENGTH_LONG, ToastType.INFO);
            }
        });

        menuConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MainActivity.this, ConfigActivity.class);
                startActivity(i);
                Util.setAnimacao(MainActivity.this);
            }
        });
    }
}
