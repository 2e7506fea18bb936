/*
 * Shows a dialog where the user picks a section and a subsection from autocomplete lists built
 * from the Repositorio application object. On save it passes the chosen ids, indices and
 * descriptions to DetalheRomaneioSeparadorActivity.AtualizarLista for the row at the given
 * position. Clicking a suggestion resolves the typed text to a Secao or SubSecao by exact
 * description match. Editing the text away from that description clears the choice, so saving
 * needs a pick made from the suggestions. The context must be an Activity, a
 * DetalheRomaneioSeparadorActivity for saving, and Repositorio's section and subsection lists must
 * already be set.
 */
package br.com.garvelor.separacao_romaneio.modais;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Toast;

import br.com.garvelor.separacao_romaneio.R;
import br.com.garvelor.separacao_romaneio.activitys.DetalheRomaneioSeparadorActivity;
import br.com.garvelor.separacao_romaneio.beans.Secao;
import br.com.garvelor.separacao_romaneio.beans.SubSecao;
import br.com.garvelor.separacao_romaneio.enuns.ToastType;
import br.com.garvelor.separacao_romaneio.util.Repositorio;
import br.com.garvelor.separacao_romaneio.util.ToastMessage;

public class CadSecaoModal {
    /**
     * Held as a field so the button listeners, created before the dialog exists, can dismiss it.
     */
    private AlertDialog alertDialog;
    /**
     * Description-only copies of the repository lists, in the same order, used as the autocomplete
     * sources.
     */
    private String[] secoesList, subSecoesList;
    /**
     * Null until a suggestion is clicked; reset to null when the field text no longer equals its
     * description.
     */
    private Secao secaoSelecionada;
    private SubSecao subSecaoSelecionada;
    private Repositorio repositorio;

    /**
     * posicao names the list row to update and is passed unchanged to AtualizarLista on save.
     */
    public void show(Context context, int posicao) {
        // The cast throws ClassCastException unless the context is an Activity whose Application
        // is Repositorio.
        repositorio = (Repositorio) ((Activity) context).getApplication();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Cadastrar seção");

        View layout = LayoutInflater.from(context).inflate(R.layout.model_cad_secao, null);
        AutoCompleteTextView txtSecao = layout.findViewById(R.id.txtSecao);
        AutoCompleteTextView txtSubSecao = layout.findViewById(R.id.txtSubSecao);
        // Arrays are sized from the lists and filled by index, so three sections give
        // secoesList[0..2] holding their descriptions in list order.
        secoesList = new String[repositorio.getSecoesList().size()];
        subSecoesList = new String[repositorio.getSubSecoesList().size()];
        int i = 0;
        for (Secao s : repositorio.getSecoesList()) {
            secoesList[i] = s.getDescricao();
            i++;
        }
        i = 0;
        for (SubSecao s : repositorio.getSubSecoesList()) {
            subSecoesList[i] = s.getDescricao();
            i++;
        }

        // Both adapters use the platform select_dialog_item row layout for the suggestion
        // dropdown.
        ArrayAdapter<String> adapterSecao = new ArrayAdapter<>(context,
                android.R.layout.select_dialog_item, secoesList);

        ArrayAdapter<String> adapterSubSecao = new ArrayAdapter<>(context,
                android.R.layout.select_dialog_item, subSecoesList);

        txtSecao.setAdapter(adapterSecao);
        txtSubSecao.setAdapter(adapterSubSecao);

        txtSecao.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The trimmed text is compared, so if "A" was picked, adding trailing spaces keeps
                // the selection, while typing "AB" drops it.
                if (secaoSelecionada != null && !editable.toString().trim().equals(secaoSelecionada.getDescricao())) {
                    secaoSelecionada = null;
                }
            }
        });

        txtSubSecao.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (subSecaoSelecionada != null && !editable.toString().trim().equals(subSecaoSelecionada.getDescricao())) {
                    subSecaoSelecionada = null;
                }
            }
        });

        txtSecao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int posicao, long id) {
                // The pick is resolved by matching the field text against descriptions rather than
                // by the clicked position, which stays correct when the dropdown is filtered. The
                // first matching description wins, and if none matches the previous selection is
                // left as it was.
                String xSecao = txtSecao.getText().toString().trim();
                for (Secao s : repositorio.getSecoesList()) {
                    if (xSecao.equals(s.getDescricao())) {
                        secaoSelecionada = s;
                        Log.d("_SECAO_", "xSecao " + xSecao + "Secao selecionada " + String.valueOf(secaoSelecionada.getIdSecao()));
                        break;
                    }
                }
            }
        });

        txtSubSecao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int posicao, long id) {
                // Same lookup as for sections: the first subsection whose description equals the
                // trimmed text becomes the selection.
                String xSubSecao = txtSubSecao.getText().toString().trim();
                for (SubSecao s : repositorio.getSubSecoesList()) {
                    if (xSubSecao.equals(s.getDescricao())) {
                        subSecaoSelecionada = s;
                        break;
                    }
                }
            }
        });

        Button btnSaveSecao = layout.findViewById(R.id.btnSaveSecao);
        Button btnCloseSecao = layout.findViewById(R.id.btnCloseSecao);

        btnSaveSecao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null pick or an id of 0 both count as no selection; the section is checked
                // first, so only one warning toast shows per click.
                if (secaoSelecionada == null || secaoSelecionada.getIdSecao() == 0) {
                    new ToastMessage(context).showMessage("Favor selecionar uma seção", Toast.LENGTH_SHORT, ToastType.DANGER);
                } else {
                    if (subSecaoSelecionada == null || subSecaoSelecionada.getIdSubSecao() == 0) {
                        new ToastMessage(context).showMessage("Favor selecionar uma SubSeção", Toast.LENGTH_SHORT, ToastType.DANGER);
                    } else {
                        ((DetalheRomaneioSeparadorActivity) context).AtualizarLista(posicao,
                                secaoSelecionada.getIdSecao(),
                                subSecaoSelecionada.getIdSubSecao(),
                                secaoSelecionada.getIndice(),
                                subSecaoSelecionada.getIndice(),
                                secaoSelecionada.getDescricao(),
                                subSecaoSelecionada.getDescricao()
                        );
                        // The dialog closes only after a successful update; when validation fails
                        // it stays open for correction.
                        alertDialog.dismiss();
                    }
                }
            }
        });

        btnCloseSecao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without calling AtualizarLista.
                alertDialog.dismiss();
            }
        });

        // alertDialog is assigned here, before the dialog is shown, so it is set by the time any
        // button can be clicked.
        builder.setView(layout);
        alertDialog = builder.create();
        alertDialog.show();

    }

}
